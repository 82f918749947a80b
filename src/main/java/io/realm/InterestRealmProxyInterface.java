package io.realm;

public interface InterestRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$registrantExternalId();
    public void realmSet$registrantExternalId(String value);
    public String realmGet$isdeleted();
    public void realmSet$isdeleted(String value);
}
