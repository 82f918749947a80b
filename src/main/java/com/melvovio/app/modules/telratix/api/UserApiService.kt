/*
 * Declares the Retrofit interface for the contacts server, and create builds its only
 * implementation. Each method returns an RxJava Single that runs the HTTP call when subscribed and
 * emits the body that Gson parsed into the model classes. GET and DELETE calls send their values
 * as query parameters, while form-encoded POST and PUT calls send them as form fields. Paged lists
 * arrive wrapped in Response, and other replies are parsed directly. The factory from
 * RxJavaCallAdapterFactory.create() runs each call on the subscribing thread, so callers choose
 * the thread with subscribeOn.
 */
package com.melvovio.app.modules.telratix.api

import android.content.Context

import com.google.gson.GsonBuilder
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse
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
import com.melvovio.initialsetupalcatellucent5265.R
import com.telratix.loopdmodules.model.Badge
import com.telratix.loopdmodules.model.Interest

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single

/**
 * The contacts API below the api_url resource. Every request carries the user's login, hash,
 * event_id and timestamp; etouches_attendee_id is the user's own external attendee id.
 */
interface UserApiService {

    /**
     * Retrofit passes limit and offset through unchanged as query parameters, so the caller keeps
     * track of which page to ask for next.
     */
    @GET("relationships")
    fun getContacts(@Query("etouches_attendee_id") etouchesAttendeeId: Long,
                    @Query("login") login: String, @Query("hash") hash: String,
                    @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                    @Query("limit") limit: Int, @Query("offset") offset: Int): Single<Response<ContactData>>

    /**
     * A DELETE carries no body here, so every value, including contact_id taken from
     * deletingAttendeeId, travels in the query string.
     */
    @DELETE("relationships")
    fun deleteUserRelationship(@Query("etouches_attendee_id") etouchesAttendeeId: Long,
                               @Query("login") login: String, @Query("hash") hash: String,
                               @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                               @Query("contact_id") deletingAttendeeId: Long): Single<SimpleResponse>

    /**
     * Uses the same path as getRequesters. The two differ only in the direction filter
     * (etouches_attendee_id_from here, _to there) and in the item type that Gson parses.
     */
    @GET("relationship_requests")
    fun getSentRequests(@Query("etouches_attendee_id") etouchesAttendeeId: Long,
                        @Query("login") login: String, @Query("hash") hash: String,
                        @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                        @Query("etouches_attendee_id_from") etouchesAttendeeIdFrom: Long,
                        @Query("limit") limit: Int, @Query("offset") offset: Int): Single<Response<SentRequestData>>

    @GET("relationship_requests")
    fun getRequesters(@Query("etouches_attendee_id") etouchesAttendeeId: Long,
                      @Query("login") login: String, @Query("hash") hash: String,
                      @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                      @Query("etouches_attendee_id_to") etouchesAttendeeIdTo: Long,
                      @Query("limit") limit: Int, @Query("offset") offset: Int): Single<Response<RequesterData>>

    /**
     * Retrofit writes the lat and lng doubles as their decimal string form. The reply comes back
     * in the same list envelope as getSentRequests.
     */
    @FormUrlEncoded
    @POST("relationship_requests")
    fun sendRelationshipRequest(@Field("etouches_attendee_id") etouchesAttendeeId: Long,
                                @Field("login") login: String, @Field("hash") hash: String,
                                @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long,
                                @Field("etouches_attendee_id_to") recipientId: Long,
                                @Field("lat") lat: Double, @Field("lng") lng: Double): Single<Response<SentRequestData>>

    /**
     * requestId fills the {requestId} path segment and is not also sent as a form field.
     * RequesterData.id has this Long type.
     */
    @FormUrlEncoded
    @POST("relationship_requests/{requestId}/accept")
    fun acceptContactRequest(@Path("requestId") requestId: Long,
                             @Field("login") login: String, @Field("hash") hash: String,
                             @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long): Single<SimpleResponse>

    /**
     * Follows the same pattern as acceptContactRequest; only the last path segment differs.
     */
    @FormUrlEncoded
    @POST("relationship_requests/{requestId}/reject")
    fun rejectContactRequest(@Path("requestId") requestId: Long,
                             @Field("login") login: String, @Field("hash") hash: String,
                             @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long): Single<SimpleResponse>

    /**
     * Carries no attendee id. The server is asked only for configs whose discoverable flag
     * matches, and Retrofit writes the Boolean as "true" or "false".
     */
    @GET("attendee_configs")
    fun getAttendeeConfigs(@Query("login") login: String, @Query("hash") hash: String,
                           @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                           @Query("discoverable") isDiscoverable: Boolean,
                           @Query("limit") limit: Int, @Query("offset") offset: Int): Single<Response<AttendeeConfigData>>

    /**
     * Shares its path with getAttendeeConfigs but filters by attendee id. The answer still arrives
     * as a paged list, even though it is asked for by a single id.
     */
    @GET("attendee_configs")
    fun getCurrentAttendeeConfig(@Query("etouches_attendee_id") etouchesAttendeeId: Long,
                                 @Query("login") login: String, @Query("hash") hash: String,
                                 @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                                 @Query("limit") limit: Int, @Query("offset") offset: Int): Single<Response<AttendeeConfigData>>

    /**
     * The attendee id goes only into the path segment. The body holds the credentials and the new
     * flag.
     */
    @FormUrlEncoded
    @PUT("attendee_configs/{etouchesAttendeeId}")
    fun updateDiscoverable(@Path("etouchesAttendeeId") etouchesAttendeeId: Long,
                           @Field("login") login: String, @Field("hash") hash: String,
                           @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long,
                           @Field("discoverable") discoverable: Boolean): Single<Response<UpdateAttendeeConfigData>>

    /**
     * For a List query parameter, Retrofit repeats the name once per element, so ["a","b"] becomes
     * badge_ids=a&badge_ids=b. An empty list sends no badge_ids at all.
     */
    @GET("attendees")
    fun getAttendeesByBadges(@Query("login") login: String, @Query("hash") hash: String,
                             @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                             @Query("badge_ids") badgeIds: List<String>,
                             @Query("limit") limit: Int, @Query("offset") offset: Int): Single<Response<AttendeeData>>

    /**
     * The parameter named contactId fills the {etouchesAttendeeId} path segment. The reply is
     * parsed straight into StatusData, without the Response envelope.
     */
    @GET("attendees/{etouchesAttendeeId}/status")
    fun getStatus(@Path("etouchesAttendeeId") contactId: Long,
                  @Query("login") login: String, @Query("hash") hash: String,
                  @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long): Single<StatusData>

    /**
     * The body is a bare JSON array that Gson parses into Interest objects, with no envelope.
     */
    @GET("interests")
    fun getInterests(@Query("login") login: String, @Query("hash") hash: String,
                     @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long): Single<List<Interest>>

    /**
     * Unlike the relationship calls, notes are selected by app_id and user_id rather than by
     * attendee id.
     */
    @GET("notes")
    fun getNotes(@Query("login") login: String, @Query("hash") hash: String,
                 @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long,
                 @Query("app_id") appId: Long, @Query("user_id") userId: Long): Single<NoteResponse.Envelope>

    /**
     * With a guid the server updates that note; without one it creates a new note.
     */
    @FormUrlEncoded
    @POST("notes")
    fun addNote(@Field("login") login: String, @Field("hash") hash: String,
                @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long,
                @Field("app_id") appId: Long, @Field("user_id") userId: Long,
                @Field("target_type") targetType: String, @Field("target_id") targetId: Long,
                @Field("email") email: String, @Field("title") title: String,
                @Field("message") message: String, @Field("guid") guid: String?): Single<AddNoteResponse>

    /**
     * Sends one badge_id per call. The reply uses the Response list envelope with Badge items.
     */
    @FormUrlEncoded
    @POST("badges")
    fun syncBadge(@Field("etouches_attendee_id") etouchesAttendeeId: Long,
                  @Field("login") login: String, @Field("hash") hash: String,
                  @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long,
                  @Field("badge_id") badgeId: String): Single<Response<Badge>>

    /**
     * Uses the same path as syncBadge, but as a GET. It lists the Badge items for the attendee id.
     */
    @GET("badges")
    fun getLinkedBadges(@Query("etouches_attendee_id") etouchesAttendeeId: Long,
                        @Query("login") login: String, @Query("hash") hash: String,
                        @Query("event_id") eventId: Long, @Query("timestamp") timestamp: Long): Single<Response<Badge>>

    /**
     * target_badge is a single form field. badges is repeated once per list element, and an empty
     * list sends no badges field.
     */
    @FormUrlEncoded
    @POST("contact_exchanges")
    fun uploadContactExchange(@Field("login") login: String, @Field("hash") hash: String,
                              @Field("event_id") eventId: Long, @Field("timestamp") timestamp: Long,
                              @Field("target_badge") targetBadge: String,
                              @Field("badges") badges: List<String>): Single<Response<String>>

    /**
     * Every call to create builds a new Gson, Retrofit and proxy, so callers that hold on to the
     * result avoid rebuilding them.
     */
    companion object {
        /**
         * Dates in the JSON are "yyyy-MM-dd HH:mm:ss".
         */
        fun create(context: Context): UserApiService {
            // Gson applies this pattern to every java.util.Date field, such as
            // ContactData.createdAt. A date string that does not match makes parsing throw, and
            // the Single then fails.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            // Retrofit requires the base URL to end in "/", and paths such as "relationships"
            // resolve relative to it. The call adapter is what allows methods to return Single,
            // and the converter turns bodies into the model classes.
            return Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(UserApiService::class.java)
        }
    }
}
