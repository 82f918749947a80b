/*
 * Builds and holds two Realm configurations, one for the default database file and one for the
 * user database file. initDb must run before any other method because the configurations start
 * null. It makes only the default one Realm's global default. The other methods open instances
 * from these configurations or wipe their data.
 */
package com.telratix.loopdmodules.realm

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

import timber.log.Timber

class RealmHandler(private val context: Context) {

    private var defaultDbConfig: RealmConfiguration? = null
    private var userDbConfig: RealmConfiguration? = null


    fun initDb() {
        Timber.d("initDb")
        defaultDbConfig = initDefaultDb(context.applicationContext)
        userDbConfig = initUserDb()
        // Only the default file becomes Realm's global default, so the user database is opened
        // only through getUserRealm or getUserConfiguration.
        Realm.setDefaultConfiguration(defaultDbConfig)
    }

    private fun initDefaultDb(context: Context): RealmConfiguration {
        Timber.d("initDefaultDb")
        return RealmConfiguration.Builder()
            .name("telratix.realm")
            .deleteRealmIfMigrationNeeded()
            .build()
    }

    private fun initUserDb(): RealmConfiguration {
        Timber.d("initUserDb")
        return RealmConfiguration.Builder()
            .name("loopduser.realm")
            .deleteRealmIfMigrationNeeded()
            .build()
    }

    fun deleteAllDbs() {
        Timber.d("deleteAllDbs")
        deleteDefaultDb()
        deleteUserDb()
    }

    fun deleteDefaultDb() {
        // Throws a NullPointerException if initDb has not run yet.
        deleteDb(defaultDbConfig!!)
    }

    fun deleteUserDb() {
        deleteDb(userDbConfig!!)
    }

    private fun deleteDb(config: RealmConfiguration) {
        Timber.d("deleteDb: ${config.realmFileName}")
        val realm = Realm.getInstance(config)
        // deleteAll removes every object inside one transaction but keeps the file and its schema,
        // and close balances the getInstance above.
        realm.executeTransaction { it.deleteAll() }
        realm.close()
    }

    fun getDefaultRealm(): Realm {
        // Each call opens a new Realm instance, which the caller has to close.
        return Realm.getInstance(defaultDbConfig)
    }

    fun getUserRealm(): Realm {
        return Realm.getInstance(userDbConfig)
    }

    fun getDefaultConfiguration(): RealmConfiguration {
        return defaultDbConfig!!
    }

    fun getUserConfiguration(): RealmConfiguration {
        return userDbConfig!!
    }


}
