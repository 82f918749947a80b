package io.realm;

public interface DiscoveredAttendeeRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$firstname();
    public void realmSet$firstname(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$imageurl();
    public void realmSet$imageurl(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phonenr();
    public void realmSet$phonenr(String value);
    public Long realmGet$externalId();
    public void realmSet$externalId(Long value);
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
}
