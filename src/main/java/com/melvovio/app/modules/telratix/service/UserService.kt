/*
 * Connects a remote user API with a local Realm database for the logged-in attendee. It covers
 * contacts, contact requests, discovered attendees, interests, notes, badges and local settings.
 * Every remote call goes through checkLogin, which gathers credentials from UserModule and Event
 * into a LoginInfo, then either fails the Single or hands the LoginInfo to the API call. The
 * ClearAndSave and CleanAndSave methods add a doOnSuccess step on the computation scheduler that
 * empties one Realm table and refills it from the response, some after looking up attendees
 * through TcDbService. Reads go through the realm field, so init must run before them and release
 * ends that use, while visited-user IDs are kept apart in shared preferences.
 */
package com.melvovio.app.modules.telratix.service

import android.content.Context

import com.telratix.loopdmodules.model.Attendee
import com.telratix.loopdmodules.model.Badge
import com.telratix.loopdmodules.model.Contact
import com.telratix.loopdmodules.model.ContactStatus
import com.telratix.loopdmodules.model.DiscoveredAttendee
import com.telratix.loopdmodules.model.Interest
import com.telratix.loopdmodules.model.Location
import com.telratix.loopdmodules.model.Note
import com.telratix.loopdmodules.model.Requester
import com.telratix.loopdmodules.model.SentRequest
import com.telratix.loopdmodules.model.UserLocalSettings
import com.telratix.loopdmodules.realm.RealmHandler
import com.melvovio.app.modules.telratix.api.UserApiService
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse
import com.melvovio.app.modules.telratix.api.model.LoginInfo
import com.melvovio.app.modules.telratix.api.model.NoteResponse
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.SimpleResponse
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeConfigData
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeData
import com.melvovio.app.modules.telratix.api.model.resultdata.ContactData
import com.melvovio.app.modules.telratix.api.model.resultdata.RequesterData
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData
import com.melvovio.app.modules.telratix.api.model.resultdata.StatusData
import com.melvovio.app.modules.telratix.api.model.resultdata.UpdateAttendeeConfigData
import com.melvovio.app.utils.App
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.SharedPreferenceHelper
import com.melvovio.app.utils.usermodule.UserModule

import io.realm.Realm
import io.realm.RealmResults

import rx.Observable
import rx.Single
import rx.schedulers.Schedulers

/**
 * The context is used for UserModule credential lookups, and realmHandler supplies both the
 * long-lived realm and the short-lived instances used by the save steps.
 */
class UserService(private val context: Context,
                  private val userApiService: UserApiService,
                  private val realmHandler: RealmHandler,
                  private val tcDbService: TcDbService) {

    /**
     * Set only by init; touching it earlier throws UninitializedPropertyAccessException. Realm
     * instances are bound to the thread that opened them, so the methods reading this field belong
     * on that thread.
     */
    private lateinit var realm: Realm

    /**
     * Must run before any method that uses the realm field: it initialises the handler's database,
     * then keeps the user realm open until release.
     */
    fun init() {
        realmHandler.initDb()
        realm = realmHandler.getUserRealm()
    }

    /**
     * The isClosed guard makes a second call do nothing; calling it before init throws because the
     * lateinit field is still unset.
     */
    fun release() {
        if (!realm.isClosed) {
            realm.close()
        }
    }

    val isLogin: Boolean
        get() = UserModule.isLoggedIn(context)

    /**
     * Null when UserModule holds no external user ID; checkLogin turns that case into an error.
     */
    val currentEtouchesId: Long?
        get() = UserModule.getExternalUserIdInLong(context)

    /**
     * Builds the credentials that every authenticated API call needs and runs task with them, or
     * returns a failed Single without calling task. A missing external user ID is checked first
     * and reported as "empty externalUserId"; a logged-out state or any other missing value gives
     * "need login". All values, the timestamp included, are read when checkLogin is called, not
     * when the returned Single is subscribed.
     */
    private fun <T> checkLogin(task: (LoginInfo) -> Single<T>): Single<T> {
        val etouchesAttendeeId = UserModule.getExternalUserIdInLong(context)
        // Whole seconds, truncated by integer division: 12,345,999 ms becomes 12,345. The same
        // value is used for the hash and is stored in LoginInfo, so the two stay consistent.
        val timestamp = System.currentTimeMillis() / 1000
        val userId = UserModule.getUserId(context)
        val eventId = Event.getInstance().id
        val userName = UserModule.getUserName(context)
        val hash = UserModule.getHash(context, timestamp)

        return when {
            etouchesAttendeeId == null -> Single.error(Exception("empty externalUserId"))
            !UserModule.isLoggedIn(context) || userId == null || eventId == null || userName == null || hash == null -> Single.error(Exception("need login"))
            else -> {
                // run passes the new LoginInfo to task as this, so the caller gets back exactly
                // the Single the API call builds.
                LoginInfo(timestamp, etouchesAttendeeId, userId.toLong(),
                          userName, hash, eventId.toLong()).run {
                    task(this)
                }
            }
        }
    }

    /**
     * Deletes the user database and clears the visited-user set; closing the realm field is left
     * to release.
     */
    fun logout(context: Context) {
        realmHandler.deleteUserDb()
        removeUserVisitedData(context)
    }

    /**
     * Returns the stored settings row, creating and storing a default one on first use so callers
     * always get a managed object. If more than one row exists, only the first is read.
     */
    fun getUserLocalSettings(): UserLocalSettings {
        return if (realm.where(UserLocalSettings::class.java).count() > 0) {
            realm.where(UserLocalSettings::class.java).findFirst()
        } else {
            var defaultSettings = UserLocalSettings()

            // The stored copy is returned, so changes made to it in a transaction are persisted.
            realm.executeTransaction { defaultSettings = it.copyToRealm(defaultSettings) }

            defaultSettings
        }
    }

    /**
     * The isLoaded filter drops the async query's first, unloaded emission; later emissions follow
     * each change to the table. An empty result falls back to getUserLocalSettings, which creates
     * the default row.
     */
    fun getUserLocalSettingsRx(): Observable<UserLocalSettings> {
        return realm
                .where(UserLocalSettings::class.java).findAllAsync()
                .asObservable()
                .filter { it.isLoaded }
                .map { userLocalSettings ->
                    if (userLocalSettings.isEmpty()) {
                        getUserLocalSettings()
                    } else {
                        userLocalSettings[0]
                    }
                }
    }

    /**
     * Null when no location has been stored. Because updateUserLocation keeps at most one row,
     * findFirst returns the latest one.
     */
    fun getLatestUserLocation(): Location? {
        return if (realm.where(Location::class.java).count() > 0) {
            realm.where(Location::class.java).findFirst()
        } else {
            null
        }
    }

    /**
     * Works on its own realm instance, which use closes afterwards, so the realm field is not
     * involved. Deleting every Location before the copy keeps the table to one row.
     */
    fun updateUserLocation(location: Location) {
        realmHandler.getUserRealm().use { userRealm -> userRealm.executeTransaction {
            it.delete(Location::class.java)
            it.copyToRealm(location)
        } }
    }

    fun countContactsFromDb(): Long? {
        return realm.where(Contact::class.java).count()
    }

    /**
     * Fetches contacts from the server, then replaces the local Contact table with the matching
     * attendees, each given the time zone, location and meeting time from its response entry.
     * doOnSuccess only adds this side effect, so the Single still emits the raw response.
     */
    fun getContactsClearAndSaveRx(): Single<Response<ContactData>> {
        return getContactsRx()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess { response ->
                    val contactsData = response.results.data
                    val externalAttendeeIds = contactsData.map { it.etouchesAttendeeId.toLong() }
                    // Only attendees returned by tcDbService become contacts; response entries
                    // without a matching attendee are not stored.
                    val attendees = tcDbService.getAttendees(externalAttendeeIds)
                    val contacts = attendees.map { it.toContact() }.map { contact ->
                        val contactData = contactsData.first { it.etouchesAttendeeId.toLong() == contact.externalId }
                        contact.timeZone = contactData.timeZone
                        contact.location = contactData.location
                        contact.timeMet = contactData.createdAt

                        contact
                    }

                    realmHandler.getUserRealm().use { userRealm -> userRealm.executeTransaction {
                        // Clearing before the copy makes the table mirror this response exactly,
                        // so contacts missing from it are dropped locally.
                        it.delete(Contact::class.java)
                        it.copyToRealmOrUpdate(contacts)
                    } }
                }
    }

    /**
     * Asks for up to LIMIT_DEFAULT (1000) contacts from offset 0 in a single call; no further
     * pages are requested.
     */
    fun getContactsRx(): Single<Response<ContactData>> {
        return checkLogin {
            userApiService.getContacts(it.etouchesAttendeeId, it.login,
                                       it.hash, it.eventId, it.timestamp,
                                       LIMIT_DEFAULT, OFFSET_DEFAULT)
        }
    }

    fun getSentRequestsCleanAndSaveRx(): Single<Response<SentRequestData>> {
        return getSentRequestsRx()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess { response ->
                    val sentRequestsData = response.results.data
                    // Only recipient IDs are kept. Unlike contacts and requesters, no attendee
                    // lookup happens here.
                    val attendeeIds = sentRequestsData.map { it.etouchesAttendeeIdTo }

                    // create sent request objects
                    val sentRequests = attendeeIds.map { SentRequest(it) }

                    // Delete then copy in one transaction, so the stored set matches the response:
                    // for recipients 5 and 8, exactly two SentRequest rows remain.
                    realmHandler.getUserRealm().executeTransaction {
                        it.delete(SentRequest::class.java)
                        it.copyToRealmOrUpdate(sentRequests)
                    }
                }
    }

    fun getSentRequestsRx(): Single<Response<SentRequestData>> {
        return checkLogin {
            // The current attendee ID appears in two argument positions, first with the
            // credentials and again after the timestamp.
            userApiService.getSentRequests(it.etouchesAttendeeId, it.login,
                                           it.hash, it.eventId, it.timestamp,
                                           it.etouchesAttendeeId, LIMIT_DEFAULT, OFFSET_DEFAULT)
        }
    }

    fun getSentRequestsFromDbRx(): Observable<RealmResults<SentRequest>> {
        // Filters out the async query's unloaded first emission, so subscribers see complete
        // results and then an update on each change.
        return realm.where(SentRequest::class.java).findAllAsync().asObservable().filter { it.isLoaded }
    }

    /**
     * Keeps only requests whose accepted field is null and stores them as Requester rows that
     * carry the server request ID. acceptContactRequestRx and rejectContactRequestRx take that ID.
     */
    fun getRequestersClearAndSaveRx(): Single<Response<RequesterData>> {
        return getRelationshipRequestsRx()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess { response ->
                    val relationshipRequestsData = response.results.data
                    // filter out responses that has been accepted
                    val pendingRequesters = relationshipRequestsData.filter { it.accepted == null }
                    val externalAttendeeIds = pendingRequesters.map { it.etouchesAttendeeIdFrom.toLong() }
                    val attendees = tcDbService.getAttendees(externalAttendeeIds)
                    val requesters = attendees.map { it.toRequester() }.map {
                        // Matches each attendee back to its request by sender ID. With pending
                        // entries from senders 7 and 9, the attendee whose externalId is 9
                        // receives the id of the second entry; no match makes first throw and
                        // fails the Single.
                        val requesterData = pendingRequesters.first { data -> data.etouchesAttendeeIdFrom.toLong() == it.externalId }
                        it.requestId = requesterData.id
                        it
                    }

                    realmHandler.getUserRealm().executeTransaction {
                        it.delete(Requester::class.java)
                        it.copyToRealmOrUpdate(requesters)
                    }
                }
    }

    fun getRelationshipRequestsRx(): Single<Response<RequesterData>> {
        return checkLogin {
            userApiService.getRequesters(it.etouchesAttendeeId, it.login, it.hash,
                                         it.eventId, it.timestamp, it.etouchesAttendeeId,
                                         LIMIT_DEFAULT, OFFSET_DEFAULT)
        }
    }

    /**
     * Takes the other attendee's external ID. The local row is removed separately by
     * deleteContactByExternalIdFromDb.
     */
    fun deleteContactRx(deletingAttendeeId: Long): Single<SimpleResponse> {
        return checkLogin {
            userApiService.deleteUserRelationship(it.etouchesAttendeeId, it.login,
                                                  it.hash, it.eventId, it.timestamp, deletingAttendeeId)
        }
    }

    /**
     * Deletes every contact with this externalId. Deleting zero rows is not an error, and the ID
     * is returned unchanged either way.
     */
    fun deleteContactByExternalIdFromDb(externalId: Long): Long {
        realm.executeTransaction {
            it.where(Contact::class.java).equalTo("externalId", externalId).findAll().deleteAllFromRealm()
        }
        return externalId
    }

    fun getContactsFromDbRx(): Observable<RealmResults<Contact>> {
        return realm.where(Contact::class.java)
                .findAllAsync()
                .asObservable()
                .filter { it.isLoaded }
    }

    fun getContactsFromDb(): RealmResults<Contact> {
        return realm.where(Contact::class.java).findAll()
    }

    /**
     * The isNotEmpty filter means an unknown ID emits nothing rather than failing; when rows
     * match, the first is emitted on each change.
     */
    fun getContactByEtouchesIdFromDbRx(contactId: Long): Observable<Contact> {
        return realm.where(Contact::class.java).equalTo("externalId", contactId)
                .findAllAsync()
                .asObservable()
                .filter { it.isLoaded && it.isNotEmpty() }
                .map { contacts ->
                    contacts.first()
                }
    }

    /**
     * Maps an external ID to the stored contact; the note methods below use it to reach the
     * contact's own id.
     */
    fun getContactByEtouchesIdFromDb(contactId: Long): Contact {
        return realm.where(Contact::class.java).equalTo("externalId", contactId).findFirst()
    }

    fun getRequestersFromDbRx(): Observable<RealmResults<Requester>> {
        return realm.where(Requester::class.java)
                .findAllAsync()
                .asObservable()
                .filter { it.isLoaded }
    }

    /**
     * Takes the requestId stored on Requester rows, not an attendee ID; the same holds for the
     * reject call.
     */
    fun acceptContactRequestRx(requestId: Long): Single<SimpleResponse> {
        return checkLogin {
            userApiService.acceptContactRequest(requestId, it.login, it.hash,
                                                it.eventId, it.timestamp)
        }
    }

    fun rejectContactRequestRx(requestId: Long): Single<SimpleResponse> {
        return checkLogin {
            userApiService.rejectContactRequest(requestId, it.login, it.hash,
                                               it.eventId, it.timestamp)
        }
    }

    /**
     * Removes every Requester with this request ID; when none match nothing happens, and the ID is
     * returned unchanged.
     */
    fun deleteRequesterByRequestIdFromDB(requestId: Long): Long {
        realm.executeTransaction {
            it.where(Requester::class.java).equalTo("requestId", requestId).findAll().deleteAllFromRealm()
        }
        return requestId
    }

    fun getDiscoverableAttendeesRx(): Single<List<DiscoveredAttendee>> {
        // Read synchronously on the calling thread when this method is called, before the remote
        // request is made.
        val currentAttendees = getAttendeesExcludeCurrentUser()

        // Example: local attendees 1, 2 and 3, with configs returned for 2 only, give discovered
        // attendees 1 and 3.
        return getAttendeeConfigs(false)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map { response ->
                    // attendees whose config is not discoverable are left out
                    val hiddenAttendeeIds = response.results.data.map { it.etouchesAttendeeId.toLong() }
                    currentAttendees
                            .filter { !hiddenAttendeeIds.contains(it.externalId) }
                            .map { it.toDiscoveredAttendee() }
                }
    }

    fun getAttendeesExcludeCurrentUser(): List<Attendee> {
        return tcDbService.getAttendeesExcludeCurrentUser()
    }

    /**
     * The isDiscoverable flag is forwarded unchanged; getDiscoverableAttendeesRx passes false.
     */
    fun getAttendeeConfigs(isDiscoverable: Boolean): Single<Response<AttendeeConfigData>> {
        return checkLogin {
            userApiService.getAttendeeConfigs(it.login, it.hash, it.eventId, it.timestamp, isDiscoverable, LIMIT_DEFAULT, OFFSET_DEFAULT)
        }
    }

    /**
     * Inserts or updates each row by primary key without clearing first, so stored rows missing
     * from the list remain.
     */
    fun updateDiscoveredAttendeesToDb(discoveredAttendees: List<DiscoveredAttendee>): List<DiscoveredAttendee> {
        realm.executeTransaction { it.copyToRealmOrUpdate(discoveredAttendees) }
        return discoveredAttendees
    }

    /**
     * Replaces every stored DiscoveredAttendee, including rows of other events, with the attendees
     * found for the given badge IDs.
     */
    fun getAttendeesByBadgesCleanAndSaveRx(badgeIds: List<String>): Single<Response<AttendeeData>> {
        return getAttendeesByBadgesRx(badgeIds)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess { response ->
                    val attendeeDatas = response.results.data
                    val externalAttendeeIds = attendeeDatas.map { it.etouchesAttendeeId.toLong() }
                    val attendees = tcDbService.getAttendees(externalAttendeeIds)
                    val discoveredAttendees = attendees.map { it.toDiscoveredAttendee() }

                    realmHandler.getUserRealm().executeTransaction {
                        it.delete(DiscoveredAttendee::class.java)
                        it.copyToRealmOrUpdate(discoveredAttendees)
                    }
                }
    }

    fun getAttendeesByBadgesRx(badgeIds: List<String>): Single<Response<AttendeeData>> {
        return checkLogin {
            userApiService.getAttendeesByBadges(it.login, it.hash, it.eventId, it.timestamp, badgeIds, LIMIT_DEFAULT, OFFSET_DEFAULT)
        }
    }

    /**
     * The status is saved inside the API chain, so the Single emits the response only after the
     * write has run.
     */
    fun getStatusRx(contactId: Long): Single<StatusData> {
        return checkLogin {
            userApiService.getStatus(contactId, it.login, it.hash, it.eventId, it.timestamp)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .doOnSuccess { response ->
                        realmHandler.getUserRealm().use { userRealm -> userRealm.executeTransaction {
                            val contactStatus = ContactStatus(response.name, response.registrantExternalId)
                            // copyToRealmOrUpdate overwrites an existing row with the same primary
                            // key instead of adding a duplicate.
                            it.copyToRealmOrUpdate(contactStatus)
                        } }
                    }
        }
    }

    /**
     * Empties the Interest table and fills it with the response list in one transaction; the
     * Single emits that same list.
     */
    fun getInterestsClearAndSaveRx(): Single<List<Interest>> {
        return getInterestsRx()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess { interests ->
                    realmHandler.getUserRealm()
                            .executeTransaction {
                                it.delete(Interest::class.java)
                                it.copyToRealm(interests)
                            }

                }
    }

    fun getInterestsRx(): Single<List<Interest>> {
        return checkLogin {
            userApiService.getInterests(it.login, it.hash, it.eventId, it.timestamp)
        }
    }

    /**
     * Keeps rows whose isdeleted field is the string "0", then drops rows with a null or empty
     * name. The name check runs in memory after the query has loaded.
     */
    fun getInterestsFromDbRx(): Observable<List<Interest>> {
        return realm.where(Interest::class.java)
                .equalTo("isdeleted", "0")
                .findAllAsync().asObservable().filter { it.isLoaded }
                .map { interests -> interests.filter { !it.name.isNullOrEmpty() } }
    }

    /**
     * Interests are matched by a registrant ID built from a prefix and the number, so ID 42 is
     * queried as etouches_42.
     */
    fun getInterestsByEtouchesIdFromDbRx(etouchesId: Long): Observable<List<Interest>> {
        return realm.where(Interest::class.java)
                .equalTo("registrantExternalId", "etouches_$etouchesId")
                .equalTo("isdeleted", "0")
                .findAllAsync().asObservable().filter { it.isLoaded }
                .map { interests -> interests.filter { !it.name.isNullOrEmpty() } }
    }

    /**
     * Limited to the current event's id and to rows with a non-null externalId.
     */
    fun getDiscoveredAttendeesFromDbRx(): Observable<List<DiscoveredAttendee>> {
        return realm.where(DiscoveredAttendee::class.java)
                .equalTo("eventId", Event.getInstance().id)
                .findAllAsync().asObservable()
                .filter { it.isLoaded }
                .map { attendees -> attendees.filter { it.externalId != null } }
    }

    fun updateDiscoverDistance(isDiscoverByEvent: Boolean) {
        // Called before the transaction below opens, because getUserLocalSettings may run its own
        // transaction to create the row, and Realm does not allow nested transactions.
        val userLocalSettings = getUserLocalSettings()

        realm.executeTransaction { userLocalSettings.isDiscoverByEvent = isDiscoverByEvent }
    }

    /**
     * The coordinates are sent with the request exactly as given.
     */
    fun sendRelationshipRequestRx(recipientId: Long, lat: Double, lng: Double): Single<Response<SentRequestData>> {
        return checkLogin {
            userApiService.sendRelationshipRequest(it.etouchesAttendeeId, it.login, it.hash,
                                                   it.eventId, it.timestamp, recipientId, lat, lng)
        }
    }

    /**
     * Records the request locally at once; the next getSentRequestsCleanAndSaveRx call replaces
     * all such rows with the server's list.
     */
    fun createSentRequestToDb(recipientId: Long) {
        val sentRequest = SentRequest(recipientId)
        realm.executeTransaction { it.copyToRealmOrUpdate(sentRequest) }
    }

    /**
     * Replaces all Note rows with the server's notes converted through toNote, on a realm that use
     * closes afterwards.
     */
    fun getNotesCleanAndSave(): Single<NoteResponse> {
        return getNotes().subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation())
                .doOnSuccess { response ->
                    val notes = response.notes.map { it.toNote() }

                    realmHandler.getUserRealm().use { userRealm -> userRealm.executeTransaction {
                        it.delete(Note::class.java)
                        it.copyToRealmOrUpdate(notes)
                    } }
                }
    }

    fun getNotes(): Single<NoteResponse> {
        return checkLogin {
            // App.id and the login's userId are sent along with the usual credentials; map unwraps
            // the results, so callers get the NoteResponse itself.
            userApiService.getNotes(it.login, it.hash, it.eventId, it.timestamp, App.id.toLong(), it.userId)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .map { response -> response.results }
        }
    }

    /**
     * The contact lookup and note read happen inside the checkLogin lambda, so they run only when
     * credentials are present and on the thread calling this method. The guid of the contact's
     * last stored note is sent, or null when it has none. On success the returned note is stored
     * under the contact's own id, which getNotesByContactEtouchesIdFromDb later queries by.
     */
    fun addNoteSaveRx(contactId: Long, message: String, title: String = ""): Single<AddNoteResponse> {
        return checkLogin {
            val contact = getContactByEtouchesIdFromDb(contactId)
            val attendeeId = contact.id
            val guid = getNotesByContactEtouchesIdFromDb(contactId).last(null)?.guid

            userApiService.addNote(it.login, it.hash, it.eventId, it.timestamp, App.id.toLong(),
                                   it.userId, "attendees", contact.id,
                                   contact.email ?: "", title, message, guid)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .doOnSuccess { response ->
                        realmHandler.getUserRealm().executeTransaction { realm ->
                            realm.copyToRealmOrUpdate(response.toNote(attendeeId))
                        }
                    }
        }
    }

    /**
     * findAll is synchronous, so isLoaded is already true and the first emission passes the filter
     * at once.
     */
    fun getNotesByContactIdFromDbRx(contactId: Long): Observable<RealmResults<Note>> {
        val attendeeId = getContactByEtouchesIdFromDb(contactId).id
        return realm.where(Note::class.java)
                .equalTo("attendeeId", attendeeId).findAll().asObservable().filter { it.isLoaded }
    }

    fun getStatusByExternalContactIdFromDb(externalId: String): RealmResults<ContactStatus> {
        return realm.where(ContactStatus::class.java).equalTo("registrantExternalId", externalId).findAll()
    }

    /**
     * Takes the contact's own id, unlike getNotesByContactEtouchesIdFromDb, which first converts
     * an external ID to it.
     */
    fun getNotesByContactIdFromDb(contactId: Long): RealmResults<Note> {
        return realm.where(Note::class.java).equalTo("attendeeId", contactId).findAll()
    }

    fun getNotesByContactEtouchesIdFromDb(contactId: Long): RealmResults<Note> {
        val attendeeId = getContactByEtouchesIdFromDb(contactId).id
        return realm.where(Note::class.java).equalTo("attendeeId", attendeeId).findAll()
    }

    fun syncBadgeRx(badgeId: String): Single<Response<Badge>> {
        return checkLogin {
            userApiService.syncBadge(it.etouchesAttendeeId, it.login,
                                     it.hash, it.eventId, it.timestamp, badgeId)
        }
    }

    fun getLinkedBadgesRx(): Single<Response<Badge>> {
        return checkLogin {
            userApiService.getLinkedBadges(it.etouchesAttendeeId, it.login,
                                           it.hash, it.eventId, it.timestamp)
        }
    }

    fun uploadContactExchangeRx(targetBadge: String, badges: List<String>): Single<Response<String>> {
        return checkLogin {
            userApiService.uploadContactExchange(it.login, it.hash, it.eventId, it.timestamp, targetBadge, badges)
        }
    }

    /**
     * Emits only the first config in the response; an empty list makes first throw, which fails
     * the Single.
     */
    fun getCurrentAttendeeConfigRx(): Single<AttendeeConfigData> {
        return checkLogin {
            userApiService.getCurrentAttendeeConfig(it.etouchesAttendeeId, it.login, it.hash, it.eventId, it.timestamp, LIMIT_DEFAULT, OFFSET_DEFAULT)
                    .observeOn(Schedulers.computation())
                    .map { response -> response.results.data.first() }
        }
    }

    fun updateDiscoverableRx(discoverable: Boolean): Single<Response<UpdateAttendeeConfigData>> {
        return checkLogin {
            userApiService.updateDiscoverable(it.etouchesAttendeeId, it.login, it.hash, it.eventId, it.timestamp, discoverable)
        }
    }

    /**
     * IDs are kept as strings in the "users" set of the VisitedUsers preferences, and an ID
     * already present causes no write. The key is removed in one commit and the new set is written
     * in a second.
     */
    fun storeVisitedUserId(context: Context, id: Long) {
        val visitPrefs = SharedPreferenceHelper.getSharedPreference(context, "VisitedUsers")
        visitPrefs?.let {
            val visitedUsers = visitPrefs.getStringSet("users", hashSetOf<String>()) as HashSet<String>
            if (!visitedUsers.contains(id.toString())) {
                visitedUsers.add(id.toString())
                visitPrefs.edit().remove("users").commit()
                visitPrefs.edit().putStringSet("users", visitedUsers).commit()
            }
        }
    }

    /**
     * Returns an empty set when the context is null or no preferences are returned.
     */
    fun getVisitedUsers(context: Context?): HashSet<String> {
        return context?.let {
            val visitPrefs = SharedPreferenceHelper.getSharedPreference(it, "VisitedUsers")
            visitPrefs?.let { prefs -> prefs.getStringSet("users", hashSetOf<String>()) as HashSet<String> }
        } ?: hashSetOf()
    }

    /**
     * Called from logout, so the visited set starts empty for the next user.
     */
    private fun removeUserVisitedData(context: Context) {
        val visitPrefs = SharedPreferenceHelper.getSharedPreference(context, "VisitedUsers")
        visitPrefs?.edit()?.remove("users")?.commit()
    }

    companion object {
        /**
         * Page size and start offset shared by the paged list calls; each call fetches a single
         * page.
         */
        private const val LIMIT_DEFAULT = 1000
        private const val OFFSET_DEFAULT = 0
    }
}
