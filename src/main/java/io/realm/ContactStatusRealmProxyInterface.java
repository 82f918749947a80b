package io.realm;

public interface ContactStatusRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$registrantExternalId();
    public void realmSet$registrantExternalId(String value);
}
