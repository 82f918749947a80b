// In-memory stand-in for Realm, whose library runs only on Android devices (native code).
package io.realm;

/**
 * Names a store: every Realm opened with the same file name shares one in-memory store.
 */
public class RealmConfiguration {

    private final String realmFileName;

    private RealmConfiguration(String realmFileName) {
        this.realmFileName = realmFileName;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder name(String name) {
            if (name == null || name.isEmpty())
                throw new IllegalArgumentException("A non-empty filename must be provided");
            this.name = name;
            return this;
        }

        /**
         * An in-memory store has no schema on disk, so there is never a migration to run.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
