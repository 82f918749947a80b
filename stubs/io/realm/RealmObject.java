// In-memory stand-in for Realm, whose library runs only on Android devices (native code).
package io.realm;

/**
 * Base class of the stored models. The stand-in keeps the model instances themselves, so a
 * model needs nothing from this class beyond its type.
 */
public abstract class RealmObject {
}
