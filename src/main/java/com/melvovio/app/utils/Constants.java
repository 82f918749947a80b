/*
 * Gathers the app's shared constants into nested classes: request codes, module type ids, table
 * and column names, request and response keys, relative API paths and text keys for labels.
 * Nothing here runs logic; other code only reads these values. The static final fields set from
 * literals are compile-time constants, so Java copies their values into each class that uses them,
 * and changing one means rebuilding those classes. Several nested classes extend CommonColumns and
 * redeclare some of its names, so the class a caller names decides which string it gets.
 * UsermoduleSettings, AskAQuestionLabel and VotingLabel hold non-final static strings, which are
 * mutable state shared by the whole process.
 */
package com.melvovio.app.utils;

import android.support.annotation.NonNull;

/**
 * The outer class is neither final nor given a private constructor, so Java supplies an implicit
 * public one. Every member is static, so callers reach values as Constants.X or
 * Constants.Nested.X, and no instance is ever needed to read one.
 */
public class Constants {

	/**
	 * These are final string literals, so they may serve as case labels in a switch on a String.
	 * Compare any runtime value against them with equals, because a string built at runtime is not
	 * guaranteed to be the same instance as the literal.
	 */
	public static final String LIKE_STATUS = "like";
	public static final String DISLIKE_STATUS = "dislike";

	// Request codes
	public static final int SEND_QUESTION_REQUEST = 10001;
	/**
	 * Each request code is a compile-time constant int, so its number is copied into every caller
	 * when that caller is compiled. If a code here is renumbered and a caller is not rebuilt, the
	 * caller keeps the old number, and its requests and results stop pairing with the new value.
	 */
	public static final int GET_SPEAKERS_DB = 10002;
	public static final int GET_QUESTION_REQUEST = 10003;
	public static final int QUESTION_LIKE_REQUEST = 10004;
	public static final int QUESTION_REMOVE_LIKE_REQUEST = 10005;
	public static final int QUESTION_DISLIKE_REQUEST = 10006;
	public static final int QUESTION_REMOVE_DISLIKE_REQUEST = 10007;
	public static final int QUESTION_MARK_ANSWERED_REQUEST = 10008;
	public static final int QUESTION_APPROVED_REQUEST = 10009;
	public static final int QUESTION_DENY_REQUEST = 10010;
	public static final int QUESTION_SEND_TO_SPEAKER_REQUEST = 10011;
	public static final int QUESTION_SEND_TO_SCREEN_REQUEST = 10012;
	public static final int QUESTION_DELETE_REQUEST = 10013;
	/**
	 * This code, GET_QUESTIONS_DB, QUESTION_MARK_UNANSWERED_REQUEST and
	 * QUESTION_PULL_BACK_FROM_SPEAKER_REQUEST have six digits (100014, 100015, 100017, 100018).
	 * The rest of the question block has five digits, from 10001 to 10016. The two ranges do not
	 * overlap, so 10014 and 10015 are still free in this class. Every request code here is
	 * distinct, and a switch that lists two equal case labels will not compile.
	 */
	public static final int SEND_ANSWER_REQUEST = 100014;
	public static final int GET_QUESTIONS_DB = 100015;
	public static final int QUESTION_REMOVE_FROM_SCREEN_REQUEST = 10016;
	public static final int QUESTION_MARK_UNANSWERED_REQUEST = 100017;
	public static final int QUESTION_PULL_BACK_FROM_SPEAKER_REQUEST = 100018;
	/**
	 * Poll requests use their own block, 200001 to 200004, kept apart from the question codes. A
	 * new code should take a value that no field in this list already holds, for example 200005.
	 * Because these are final int literals, two equal values listed in one switch would stop it
	 * from compiling.
	 */
	public static final int GET_LIST_POLL_REQUEST = 200001;
	public static final int GET_POLL_REQUEST = 200002;
	public static final int SEND_POLL_QUESTION_ANSWER_REQUEST = 200003;
	public static final int GET_POLL_RESULT = 200004;

	/**
	 * These values are text keys, not display text. LABEL_APP_UPDATE_CANCEL holds the same key as
	 * Strings.CANCEL, so both fields name one entry wherever keys are looked up. Since both are
	 * final literals, editing one value does not change the other.
	 */
	public static final class AppUpdateLabel {
		public static final String LABEL_APP_UPDATE_AVAILABLE = "update_app_title_update_available";
		public static final String LABEL_APP_UPDATE_AVAILABLE_TEXT = "update_app_alert_update_available_android";
		public static final String LABEL_APP_UPDATE_CANCEL = "general_alert_button_cancel";
		public static final String LABEL_APP_UPDATE_NOW = "update_app_action_update_now";
		public static final String LABEL_APP_UPDATE_TEXT = "update_app_label_update_available_android";
		public static final String LABEL_UPDATE = "update_app_action_update";
	}

	/* CommonColumns */
	public static class CommonColumns {

		/**
		 * CommonColumns is not final, and RatingReview, ActivityFeed, Registrant and LeaderBoard
		 * extend it, so each inherits these names. When a subclass redeclares a name, reading the
		 * field through that subclass gives the subclass value and hides this one. For example,
		 * ActivityFeed.COLUMN_DESCRIPTION is "Description", while CommonColumns.COLUMN_DESCRIPTION
		 * is "description".
		 */
		public final static String COLUMN_ID = "id";

		public final static String	COLUMN_EVENT_ID	= "eventid";

		public final static String	COLUMN_LAUNCHER_ID	= "launcherid";

		/**
		 * Unlike its neighbours, this name has no COLUMN_ prefix. ActivityFeed redeclares it as
		 * "SessionId", so CommonColumns.SESSION_ID and ActivityFeed.SESSION_ID are different
		 * strings. RatingReview, Registrant and LeaderBoard do not redeclare it, so reading it
		 * through any of those three gives "sessionid".
		 */
		public final static String	SESSION_ID	= "sessionid";

		public final static String	COLUMN_REGISTRANT_ID	= "registrantid";

		/**
		 * Registrant adds COLUMN_FUNCTION with this same value, "function", so
		 * Registrant.COLUMN_FUNTION and Registrant.COLUMN_FUNCTION are equal strings. ActivityFeed
		 * hides this field with "Function".
		 */
		public final static String	COLUMN_FUNTION	= "function";

		public final static String	COLUMN_COMPANY	= "company";

		public final static String	COLUMN_STATUS	= "status";

		/**
		 * The value starts with a capital letter. Registrant redeclares the name as "email", while
		 * ActivityFeed repeats "Email". String.equals is case-sensitive, so
		 * "Email".equals("email") is false, and code that matches keys with equals treats the two
		 * as different keys.
		 */
		public final static String	COLUMN_EMAIL	= "Email";

		public final static String	COLUMN_IMAGE_URL	= "imageurl";

		/**
		 * This value differs from Communication.PARAM_PUB_NUB_CHANNEL_ID ("pubnubchannelid") only
		 * in letter case. equals between the two returns false, while equalsIgnoreCase would treat
		 * them as one key.
		 */
		public final static String	COLUMN_PUB_NUB_CHANNEL_ID	= "PubNubChannelID";

		public final static String	COLUMN_DESCRIPTION	= "description";

		/**
		 * Registrant hides this name with "external_id", the same text as
		 * Communication.PARAM_EXTERNAL_ID. ActivityFeed redeclares it with the unchanged
		 * "ExternalId". Which value a caller gets therefore depends on the class it names.
		 */
		public final static String	COLUMN_EXTERNAL_ID	= "ExternalId";

		public final static String	COLUMN_MODERATION	= "moderation";

		public final static String COLUMN_NAME = "name";

		/**
		 * The value names a speaker order even though the field sits in the shared parent.
		 * ActivityFeed redeclares it with the same "SpeakerOrder", so reading it through either
		 * class gives the same text.
		 */
		public final static String COLUMN_ORDER = "SpeakerOrder";

		public final static String COLUMN_FOLLOWING = "Following";

		/**
		 * UsermoduleSettings.PERMISSIONS holds the same "permissions" text, but that field is not
		 * final and can be reassigned. This final copy stays fixed. COLUMN_LOGGING_PATH below
		 * matches Communication.PARAM_LOGGING_PATH ("loggingpath").
		 */
		public static final String COLUMN_PERMISSIONS = "permissions";
		public static final String COLUMN_LOGGING_PATH = "loggingpath";

	}

	/**
	 * RatingReview extends CommonColumns. COLUMN_LAUNCHER_ID and COLUMN_REGISTRANT_ID below repeat
	 * the parent's names with identical values, so the hiding has no visible effect as written. If
	 * only one copy is edited, RatingReview.COLUMN_REGISTRANT_ID and
	 * CommonColumns.COLUMN_REGISTRANT_ID will hold different strings.
	 */
	public static final class RatingReview extends CommonColumns {

		public static final String TABLE_REVIEWS = "reviews";

		/**
		 * TABLE_RATINGS holds "ratings", the same text as PARAM_RATINGS further down, so one
		 * string serves both as a table name and as a parameter key in this class.
		 */
		public static final String TABLE_RATINGS = "ratings";

		public final static String	COLUMN_REVIEW_ID	= "reviewid";

		public final static String	COLUMN_REVIEW	= "review";

		public final static String	COLUMN_REVIEW_IDENTIFIER	= "reviewidentifier";

		public final static String	COLUMN_REVIEW_STATUS	= "reviewstatus";

		public final static String	COLUMN_RATING_STATUS	= "ratingstatus";

		/**
		 * Among the COLUMN_ names in this class, this is the only one with the rr_ prefix used by
		 * the parameter keys. Its value equals PARAM_TIMESTAMP, so a timestamp read under that key
		 * already matches this column name.
		 */
		public final static String	COLUMN_TIME_STAMP	= "rr_timestampcreated";

		public final static String	COLUMN_SCORE	= "score";

		public final static String	COLUMN_RATING_ID	= "ratingid";

		public final static String	COLUMN_LAUNCHER_ID	= "launcherid";

		public final static String	COLUMN_DEVICE_ID	= "deviceid";

		public final static String	COLUMN_TYPE	= "type";

		public final static String	COLUMN_REGISTRANT_ID	= "registrantid";

		public final static String	COLUMN_REGISTRANT_EVENT_ID	= "registranteventid";

		public final static String	COLUMN_REGISTRANT_BAR_CODE	= "registrantbarcode";

		public final static String	COLUMN_REGISTRANT_EXTERNAL_ID	= "registrantexternalid";

		public final static String	COLUMN_REGISTRANT_NAME	= "registrantname";

		public final static String	COLUMN_REGISTRANT_FIRST_NAME	= "registrantfirstname";

		public final static String	COLUMN_REGISTRANT_EMAIL	= "registrantemail";

		public final static String	COLUMN_REGISTRANT_IMAGE_URL	= "registrantimageurl";

		public final static String	COLUMN_REGISTRANT_PHONE_NUM	= "registrantphonenum";

		public final static String	COLUMN_REGISTRANT_COUNTRY	= "registrantcountry";

		public final static String	COLUMN_REGISTRANT_SCAN_CODE	= "registrantscancode";

		public final static String	COLUMN_REGISTRANT_COMPANY	= "registrantcompany";

		public final static String	COLUMN_REGISTRANT_STATUS	= "registrantstatus";

		/**
		 * The value ends in "ratings", plural. Speaker.COLUMN_ALLOW_SPEAKER_RATING holds
		 * "allowspeakerrating", singular. They are distinct strings and cannot stand in for each
		 * other; the same holds for the review flag and for the Session counterparts.
		 */
		public final static String	COLUMN_ALLOW_SPEAKER_RATING	= "allowspeakerratings";

		public final static String	COLUMN_ALLOW_SPEAKER_REVIEW	= "allowspeakerreviews";

		public final static String	COLUMN_ALLOW_SESSION_RATING	= "allowsessionratings";

		public final static String	COLUMN_ALLOW_SESSION_REVIEW	= "allowsessionreviews";

		/**
		 * The column is named "anonymous", the same text as Communication.PARAM_ANONYMOUS.
		 * DBConstants.COLUMN_ALLOW_ANONYMOUS is "allowanonymous", a different string, despite the
		 * matching field name.
		 */
		public final static String	COLUMN_ALLOW_ANONYMOUS	= "anonymous";

		public final static String	COLUMN_SESSION_MODERATION	= "sessionmoderation";

		public final static String	COLUMN_SPEAKER_MODERATION	= "speakermoderation";

		public final static String	COLUMN_SHOW_RATINGS	= "showratings";

		public final static String	COLUMN_SHOW_REVIEW	= "showreviews";

		public final static String	COLUMN_NUMBER_OF_RATES	= "numberofrates";

		public final static String	COLUMN_AVARAGE_RATING	= "averagerating";

		public final static String	COLUMN_OWN_RATING	= "ownrating";

		/**
		 * The five rated_ columns are numbered 1 to 5. Each has a PARAM_RATED_ counterpart further
		 * down with identical text, so rated_3 is both the column name and the key.
		 */
		public final static String	COLUMN_RATED_1	= "rated_1";

		public final static String	COLUMN_RATED_2	= "rated_2";

		public final static String	COLUMN_RATED_3	= "rated_3";

		public final static String	COLUMN_RATED_4	= "rated_4";

		public final static String	COLUMN_RATED_5	= "rated_5";


		/**
		 * The keys from here through PARAM_RATED_5 repeat the matching COLUMN_ values exactly:
		 * averagerating, numberofrates, ownrating and rated_1 to rated_5. A value read under one
		 * of these keys can therefore go into the same-named column without any renaming. Editing
		 * only one copy would break that match.
		 */
		public final static String	PARAM_AVARAGE_RATING	= "averagerating";

		public final static String	PARAM_NUMBER_OF_RATES	= "numberofrates";

		public final static String	PARAM_OWN_RATING	= "ownrating";

		public final static String	PARAM_RATED_1	= "rated_1";

		public final static String	PARAM_RATED_2	= "rated_2";

		public final static String	PARAM_RATED_3	= "rated_3";

		public final static String	PARAM_RATED_4	= "rated_4";

		public final static String	PARAM_RATED_5	= "rated_5";

		public final static String	PARAM_RATINGS	= "ratings";

		/**
		 * This value equals COLUMN_RATING_STATUS ("ratingstatus"). The rr_ keys that follow do not
		 * share text with any COLUMN_ name, except PARAM_TIMESTAMP.
		 */
		public final static String PARAM_RATING_STATUS = "ratingstatus";

		/**
		 * In this class PARAM_EVENT_ID is "rr_eventid". Communication.PARAM_EVENT_ID and
		 * PARAMS.PARAM_EVENT_ID are both "eventid". Which class a caller names decides which of
		 * the two keys it sends or reads.
		 */
		public static final String PARAM_EVENT_ID = "rr_eventid";

		public static final String PARAM_RATING_REVIEW_STATUS = "rr_ratingreviewstatus";

		public static final String PARAM_TIMESTAMP = "rr_timestampcreated";

		/**
		 * "registrant" is also the value of Communication.PARAM_REGISTRANT, Tables.REGISTRANT and
		 * Registrant.TABLE_REGISTRANT, so this one text works both as a key and as a table name.
		 */
		public static final String PARAM_REGISTRANT = "registrant";

		public static final String PARAM_REGISTRANT_ID = "rr_registrantid";

		public static final String PARAM_SESSION_ID = "rr_sessionid";

		public static final String PARAM_USER_DEVICE_ID = "rr_udid";

		public static final String PARAM_RR_ID = "rr_id";

		public static final String PARAM_SCORE = "rr_score";

		public static final String PARAM_REVIEW = "rr_review";

		public static final String PARAM_SPEAKER_ID = "rr_speakerid";

		/**
		 * These reg_ keys pair with the registrant COLUMN_ names above, but the prefix and
		 * spelling differ. For example, PARAM_REG_PHONE_NUMBER is "reg_phonenr" while
		 * COLUMN_REGISTRANT_PHONE_NUM is "registrantphonenum". Mapping between them therefore
		 * needs an explicit pairing for each field, because the strings are never shared.
		 */
		public static final String PARAM_REG_IMAGE_URL = "reg_imageurl";

		public static final String PARAM_REG_FIRST_NAME = "reg_firstname";

		public static final String PARAM_REG_EMAIL = "reg_email";

		public static final String PARAM_REG_BAR_CODE = "reg_barcode";

		public static final String PARAM_REG_NAME = "reg_name";

		public static final String PARAM_REG_PHONE_NUMBER = "reg_phonenr";

		public static final String PARAM_REG_COUNTRY = "reg_country";

		public static final String PARAM_REG_COMPANY = "reg_company";

		/**
		 * PARAM_REG_STATUS is "reg_registrationstatus", while COLUMN_REGISTRANT_STATUS is
		 * "registrantstatus". Like the other reg_ keys, it pairs with its column only by name.
		 */
		public static final String PARAM_REG_STATUS = "reg_registrationstatus";

		public static final String PARAM_REG_SCAN_CODE = "reg_scancode";

		public static final String PARAM_REG_EXTERNAL_ID = "reg_external_id";

		/**
		 * From here to the end of the class the values are label keys, not column or parameter
		 * names. Most start with rating_. Some end in _android, and LABEL_NO_RATING and the
		 * LABEL_SESSION_ and LABEL_SPEAKER_ keys start with session_ or speaker_ instead.
		 */
		public static final String LABEL_RATINGS = "rating_label_ratings_android";

		public static final String LABEL_POST_REVIEW_ANONYMOUSLY = "rating_checkbox_anonymous";

		public static final String ACTION_SEND = "rating_action_submit";

		public static final String LABEL_OUT_OF_FIVE = "rating_result_label_out_of_five";

		public static final String LABEL_RESULTS = "rating_label_results";

		public static final String LABEL_YOU_RATED = "rating_label_you_rated_android";

		public static final String LABEL_YOU_NOT_RATED = "rating_lable_you_not_rated_yet";

		public static final String LABEL_STARS = "rating_label_stars_android";

		public static final String MESSAGE_INVALID_RATING = "rating_error_invalid_rating";

		public static final String MESSAGE_ALREADY_RATED = "rating_alert_message_already_rated";

		public static final String LABEL_WRITE_YOUR_REVIEW = "rating_placeholder_review";

		public static final String MESSAGE_INVALID_REVIEW = "rating_error_please_enter_review";

		public static final String MSG_THANKS = "rating_alert_message_thanks";

		public static final String TITLE_THANKS = "rating_alert_title_thanks";

		public static final String MSG_MODERATION = "rating_alert_message_moderation";

		public static final String TITLE_MODERATION = "rating_alert_title_moderation";

		public static final String LABEL_NO_REVIEW_YET = "rating_label_no_review_yet";

		public static final String LABEL_RATING = "rating_label_rating";

		public static final String LABEL_REVIEWS = "rating_title_reviews";

		public static final String LABEL_NO_RATING = "session_label_no_rating_yet";

		public static final String LABEL_SESSION_NOT_RATED = "session_action_label_rate_not_rated_yet_android";

		public static final String LABEL_SESSION_YOU_RATED = "session_action_label_rate_you_rated_android";

		public static final String LABEL_SPEAKER_NOT_RATED = "speaker_action_label_rate_not_rated_yet_android";

		public static final String LABEL_SPEAKER_YOU_RATED = "speaker_action_label_rate_you_rated_android";

		public static final String LABEL_REVIEW = "rating_label_review";

		public static final String LABEL_REVIEW_LOWER_CASE = "rating_cell_label_review";

		public static final String LABEL_NOT_RATED_YET = "rating_label_not_rated_yet";

	}

	/**
	 * Module type ids are strings that hold decimal numbers, so compare them with equals. Sorted
	 * as text, "100" comes before "11", so ordering modules by these strings does not follow
	 * numeric order. The numbers run from 0 to 106, and 6, 7, 53, 55, 56, 58 and 59 are not
	 * assigned.
	 */
	public static final class Module {

		/**
		 * "0" is the lowest id in the list. Because the ids are strings, "0" and "00" are
		 * different values under equals, even though both parse to zero.
		 */
		public static final String MODULE_TYPE_ID_DYNAMIC = "0";
		public static final String MODULE_TYPE_ID_NEWS_FEED = "1";
		public static final String MODULE_TYPE_ID_EXHIBITORS = "2";
		public static final String MODULE_TYPE_ID_BRANDS = "3";
		public static final String MODULE_TYPE_ID_POIS_ON_FLOORPLAN = "4";
		public static final String MODULE_TYPE_ID_FLOORPLAN = "5";
		public static final String MODULE_TYPE_ID_NEWS_FLASH = "8";
		public static final String MODULE_TYPE_ID_LINE_UP_PLAYLIST = "9";
		public static final String MODULE_TYPE_ID_SESSIONS = "10";
		public static final String MODULE_TYPE_ID_FAVORITES = "11";
		public static final String MODULE_TYPE_ID_SCHEDULE = "12";
		public static final String MODULE_TYPE_ID_IMPORT = "13";
		public static final String MODULE_TYPE_ID_ATTENDEES = "14";
		public static final String MODULE_TYPE_ID_CATALOG = "15";
		public static final String MODULE_TYPE_ID_OPENING_HOURS = "16";
		public static final String MODULE_TYPE_ID_AGENDA = "17";
		public static final String MODULE_TYPE_ID_ARTISTS = "18";
		public static final String MODULE_TYPE_ID_SPONSORS = "19";
		public static final String MODULE_TYPE_ID_PUSH_NOTIFICATIONS = "20";
		public static final String MODULE_TYPE_ID_INFO = "21";
		public static final String MODULE_TYPE_ID_LOCATION = "22";
		public static final String MODULE_TYPE_ID_CONTACT = "23";
		public static final String MODULE_TYPE_ID_SERVICES = "24";
		public static final String MODULE_TYPE_ID_PROJECTS = "25";
		public static final String MODULE_TYPE_ID_EVENTS = "26";
		public static final String MODULE_TYPE_ID_CAREERS = "27";
		public static final String MODULE_TYPE_ID_SOCIAL = "28";
		public static final String MODULE_TYPE_ID_ADS = "29";
		public static final String MODULE_TYPE_ID_EVENTTAGS = "30";
		public static final String MODULE_TYPE_ID_VENUES = "31";
		public static final String MODULE_TYPE_ID_CITYCONTENTTAGS = "32";
		public static final String MODULE_TYPE_ID_GROUP = "33";
		public static final String MODULE_TYPE_ID_QR_SCANNER = "34";
		public static final String MODULE_TYPE_ID_NOTES = "35";
		public static final String MODULE_TYPE_ID_FINDFBFRIENDS = "36";
		public static final String MODULE_TYPE_ID_FINDMYTENT = "37";
		public static final String MODULE_TYPE_ID_FLASHLIGHT = "38";
		public static final String MODULE_TYPE_ID_POSTPICTURE = "39";
		public static final String MODULE_TYPE_ID_SPEAKERS = "40";
		public static final String MODULE_TYPE_ID_GROUPRESO = "41";
		public static final String MODULE_TYPE_ID_CONFBAG = "42";
		public static final String MODULE_TYPE_ID_PERSPROG = "43";
		public static final String MODULE_TYPE_ID_FORM = "44";
		public static final String MODULE_TYPE_ID_PHONEGAP = "45";
		public static final String MODULE_TYPE_ID_LOYALTY = "46";
		public static final String MODULE_TYPE_ID_COUPONS = "47";
		public static final String MODULE_TYPE_ID_BASKET = "48";
		public static final String MODULE_TYPE_ID_USERS = "49";
		public static final String MODULE_TYPE_ID_MENU = "50";
		public static final String MODULE_TYPE_ID_GALLERY = "51";
		public static final String MODULE_TYPE_ID_TEAM = "52";
		public static final String MODULE_TYPE_ID_PLACES = "54";
		public static final String MODULE_TYPE_ID_BOOK_A_TABLE = "57";
		public static final String MODULE_TYPE_ID_RATING = "60";
		@Deprecated
		public static final String MODULE_TYPE_ID_ASK_A_QUESTION_DEPRECATED = "61";
		public static final String MODULE_TYPE_ID_ASK_A_QUESTION = "102";
		@Deprecated
		public static final String MODULE_TYPE_ID_VOTING_DEPRECATED = "62";
		public static final String MODULE_TYPE_ID_VOTING = "105";
		public static final String MODULE_TYPE_ID_REGISTER_FOR_AN_EVENT = "63";
		public static final String MODULE_TYPE_ID_MEETME = "64";
		public static final String MODULE_TYPE_ID_MESSAGES = "65";
		public static final String MODULE_TYPE_ID_GAMIFICATION = "66";
		public static final String MODULE_TYPE_ID_SEARCH = "67";
		public static final String MODULE_TYPE_ID_SOCIAL_SHARE = "68";
		public static final String MODULE_TYPE_ID_QUIZ = "69";
		public static final String MODULE_TYPE_ID_CHAT = "70";
		public static final String MODULE_TYPE_ID_FIND_MY_CAR = "71";
		public static final String MODULE_TYPE_ID_MAPV2 = "72";
		public static final String MODULE_TYPE_ID_COMPARISON = "73";
		public static final String MODULE_TYPE_ID_FAVORITES_V2 = "74";
		public static final String MODULE_TYPE_ID_SWIPE2MOBILE = "75";
		public static final String MODULE_TYPE_ID_WIZARD = "76";
		public static final String MODULE_TYPE_ID_POI = "77";
		public static final String MODULE_TYPE_ID_REQUEST_A_MEETING = "78";
		public static final String MODULE_TYPE_ID_DO_WE_MATCH = "79";
		public static final String MODULE_TYPE_ID_SLIDE_VIEWER = "80";
		public static final String MODULE_TYPE_ID_CONTENT_GRABBER = "81";
		public static final String MODULE_TYPE_ID_TRACKING_MODULE = "82";
		public static final String MODULE_TYPE_ID_MAZOUT_IN_UW_REGIO = "83";
		public static final String MODULE_TYPE_ID_MY_CARS = "84";
		public static final String MODULE_TYPE_ID_MY_APPOINTMENTS = "85";
		public static final String MODULE_TYPE_ID_MY_ACCOUNT = "86";
		public static final String MODULE_TYPE_ID_REQUEST_ACCOUNT = "87";
		public static final String MODULE_TYPE_ID_FORGOT_PASSWORD = "88";
		public static final String MODULE_TYPE_ID_MY_CUSTOMER = "89";
		public static final String MODULE_TYPE_ID_MY_PROFILE = "90";
		public static final String MODULE_TYPE_ID_LEAD_RETRIEVAL = "91";
		public static final String MODULE_TYPE_ID_SCAVENGER_HUNT = "92";
		public static final String MODULE_TYPE_ID_CHECK_IN = "93";
		@Deprecated
		public static final String MODULE_TYPE_ID_ACTIVITY_FEED_DEPRECATED = "94";

		public static final String MODULE_TYPE_ID_ACTIVITY_FEED = "103";
		public static final String MODULE_TYPE_ID_MEETING_REQUESTS = "95";
		public static final String MODULE_TYPE_ID_AROUND_ME = "96";
		public static final String MODULE_TYPE_ID_MY_JOURNEY = "97";
		public static final String MODULE_TYPE_ID_LINK_TO_PAGE = "98";
		public static final String MODULE_TYPE_ID_DATA_CAPTURE = "99";
		public static final String MODULE_TYPE_ID_NETWORKING = "100";
		public static final String MODULE_TYPE_ID_REAL_TIME_MESSAGING = "101";
		public static final String MODULE_TYPE_ID_LEADERBOARD = "104";
		/**
		 * "106" is a different id from MODULE_TYPE_ID_RATING ("60"), and neither field is marked
		 * as deprecated in favour of the other, so code must handle each one on its own.
		 */
		public static final String MODULE_TYPE_ID_RATINGS_REVIEWS = "106";
	}

	/**
	 * Table names. REGISTRANT equals Registrant.TABLE_REGISTRANT ("registrant"), so either field
	 * names the same table string. TABLE_SPEAKER and TABLE_RATING_SETTINGS carry a TABLE_ prefix
	 * that the other fields in this class lack.
	 */
	public static class Tables {
		public static final String	APP	= "app";

		public static final String	LAUNCHERS	= "launchers";

		public static final String	PUSH_TOKEN	= "pushtoken";

		public static final String CHECKIN = "checkins";

		public static final String CHECKIN_SETTINGS = "checkinsettings";

		public static final String PHOTO_SHARING_SETTINGS = "photostreamsettings";

		public static final String REGISTRANT = "registrant";

		public static final String USERMODULE_SETTINGS = "usermodulesettings";

		public static final String TABLE_SPEAKER = "speakers";

		public static final String VENUES = "venues";

		public static final String NOT_ACCESSIBLE_EVENTS	= "notaccessibleevents";

		public static final String APP_CONTAINER	= "appcontainer";

		public static final String LANGUAGES = "languages";

		public static final String EVENTS = "events";

		/**
		 * This is the table name for rating and review settings. It is unrelated in text to
		 * RatingReview.TABLE_RATINGS ("ratings") and RatingReview.TABLE_REVIEWS ("reviews").
		 */
		public static final String TABLE_RATING_SETTINGS = "ratingsnreviewssettings";
	}

	public static class Speaker {
		/**
		 * These singular names ("allowspeakerrating", "allowspeakerreview") differ from
		 * RatingReview's plural "allowspeakerratings" and "allowspeakerreviews", so the two sets
		 * of fields hold different strings.
		 */
		public static final String COLUMN_ALLOW_SPEAKER_RATING = "allowspeakerrating";
		public static final String COLUMN_ALLOW_SPEAKER_REVIEW = "allowspeakerreview";
	}

	public static class Session {
		/**
		 * Among the Session and Speaker values, this is the only one with capital letters. It
		 * differs from RatingReview.COLUMN_ALLOW_SESSION_RATING ("allowsessionratings") both in
		 * case and in the trailing s, so equals between them is false.
		 */
		public static final String COLUMN_ALLOW_SESSION_RATING = "allowSessionRating";
		public static final String COLUMN_ALLOW_SESSION_REVIEW = "allowsessionreview";
	}

	/**
	 * Keys for request parameters and response fields. Some repeat values from other classes:
	 * PARAM_EVENT_ID equals CommonColumns.COLUMN_EVENT_ID, and PARAM_ID equals
	 * CommonColumns.COLUMN_ID. Others differ only by prefix or underscore, so each key must be
	 * copied exactly as written.
	 */
	public static final class Communication {

		/**
		 * "dberror" and "dbsuccess" are separate keys from the plain "error" key below. A check
		 * for one does not match the others.
		 */
		public static final String PARAM_DATABASE_ERROR = "dberror";

		public static final String PARAM_ERROR = "error";

		public static final String PARAM_DATABASE_SUCCESS = "dbsuccess";

		/**
		 * Three device keys exist across classes: "udid" here, RatingReview.PARAM_USER_DEVICE_ID
		 * ("rr_udid"), and PARAM_DEVICE_ID below ("deviceid"). They are not interchangeable.
		 */
		public static final String PARAM_UD_ID = "udid";

		public static final String PARAM_EVENT_ID = "eventid";

		public static final String PARAM_SESSION_ID = "sessionid";

		public static final String PARAM_HASH = "hash";

		public static final String PARAM_ID = "id";

		public static final String PARAM_REGISTRANT = "registrant";

		public static final String PARAM_TIME_STAMP_CREATED = "timestampcreated";

		/**
		 * Each registrant_ key from here to PARAM_REGISTRANT_SCAN_CODE holds the same text as the
		 * matching DBConstants.COLUMN_REGISTRANT_ name. A registrant value read under one of these
		 * keys can therefore be stored under the same string as its column name.
		 * DBConstants.COLUMN_REG_ROLES ("reg_roles") is the only registrant column with no key
		 * here.
		 */
		public static final String PARAM_REGISTRANT_FIRST_NAME = "registrant_firstname";

		public static final String PARAM_REGISTRANT_NAME = "registrant_name";

		public static final String PARAM_REGISTRANT_BARCODE = "registrant_barcode";

		public static final String PARAM_REGISTRANT_EMAIL = "registrant_email";

		public static final String PARAM_REGISTRANT_COUNTRY = "registrant_country";

		public static final String PARAM_REGISTRANT_COMPANY = "registrant_company";

		public static final String PARAM_REGISTRANT_FUNCTION = "registrant_function";

		public static final String PARAM_REGISTRANT_ADDRESS = "registrant_address";

		public static final String PARAM_REGISTRANT_IMAGE_URL = "registrant_imageurl";

		public static final String PARAM_REGISTRANT_TEL_HOME = "registrant_tel_home";

		public static final String PARAM_REGISTRANT_TEL_WORK = "registrant_tel_work";

		public static final String PARAM_REGISTRANT_FAX = "registrant_fax";

		public static final String PARAM_REGISTRANT_TEL_MOBILE = "registrant_tel_mobile";

		public static final String PARAM_REGISTRANT_LOGGING_PATH = "registrant_loggingpath";

		public static final String PARAM_REGISTRANT_EXTERNAL_ID = "registrant_external_id";

		public static final String PARAM_REGISTRANT_REGISTRANT_STATUS = "registrant_registrationstatus";

		public static final String PARAM_REGISTRANT_EVENT_ID = "registrant_eventid";

		public static final String PARAM_REGISTRANT_ID = "registrant_id";

		public static final String PARAM_REGISTRANT_PHONE_NUMBER = "registrant_phonenr";

		public static final String PARAM_REGISTRANT_SCAN_CODE = "registrant_scancode";

		public static final String PARAM_VIEW_TYPE = "viewtype";

		public static final String PARAM_DEVICE_ID = "deviceid";

		public static final String PARAM_STATUS = "status";

		public static final String PARAM_TYPE = "type";

		/**
		 * HTTP status codes are held as strings, so a status kept as an int must be converted
		 * before comparing with equals. HTTP_STATUS_200 and RESPONSE_STATUS_OK hold the same
		 * "200".
		 */
		public static final String HTTP_STATUS_304 = "304";

		public static final String HTTP_STATUS_200 = "200";

		public static final String HTTP_STATUS_400 = "400";

		/**
		 * Every question_ key here matches a DBConstants.COLUMN_QUESTION_ value except this one.
		 * This key is "question_questionid", while the column is "question_id", so copying a
		 * question into a row needs an explicit mapping for the id.
		 */
		public static final String PARAM_QUESTION_ID = "question_questionid";

		public static final String PARAM_QUESTION_QUESTION_STATUS = "question_questionstatus";

		public static final String PARAM_QUESTION_IS_ANSWERED = "question_isanswered";

		public static final String PARAM_QUESTION_SHOW_ON_EXTERNAL_SCREEN = "question_showonexternalscreen";

		public static final String PARAM_QUESTION_ASKED_BY_COMPANY = "question_askedbycompany";

		public static final String PARAM_QUESTION_ASKED_BY_NAME = "question_askedbyname";

		public static final String PARAM_QUESTION_DESCRIPTION = "question_description";

		public static final String PARAM_QUESTION_SESSION_ID = "question_sessionid";

		public static final String PARAM_QUESTION_EVENT_ID = "question_eventid";

		public static final String PARAM_QUESTION_SPEAKER_ID = "question_speakerid";

		public static final String PARAM_QUESTION_REGISTRANT_ID = "question_registrantid";

		public static final String PARAM_QUESTION_ANONYMOUS = "question_anonymous";

		public static final String PARAM_QUESTION_ANSWERED_TIMESTAMP = "question_answeredtimestamp";

		public static final String PARAM_QUESTION_TIME_STAMP_CREATED = "question_timestampcreated";

		/**
		 * "moderated" is separate from CommonColumns.COLUMN_MODERATION and
		 * DBConstants.COLUMN_MODERATION, both of which are "moderation".
		 */
		public static final String PARAM_MODERATED = "moderated";

		public static final String PARAM_QUESTION_IS_DELETED = "question_isdeleted";

		public static final String PARAM_LAST_LIKE_BY = "lastlikeby";

		/**
		 * PARAM_LIKE_COUNT, PARAM_DISLIKE_COUNT and PARAM_LIKE_DISLIKE_STATUS_BY_USER equal
		 * DBConstants.COLUMN_LIKE_COUNT, COLUMN_DISLIKE_COUNT and
		 * COLUMN_LIKE_DISLIKE_STATUS_BY_USER. The _WITHOUT_UNDERSCORE keys further down
		 * ("likecount", "dislikecount") are different strings.
		 */
		public static final String PARAM_LIKE_COUNT = "like_count";

		public static final String PARAM_DISLIKE_COUNT = "dislike_count";

		public static final String PARAM_LIKE_DISLIKE_STATUS_BY_USER = "like_dislike";

		public static final String PARAM_QUESTION_SORT_ORDER = "question_sortorder";

		public static final String PARAM_QUESTION = "question";

		public static final String PARAM_SPEAKER_ID = "speakerid";

		public static final String PARAM_SOURCE = "source";

		public static final String PARAM_AUTHOR_ID = "authorid";

		public static final String PARAM_AUTHOR = "author";

		public static final String PARAM_ATTENDEE_POST = "attendeeposts";

		public static final String PARAM_SPEAKER_POST = "speakerposts";

		public static final String PARAM_ORGANIZER_POST = "organizerposts";

		public static final String PARAM_TWITTER_POST = "twitterposts";

		public static final String PARAM_FACEBOOK_POST = "facebookposts";

		public static final String PARAM_DELETED_POSTS = "deletedposts";

		public static final String PARAM_URL = "url";

		public static final String PARAM_TEXT = "text";

		public static final String PARAM_NUMBER_OF_COMMENTS = "numberofcomments";

		public static final String PARAM_NUMBER_OF_LIKE = "numberoflikes";

		public static final String PARAM_DISLIKE_COUNT_WITHOUT_UNDERSCORE = "dislikecount";

		public static final String PARAM_LIKE_COUNT_WITHOUT_UNDERSCORE = "likecount";

		public static final String PARAM_LIKE = "liked";

		public static final String PARAM_ATTENDEE_ID = "attendeeid";

		/**
		 * From PARAM_COMPANY to PARAM_FUNCTION, every key except PARAM_LOCATION and PARAM_ORDER
		 * holds the same text as the matching Registrant column. For example, PARAM_PHONE and
		 * Registrant.COLUMN_PHONE are both "phonenr".
		 */
		public static final String PARAM_COMPANY = "company";

		public static final String PARAM_EMAIL = "email";

		public static final String PARAM_PHONE = "phonenr";

		public static final String PARAM_NAME = "name";

		public static final String PARAM_FIRST_NAME = "firstname";

		public static final String PARAM_COUNTRY = "country";

		public static final String PARAM_ADDRESS = "address";

		public static final String PARAM_DESCRIPTION = "description";

		public static final String PARAM_EXTERNAL_ID = "external_id";

		public static final String PARAM_LOCATION = "location";

		public static final String PARAM_ORDER = "order";

		public static final String PARAM_IMAGE_URL = "imageurl";

		public static final String PARAM_SCAN_CODE = "scancode";

		public static final String PARAM_FUNCTION = "function";

		public static final String PARAM_CURRENT_TIMESTAMP = "currenttimestamp";

		public static final String PARAM_POSTS = "posts";

		public static final String PARAM_REVIEW = "review";

		public static final String PARAM_ANSWER = "answer";

		/**
		 * This is a second field holding "200". It equals HTTP_STATUS_200, so checks written
		 * against either field match the same string.
		 */
		public static final String RESPONSE_STATUS_OK = "200";

		public static final String PARAM_QUESTION_ANSWER = "question_answer";

		/**
		 * Despite its name, the value is "registrantid". That equals
		 * CommonColumns.COLUMN_REGISTRANT_ID and differs from PARAM_REGISTRANT_ID above, which is
		 * "registrant_id".
		 */
		public static final String PARAM_REGISTRATION_ID = "registrantid";

		/**
		 * "questionid" is also the value of PARAMS.PARAM_QUESTION_ID. It differs from
		 * PARAM_QUESTION_ID in this class ("question_questionid") and from
		 * DBConstants.COLUMN_QUESTION_ID ("question_id").
		 */
		public static final String PARAM_QUESTION_ID_WITHOUT_UNDERSCORE = "questionid";

		public static final String PARAM_SCORE = "score";

		public static final String PARAM_POSITION = "position";

		public static final String PARAM_POINTS = "points";

		public static final String PARAM_FOLLOWER = "follower";

		public static final String PARAM_MESSAGE = "message";

		/**
		 * PARAM_POLL_ID equals PARAMS.PARAM_POLL_ID ("pollid"). PARAM_VOTING_POLL_ID
		 * ("votingpollid") is a separate key, so a poll id sent under one is not found under the
		 * other.
		 */
		public static final String PARAM_POLL_ID = "pollid";

		public static final String PARAM_VOTING_POLL_ID = "votingpollid";

		public static final String PARAM_VOTING_POLL_QUESTION_ANSWER_ID =
				"votingpollquestionanswerid";

		public static final String PARAM_VOTING_POLL_QUESTION_ID = "votingpollquestionid";

		public static final String PARAM_ANONYMOUS = "anonymous";

		public static final String PARAM_ACTIVITY_FEED_CHANNEL_ID = "activityfeedchannelid";

		public static final String PARAM_CHANNEL_ID = "channelid";

		public static final String PARAM_USER_ID = "userid";

		public static final String PARAM_SUBSCRIBED = "subscribed";

		public static final String PARAM_PARENT_POST_ID = "parentpostid";

		public static final String PARAM_USER_NAME = "username";

		public static final String PARAM_SOURCE_TYPE = "sourcetype";

		public static final String PARAM_IS_ACTIVITY_FEED = "isactivityfeed";

		public static final String PARAM_HASHTAG = "hashtag";

		public static final String PARAM_MENTION = "mentions";

		public static final String PARAM_FILTER = "filter";

		public static final String PARAM_OFFSET = "offset";

		public static final String PARAM_POST_ID = "postid";

		public static final String PARAM_LIMIT = "limit";

		public static final String PARAM_SEARCH = "search";

		/**
		 * This lower-case key differs only in case from CommonColumns.COLUMN_PUB_NUB_CHANNEL_ID
		 * ("PubNubChannelID"), so equals between the two returns false.
		 */
		public static final String PARAM_PUB_NUB_CHANNEL_ID = "pubnubchannelid";

		/**
		 * "askbycompany" and "askbyname" differ from "question_askedbycompany" and
		 * "question_askedbyname" both in prefix and in tense, so the two pairs are distinct keys.
		 */
		public static final String PARAM_ASK_BY_COMPANY = "askbycompany";

		public static final String PARAM_ASK_BY_NAME = "askbyname";

		public static final String PARAM_LOGIN = "login";

		public static final String PARAM_LOGGING_PATH = "loggingpath";

		public static final String PARAM_DATA = "data";

		public static final String PARAM_SUB_TYPE = "subtype";

	}

	/**
	 * General text keys. Several are shared elsewhere: CANCEL matches
	 * AppUpdateLabel.LABEL_APP_UPDATE_CANCEL, AND and OTHERS match ActivityFeed.LABEL_AND and
	 * LABEL_OTHERS, and OK and SOMETHING_WRONG match VotingLabel fields. The VotingLabel copies
	 * are not final, so reassigning them leaves these values unchanged.
	 */
	public static final class Strings {
		public static final String SORT = "session_action_filter";
		public static final String FILTER = "session_action_filter";

		public static final String CANCEL = "general_alert_button_cancel";
		public static final String OK = "general_alert_button_ok";
		public static final String YES = "general_alert_button_yes";
		public static final String NO = "general_alert_button_no";
		/**
		 * AskAQuestionLabel and VotingLabel each hold "checkin_label_no_internet" too, in
		 * non-final fields. Only this copy is a compile-time constant.
		 */
		public static final String NO_INTERNET_CONNECTION =
				"checkin_label_no_internet";

		public static final String ERROR = "general_alert_title_error";
		public static final String LOADING = "general_alert_message_loading";
		public static final String UPLOADING = "photosharer_alert_message_uploading";
		public static final String SOMETHING_WRONG = "general_alert_message_something_wrong";

		public static final String NEXT = "form_action_next";
		public static final String INFO = "aroundme_label_info";
		public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTION =
				"general_alert_message_please_check_your_connection";

		public static final String OPEN_IN_FACEBOOK = "news_action_open_facebook";
		public static final String OPEN_IN_INSTAGRAM = "news_action_open_instagram";
		public static final String OPEN_IN_TWITTER = "news_action_open_twitter";
		public static final String SHARE_POST = "activityfeed_title_share_post";
		public static final String SEARCH = "general_label_search";
		public static final String SHARE = "attendee_action_share";
		public static final String SAVE = "inbox_action_save";
		public static final String AND = "activityfeed_label_and";
		public static final String OTHERS = "activityfeed_label_others";
		public static final String LABEL_LOCATION = "meetingrequest_label_location";

	}

	/**
	 * Keys for values passed between parts of the app. PARAM_POLL_OBJECT and the two
	 * *_REQUEST_OBJECT keys name whole objects, not single values. Their values and
	 * PARAM_COMING_FROM_ASK_A_QUESTION use mixed case, unlike the other keys here.
	 */
	public static class PARAMS {
		public static final String PARAM_POLL_ID = "pollid";
		public static final String PARAM_POLL_OBJECT = "poll";
		public static final String PARAM_SESSION_ID = "sessionid";
		public static final String PARAM_SESSION_NAME = "sessionname";
		public static final String PARAM_SPEAKER_ID = "speakerid";
		public static final String PARAM_SPEAKER_NAME = "speakername";
		public static final String PARAM_COMING_FROM_ASK_A_QUESTION = "coming_from_askAQuestion";
		public static final String PARAM_REGISTRANT_ROLE = "registrant_role";
		public static final String PARAM_QUESTION_ID = "questionid";
		public static final String PARAM_UD_ID = "udid";
		public static final String PARAM_EVENT_ID = "eventid";
		public static final String PARAM_VOTING_REQUEST_OBJECT = "votingRequestObject";
		public static final String PARAM_QUESTION_REQUEST_OBJECT = "addQuestionRequestObject";

	}

	/**
	 * APIs
	 */
	public static final class API {

		/**
		 * Relative endpoint paths with no leading slash, host or query string. The resource comes
		 * before the slash and the action after it. Letter case varies, for example
		 * "activityFeedChannel/listChannels" against "question/addlike", so each path must be kept
		 * exactly as written.
		 */
		public static final String GET_POLL_RESULT = "voting/votingpollresults";
		public static final String SEND_VOTING_ANSWER_POLL_QUESTION =
				"voting/answerpollquestion";
		public static final String GET_VOTING_LIST_POLLS =
				"voting/listpolls";
		public static final String GET_VOTING_GET_POLL = "voting/getpoll";
		/**
		 * API_RATING, API_REVIEWS and API_ADD_RATING_REVIEW hold the same paths as the LeaderBoard
		 * fields of the same names. Editing only one copy would make the two classes send
		 * different paths.
		 */
		public static final String API_RATING = "rating/results";

		public static final String API_REVIEWS = "rating/reviews";

		public static final String API_ADD_RATING_REVIEW = "rating/add";

		/**
		 * Endpoint for Get Speaker Following List API
		 */
		public static final String API_SPEAKER_LIST = "speaker/following";

		/**
		 * Endpoint for Follow Speaker API
		 */
		public static final String API_SPEAKER_FOLLOW = "speaker/follow";

		/**
		 * Endpoint for UnFollow Speaker API
		 */
		public static final String API_SPEAKER_UNFOLLOW = "speaker/unfollow";
		/**
		 * Activity Feed List APIs
		 */

		public static final String API_TOPIC_LIST = "activityFeedChannel/listChannels";

		/**
		 * Endpoint for Subscribe Topic API
		 */
		public static final String API_TOPIC_SUBSCRIBED = "activityFeedChannel/subscribe";

		/**
		 * Endpoint for UnSubscribe Topic API
		 */
		public static final String API_TOPIC_UNSUBSCRIBED = "activityFeedChannel/unsubscribe";

		/**
		 * Endpoint for Post List API
		 */

		public static final String API_ACTIVITY_FEED_POST_LIST = "activityFeed/listPosts";

		/**
		 * Endpoint for Post Details API
		 */
		public static final String API_ACTIVITY_FEED_GET_POST_DETAILS = "activityFeed/getPost";

		/**
		 * Endpoint for Like List API
		 */
		public static final String API_ACTIVITY_FEED_LIKE_LIST = "activityFeed/likeby";

		/**
		 * Endpoint for Comment List API
		 */
		public static final String API_ACTIVITY_FEED_COMMENT_LIST = "activityFeed/listcomments";

		/**
		 * Endpoint for Add Comment API
		 */
		public static final String API_ACTIVITY_FEED_ADD_COMMENT = "activityFeed/addComment";

		/**
		 * Endpoint for Add Post API
		 */
		public static final String API_ACTIVITY_FEED_ADD_POST = "activityFeed/addPost";

		/**
		 * Endpoint for Add Like API
		 */
		public static final String API_ACTIVITY_FEED_ADD_LIKE = "activityFeed/addlike";

		/**
		 * Endpoint for Remove Like API
		 */
		public static final String API_ACTIVITY_FEED_REMOVE_LIKE = "activityFeed/removelike";

		/**
		 * Endpoint for Registrant Search API
		 */
		public static final String API_ACTIVITY_FEED_REGISTRANT_SEARCH = "registrant/search";

		/**
		 * Endpoint for get leader board result API
		 */
		public static final String API_LEADER_BOARD_GET_RESULT = "leaderboard/getresults";
		/**
		 * Endpoint for get registrant API
		 */
		public static final String API_LEADER_BOARD_GET_REGISTRANT = "registrant/get";

		/**
		 * Endpoint for Add Question Request API
		 */
		public static final String SEND_QUESTION_URL = "question/add";

		/**
		 * Endpoint for Get Question Request
		 */
		public static final String GET_QUESTION_URL = "question/get";

		/**
		 * Endpoint for Add Question Like Request API
		 */
		public static final String QUESTION_LIKE_URL = "question/addlike";

		/**
		 * Endpoint for Remove Question Like Request API
		 */
		public static final String QUESTION_REMOVE_LIKE_URL = "question/removelike";

		/**
		 * Endpoint for Add Question Dislike Request API
		 */
		public static final String QUESTION_DISLIKE_URL = "question/adddislike";

		/**
		 * Endpoint for Remove Question Dislike Request API
		 */
		public static final String QUESTION_REMOVE_DISLIKE_URL = "question/removedislike";

		/**
		 * Endpoint for Mark Question Answered Request API
		 */
		public static final String QUESTION_MARK_ANSWERED_URL = "question/markanswered";

		/**
		 * Endpoint for Mark Question UnAnswered Request API
		 */
		public static final String QUESTION_MARK_UNANSWERED_URL = "question/markunanswered";

		/**
		 * Endpoint for Approve Question Request API
		 */
		public static final String QUESTION_APPROVED_URL = "question/approve";

		/**
		 * Endpoint for Deny Question Request API
		 */
		public static final String QUESTION_DENY_URL = "question/deny";

		/**
		 * Endpoint for Send To Speaker Request API
		 */
		public static final String QUESTION_SEND_TO_SPEAKER_URL = "question/sendtospeaker";

		/**
		 * Endpoint for Pull Back From Speaker Request API
		 */
		public static final String QUESTION_PULL_BACK_FROM_SPEAKER_URL = "question/pullbackfromspeaker";

		/**
		 * Endpoint for Send To Screen API
		 */
		public static final String QUESTION_SEND_TO_SCREEN_URL = "question/showonexternalscreen";

		/**
		 * Endpoint for Remove From Screen API
		 */
		public static final String QUESTION_REMOVE_FROM_SCREEN_URL = "question/removedfromexternalscreen";

		/**
		 * Endpoint for Delete Question API
		 */
		public static final String QUESTION_DELETE_URL = "question/delete";

		/**
		 * Endpoint for Send Answer  Request API
		 */
		public static final String SEND_ANSWER_URL = "question/answer";
	}

	/**
	 * Holds names for three tables, each followed by its columns: "question", "questionregistrant"
	 * and "questionsettings". A Java class can declare each field name only once, so a column name
	 * needed by more than one table must share a single field.
	 */
	public static class DBConstants {

		// question_ask_table
		public static final String TABLE_QUESTION = "question";
		/**
		 * This is the only question column whose text differs from its Communication key. The
		 * column is "question_id", while the key is "question_questionid".
		 */
		public static final String COLUMN_QUESTION_ID = "question_id";
		public static final String COLUMN_QUESTION_TIME_STAMP_CREATED = "question_timestampcreated";
		public static final String COLUMN_QUESTION_REGISTRANT_ID = "question_registrantid";
		public static final String COLUMN_QUESTION_SPEAKER_ID = "question_speakerid";
		public static final String COLUMN_QUESTION_SORT_ORDER = "question_sortorder";
		public static final String COLUMN_QUESTION_EVENT_ID = "question_eventid";
		public static final String COLUMN_QUESTION_SESSION_ID = "question_sessionid";
		public static final String COLUMN_QUESTION_DESCRIPTION = "question_description";
		public static final String COLUMN_QUESTION_ASKED_BY_NAME = "question_askedbyname";
		public static final String COLUMN_QUESTION_ASKED_BY_COMPANY = "question_askedbycompany";
		public static final String COLUMN_QUESTION_SHOW_ON_EXTERNAL_SCREEN =
				"question_showonexternalscreen";
		public static final String COLUMN_QUESTION_IS_ANSWERED = "question_isanswered";
		public static final String COLUMN_QUESTION_QUESTION_STATUS = "question_questionstatus";
		public static final String COLUMN_QUESTION_ANSWER = "question_answer";
		public static final String COLUMN_QUESTION_ANONYMOUS = "question_anonymous";
		public static final String COLUMN_QUESTION_IS_DELETED = "question_isdeleted";
		public static final String COLUMN_QUESTION_ANSWERED_TIMESTAMP = "question_answeredtimestamp";

		// question_registrant_table
		public static final String TABLE_QUESTION_REGISTRANT = "questionregistrant";
		public static final String COLUMN_ID = "id";
		/**
		 * From here through COLUMN_REGISTRANT_TEL_WORK, each value equals the matching
		 * Communication.PARAM_REGISTRANT_ key. COLUMN_REGISTRANT_ID is "registrant_id" here, not
		 * CommonColumns' "registrantid".
		 */
		public static final String COLUMN_REGISTRANT_ID = "registrant_id";
		public static final String COLUMN_REGISTRANT_NAME = "registrant_name";
		public static final String COLUMN_REGISTRANT_FIRST_NAME = "registrant_firstname";
		public static final String COLUMN_REGISTRANT_EMAIL = "registrant_email";
		public static final String COLUMN_REGISTRANT_BARCODE = "registrant_barcode";
		public static final String COLUMN_REGISTRANT_COUNTRY = "registrant_country";
		public static final String COLUMN_REGISTRANT_COMPANY = "registrant_company";
		public static final String COLUMN_REGISTRANT_ADDRESS = "registrant_address";
		public static final String COLUMN_REGISTRANT_IMAGE_URL = "registrant_imageurl";
		public static final String COLUMN_REGISTRANT_FAX = "registrant_fax";
		public static final String COLUMN_REGISTRANT_TEL_MOBILE = "registrant_tel_mobile";
		public static final String COLUMN_REGISTRANT_LOGGING_PATH = "registrant_loggingpath";
		public static final String COLUMN_REGISTRANT_EXTERNAL_ID = "registrant_external_id";
		public static final String COLUMN_REGISTRANT_REGISTRANT_STATUS =
				"registrant_registrationstatus";
		public static final String COLUMN_REGISTRANT_EVENT_ID = "registrant_eventid";
		public static final String COLUMN_REGISTRANT_PHONE_NUMBER = "registrant_phonenr";
		public static final String COLUMN_REGISTRANT_TEL_HOME = "registrant_tel_home";
		public static final String COLUMN_REGISTRANT_SCAN_CODE = "registrant_scancode";
		public static final String COLUMN_REGISTRANT_FUNCTION = "registrant_function";
		public static final String COLUMN_REGISTRANT_TEL_WORK = "registrant_tel_work";
		/**
		 * "reg_roles" has no matching key in Communication, so it cannot be filled by reusing a
		 * key name the way the other registrant columns can.
		 */
		public static final String COLUMN_REG_ROLES = "reg_roles";

		// question_settings_table
		public static final String TABLE_QUESTION_SETTINGS = "questionsettings";
		public static final String COLUMN_EVENT_ID = "eventid";
		/**
		 * These three values repeat Communication.PARAM_LIKE_COUNT, PARAM_DISLIKE_COUNT and
		 * PARAM_LIKE_DISLIKE_STATUS_BY_USER exactly.
		 */
		public static final String COLUMN_LIKE_COUNT = "like_count";
		public static final String COLUMN_DISLIKE_COUNT = "dislike_count";
		public static final String COLUMN_LIKE_DISLIKE_STATUS_BY_USER = "like_dislike";
		public static final String COLUMN_ALLOW_LIKE = "allowlike";
		public static final String COLUMN_ALLOW_DISLIKE = "allowdislike";
		public static final String COLUMN_ALLOW_ANONYMOUS = "allowanonymous";
		/**
		 * This holds the same "moderation" as CommonColumns.COLUMN_MODERATION. DBConstants does
		 * not extend CommonColumns, so the two fields are independent and share text only.
		 */
		public static final String COLUMN_MODERATION = "moderation";
		public static final String COLUMN_DISPLAY_QUESTION = "displayquestions";
	}

	/**
	 * User module settings
	 */
	public static class UsermoduleSettings {
		public static @NonNull
		String USER_REGISTRANT_ID = "userregistrantid";
		public static @NonNull
		String PERMISSIONS = "permissions";
		public static @NonNull
		String STAY_LOGGED_IN = "stayloggedin";
		public static @NonNull
		String EXTERNAL_USER_ID = "externaluserid";
	}

	/**
	 * Labels
	 */
	public static class AskAQuestionLabel {
		/**
		 * These fields are not final, so they cannot be switch case labels, and values can be
		 * reassigned while the app runs.
		 */
		public static @NonNull
		String LABEL_ASK_A_QUESTION = "ask_a_question_label";
		public static @NonNull
		String LABEL_SESSIONS = "ask_a_question_label_sessions";
		/**
		 * LABEL_SPEAKERS and LABEL_SPEAKER both start as "ask_a_question_label_speaker". They are
		 * separate mutable fields, so reassigning one leaves the other with the old key.
		 */
		public static @NonNull
		String LABEL_SPEAKERS = "ask_a_question_label_speaker";
		public static @NonNull
		String LABEL_QUESTIONS = "ask_a_question_label_questions";
		public static @NonNull
		String LABEL_SEND = "ask_a_question_action_send";
		public static @NonNull
		String LABEL_ALL = "ask_a_question_label_all";
		public static @NonNull
		String LABEL_MODERATED = "ask_a_question_label_moderated";
		public static @NonNull
		String TITLE_LABEL_INFO = "ask_a_question_label_info";
		public static @NonNull
		String LABEL_SELECT_SPEAKER = "ask_a_question_action_select_speaker";
		public static @NonNull
		String LABEL_SPEAKER = "ask_a_question_label_speaker";
		public static @NonNull
		String LABEL_POST_YOUR_QUESTION_ANONYMOUSLY =
				"ask_a_question_label_post_your_question_anonymously";
		public static @NonNull
		String LABEL_TYPE_YOUR_QUESTION = "ask_a_question_label_type_your_question";
		public static @NonNull
		String LABEL_LIKE_A_QUESTION = "ask_a_question_info_label_like_a_question";
		public static @NonNull
		String LABEL_LIKE_A_QUESTION_DETAIL =
				"ask_a_question_info_label_like_a_question_detail";
		public static @NonNull
		String LABEL_DISLIKE_A_QUESTION = "ask_a_question_info_label_dislike_a_question";
		public static @NonNull
		String LABEL_DISLIKE_A_QUESTION_DETAIL = "ask_a_question_info_label_dislike_a_question_detail";
		public static @NonNull
		String LABEL_APPROVE_QUESTION = "ask_a_question_info_label_approve_question";
		public static @NonNull
		String LABEL_APPROVE_QUESTION_DETAIL = "ask_a_question_info_label_approve_question_detail";
		public static @NonNull
		String LABEL_DENY_QUESTION = "ask_a_question_info_label_deny_question";
		public static @NonNull
		String LABEL_DENY_QUESTION_DETAIL = "ask_a_question_info_label_deny_question_detail";
		public static @NonNull
		String LABEL_SEND_A_QUESTION_TO_THE_SPEAKER =
				"ask_a_question_info_label_send_a_question_to_the_speaker";
		public static @NonNull
		String LABEL_SEND_A_QUESTION_TO_THE_SPEAKER_DETAIL =
				"ask_a_question_info_label_send_a_question_to_the_speaker_detail";
		public static @NonNull
		String LABEL_SEND_TO_MONITOR = "ask_a_question_info_label_send_to_monitor";
		public static @NonNull
		String LABEL_SEND_TO_MONITOR_DETAIL = "ask_a_question_info_label_send_to_monitor_detail";
		public static @NonNull
		String LABEL_MARK_AS_ANSWERED = "ask_a_question_info_label_mark_as_answered";
		public static @NonNull
		String LABEL_MARK_AS_ANSWERED_DETAIL = "ask_a_question_info_label_mark_as_answered_detail";
		public static @NonNull
		String LABEL_NAME_OPTIONAL = "ask_a_question_label_name_optional";
		public static @NonNull
		String LABEL_NAME = "ask_a_question_placeholder_name";
		public static @NonNull
		String LABEL_COMPANY_OPTIONAL = "ask_a_question_label_company_optional";
		public static @NonNull
		String LABEL_COMPANY = "ask_a_question_placeholder_company";
		public static @NonNull
		String LABEL_PLEASE_TYPE_QUESTION = "ask_a_question_error_fill_in_question";
		public static @NonNull
		String LABEL_QUESTION_SENT = "ask_a_question_label_question_sent";
		public static @NonNull
		String LABEL_TO_ALL = "ask_a_question_label_to_all";
		public static @NonNull
		String LABEL_Anonymous = "ask_a_question_label_anonymous";
		public static @NonNull
		String LABEL_WAITING_FOR_AN_ANSWER_FROM_THE_SPEAKER =
				"ask_a_question_label_waiting_for_answer";
		public static @NonNull
		String LABEL_SPEAKER_LIST_HEADING_MODERATOR_ON =
				"ask_a_question_label_speaker_list_heading_moderator_on";
		public static @NonNull
		String LABEL_SPEAKER_LIST_HEADING_MODERATOR_OFF =
				"ask_a_question_label_speaker_list_heading_moderator_off";
		public static @NonNull
		String LABEL_POPULAR = "ask_a_question_label_mostpopular";
		public static @NonNull
		String LABEL_RECENT = "ask_a_question_label_mostrecent";
		public static @NonNull
		String LABEL_MARK_POST_ANONYMOUS = "ask_a_question_mark_as_anonymous";
		public static @NonNull
		String LABEL_TYPE_NAME_AND_COMPANY =
				"ask_a_question_please_type_name_and_company!";
		public static @NonNull
		String LABEL_TYPE_FILL_NAME = "ask_a_question_error_fill_in_name";
		public static @NonNull
		String LABEL_TYPE_FILL_COMPANY = "ask_a_question_error_fill_in_company";
		public static @NonNull
		String LABEL_PLEASE_TYPE_ANSWER = "ask_a_question_error_fill_in_answer";
		public static @NonNull
		String LABEL_ANSWER_SENT = "ask_a_question_label_answer_sent";
		public static @NonNull
		String LABEL_QUESTION_STATUS_PENDING = "ask_a_question_label_status_pending";
		public static @NonNull
		String LABEL_QUESTION_STATUS_APPROVED =
				"ask_a_question_label_status_approved";
		public static @NonNull
		String LABEL_QUESTION_STATUS_DENIED = "ask_a_question_label_status_denied";
		public static @NonNull
		String LABEL_QUESTION_STATUS_SEND_TO_SPEAKER =
				"ask_a_question_label_status_senttospeaker";
		public static @NonNull
		String LABEL_QUESTION_STATUS_AWAITING_APPROVAL =
				"ask_a_question_label_status_awaiting_approval";
		public static @NonNull
		String LABEL_QUESTION_STATUS_ANSWERED =
				"ask_a_question_label_status_answered";
		public static @NonNull
		String LABEL_ACTION_EDIT = "ask_a_question_action_edit";
		/**
		 * This copies the key held by the final Strings.NO_INTERNET_CONNECTION. Because this field
		 * is not final, it can be changed without affecting that one.
		 */
		public static @NonNull
		String NO_INTERNET_CONNECTION =
				"checkin_label_no_internet";
		public static @NonNull
		String LABEL_QUESTION_DELETED = "ask_a_question_label_question_deleted";
		public static @NonNull
		String LABEL_QUESTION_ANSWERED_DURING_PRESENTATION = "ask_a_question_label_question_answered_during_presentation";
		public static @NonNull
		String LABEL_CONTENT_UNAVAILABLE = "ask_a_question_label_content_unavailable";
		public static @NonNull
		String LABEL_EDITING_DONE = "ask_a_question_action_done_editing";
		public static @NonNull
		String LABEL_DELETE_QUESTION = "ask_a_question_delete_question";
		public static @NonNull
		String LABEL_YES = "ask_a_question_action_yes";
		public static @NonNull
		String LABEL_NO = "ask_a_question_action_no";
		public static @NonNull
		String LABEL_ARE_YOU_SURE = "ask_a_question_are_you_sure";

		/**
		 * The role values are plain words, not label keys. Since the fields are not final, they
		 * cannot be switch case labels, so compare roles with equals, for example
		 * "speaker".equals(role).
		 */
		public static @NonNull
		String REGISTRANT_ROLE_ATTENDEE = "attendee";
		public static @NonNull
		String REGISTRANT_ROLE_SPEAKER = "speaker";
		public static @NonNull
		String REGISTRANT_ROLE_MODERATOR = "moderator";

		/**
		 * The moderation levels are plain words. Because none of these four fields is final, code
		 * can only compare against them with equals and cannot switch on them.
		 */
		public static @NonNull
		String MODERATION_LEVEL_ONE_STEP = "onestep";
		public static @NonNull
		String MODERATION_LEVEL_TWO_STEP = "twostep";
		public static @NonNull
		String MODERATION_LEVEL_NONE_STEP = "none";
		/**
		 * This is the four-letter text "null", not a Java null reference. A null reference passed
		 * to equals does not match it, and a value that prints as null only matches if it really
		 * holds the text.
		 */
		public static @NonNull
		String MODERATION_LEVEL_NULL_STEP = "null";

		/**
		 * "popular" and "recent" are plain words, unlike LABEL_POPULAR and LABEL_RECENT above,
		 * which hold label keys.
		 */
		public static @NonNull
		String VIEW_TYPE_POPULAR = "popular";
		public static @NonNull
		String VIEW_TYPE_RECENT = "recent";

		/**
		 * Status words, distinct from the LABEL_QUESTION_STATUS_ keys above that name display
		 * texts. For example, QUESTION_STATUS_SENT_TO_SPEAKER is "senttospeaker", while
		 * LABEL_QUESTION_STATUS_SEND_TO_SPEAKER is "ask_a_question_label_status_senttospeaker".
		 */
		public static @NonNull
		String QUESTION_STATUS_PENDING = "pending";
		public static @NonNull
		String QUESTION_STATUS_SENT_TO_SPEAKER = "senttospeaker";
		public static @NonNull
		String QUESTION_STATUS_APPROVED = "approved";
		public static @NonNull
		String QUESTION_STATUS_DENIED = "denied";
	}

	/**
	 * Voting Module labels
	 **/

	public static class VotingLabel {
		/**
		 * Like AskAQuestionLabel, every field in this class is non-final and therefore
		 * reassignable at runtime. This one copies the key also held by
		 * Strings.NO_INTERNET_CONNECTION.
		 */
		public static @NonNull
		String NO_INTERNET_CONNECTION = "checkin_label_no_internet";
		public static @NonNull
		String LABEL_VOTING_POLL_OPEN_IN = "voting_label_poll_open_in";
		public static @NonNull
		String LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG = "general_alert_message_something_wrong";
		public static @NonNull
		String LABEL_VOTING_POLL_OPEN = "voting_label_poll_open";
		public static @NonNull
		String LABEL_VOTING_POLL_CLOSE = "voting_label_poll_closed";
		public static @NonNull
		String LABEL_VOTING_POLL_CLOSED_YOU_HAVE_VOTED = "voting_label_poll_closed_already_voted";
		public static @NonNull
		String LABEL_VOTING_POLL_OPEN_YOU_HAVE_VOTED = "voting_label_poll_open_already_voted";
		public static @NonNull
		String LABEL_VOTING_VOTE_NOW = "voting_label_vote_now";
		public static @NonNull
		String LABEL_VOTING_VIEW_RESULT = "voting_label_view_results";
		public static @NonNull
		String LABEL_VOTING_VOTE_AGAIN = "voting_label_vote_again";
		public static @NonNull
		String LABEL_CONTENT_UNAVAILABLE = "voting_label_no_poll_available";
		public static @NonNull
		String LABEL_VOTING_PEOPLE_TOOK_POLL = "voting_label_people_took_the_poll";
		public static @NonNull
		String LABEL_VOTING_ACTION_VOTE = "voting_action_vote";
		public static @NonNull
		String LABEL_VOTING_ALERT_EMPTY_VOTE = "voting_alert_message_empty_vote";
		public static @NonNull
		String LABEL_GENERAL_ALERT_BUTTON_OK = "general_alert_button_ok";
		/**
		 * These are two keys, one for "day" and one for "days". Nothing in this class chooses
		 * between them, so that choice is left to the code that reads the keys.
		 */
		public static @NonNull
		String LABEL_GENERAL_DAY_AND = "general_label_day_and";
		public static @NonNull
		String LABEL_GENERAL_DAYS_AND = "general_label_days_and";
		public static @NonNull
		String LABEL_VOTING_RESULT_ACTION_PREV = "voting_label_results_prev";
		public static @NonNull
		String LABEL_VOTING_OF = "voting_label_of";
		public static @NonNull
		String LABEL_VOTING_RESULT_ACTION_NEXT = "general_action_next";
		/**
		 * LABEL_VOTING_AUTO_REFRESH and LABEL_VOTING_LABEL_AUTO_REFRESH both start as
		 * "voting_label_autorefresh". Because they are separate mutable fields, reassigning one
		 * leaves the other unchanged.
		 */
		public static @NonNull
		String LABEL_VOTING_AUTO_REFRESH = "voting_label_autorefresh";
		public static @NonNull
		String LABEL_VOTING_TOTAL_VOTES = "voting_label_total_votes";
		public static @NonNull
		String LABEL_VOTING_LIVE_VOTING = "actvityfeed_label_live_voting";
		public static @NonNull
		String LABEL_VOTING_RESULTS = "votingresults_title_voting_results";
		public static @NonNull
		String LABEL_VOTING_LABEL_AUTO_REFRESH = "voting_label_autorefresh";

	}

	/**
	 * ActivityFeed extends CommonColumns and redeclares several of its names with capitalised
	 * values, for example COLUMN_COMPANY "Company", COLUMN_FUNTION "Function" and SESSION_ID
	 * "SessionId". Names it does not redeclare keep the parent text, so ActivityFeed.COLUMN_STATUS
	 * is "status" and ActivityFeed.COLUMN_EVENT_ID is "eventid".
	 */
	public static final class ActivityFeed extends CommonColumns {

		public static final String TABLE_ACTIVITY_FEED = "ActivityFeed";

		public static final String TABLE_ACTIVITY_FEED_LIKE = "PostLike";

		public static final String TABLE_ACTIVITY_FEED_SETTINGS = "activityfeedsettings";

		public static final String TABLE_TOPICS = "Topics";

		public static final String TITLE_ACTIVITY_FEED = "activityfeed_label_activity_feed";

		public static final String COLUMN_DESIGNATION = "Designation";

		public static final String COLUMN_LOCATION = "Location";

		public static final String TITLE_LIKE_BY = "activityfeed_title_likedby";

		public static final String COLUMN_ATTENDEE_ID = "AttendeeId";

		/**
		 * Unlike the other COULMN_ and COLUMN_ pairs in this class, these two hold different
		 * strings: "AttendeeId" and "ColumnAttendeeId". Code that uses one of them will not find
		 * data stored under the other.
		 */
		public static final String COULMN_ATTENDEE_ID = "ColumnAttendeeId";

		public static final String SESSION_ID = "SessionId";

		/**
		 * SESSION_ID and COLUMN_SESSION_ID in this class both hold "SessionId", so either field
		 * names the same key. If only one is edited, they split into two names.
		 */
		public static final String COLUMN_SESSION_ID = "SessionId";

		public static final String COLUMN_SPEAKER_ID = "SpeakerId";

		public static final String COLUMN_AUTHOR_ID = "AuthorId";

		public static final String COLUMN_CHANNEL_ID = "ChannelId";

		/**
		 * COULMN_CHANNEL_ID equals COLUMN_CHANNEL_ID ("ChannelId"), and likewise
		 * COULMN_REGISTRANT_ID equals COLUMN_REGISTRANT_ID ("RegistrantId"). Each pair is two
		 * names for one string.
		 */
		public static final String COULMN_CHANNEL_ID = "ChannelId";

		public static final String COLUMN_ADDRESS = "Address";

		public static final String SCAN_CODE = "ScanCode";

		/**
		 * COULMN_SCORE has no COLUMN_SCORE partner in this class. RatingReview.COLUMN_SCORE is
		 * "score", in lower case, so the two are different strings.
		 */
		public static final String COULMN_SCORE = "Score";

		public static final String COLUMN_POST_ID = "PostId";

		public static final String COLUMN_DESCRIPTION = "Description";

		public static final String COLUMN_LIKE_COUNT = "LikeCount";

		public static final String COLUMN_COMMENT_COUNT = "ReplyCount";

		/**
		 * COLUMN_COMMENT_COUNT and COLUMN_REPLY_COUNT both hold "ReplyCount", so a comment count
		 * and a reply count name the same key.
		 */
		public static final String COLUMN_REPLY_COUNT = "ReplyCount";

		public static final String COLUMN_LAST_LIKE = "LastLike";

		public static final String COLUMN_USER_ID = "UserId";

		public static final String COLUMN_FIRST_NAME = "FirstName";

		public static final String COLUMN_POST_LIKE = "Like";

		public static final String COLUMN_POST_TIME = "PostTime";

		public static final String COLUMN_POST_TEXT = "PostText";

		public static final String COLUMN_SOURCE = "Source";

		public static final String COLUMN_SOURCE_TYPE = "SourceType";

		public static final String COLUMN_TYPE = "Type";

		public static final String COLUMN_SUB_TYPE = "SubType";

		public static final String COLUMN_TIME_STAMP_CREATED = "TimeStampCreated";

		public static final String COLUMN_USER_NAME = "UserName";

		public static final String COLUMN_REGISTRANT_ID = "RegistrantId";

		public static final String COULMN_REGISTRANT_ID = "RegistrantId";

		public static final String COLUMN_EXTERNAL_ID = "ExternalId";

		public static final String COLUMN_FOLLOWING = "Following";

		public static final String COLUMN_ORDER = "SpeakerOrder";

		public static final String COLUMN_POST_IMAGE = "PostImage";

		public static final String COLUMN_POST_TYPE = "PostType";

		public static final String COLUMN_PARENT_POST_ID = "ParentPostId";

		public static final String ACTION_POST = "activityfeed_action_post";

		public static final String ACTION_COMMENT = "activityfeed_action_comment";

		public static final String ACTION_MOST_RECENT = "activityfeed_action_most_recent";

		public static final String ACTION_MOST_POPULAR = "activityfeed_action_most_popular";

		public static final String ACTION_FOLLOW = "activityfeed_action_follow";

		public static final String ACTION_SHARE = "activityfeed_action_share";

		public static final String ACTION_UNFOLLOW = "activityfeed_action_unfollow";

		public static final String TITLE_SHARE_BY = "activityfeed_title_sharedby";

		public static final String COLUMN_COMPANY = "Company";

		public static final String COLUMN_COUNTRY = "Country";

		public static final String COLUMN_SUBSCRIBED = "Subscribed";

		public static final String COLUMN_FUNTION = "Function";

		public static final String COLUMN_EMAIL = "Email";

		public static final String COLUMN_POST_LIKE_USER_ID = "PostLikeUserId";

		public static final String COLUMN_MENTIONS = "Mentions";

		public static final String COLUMN_COMMENT_TIME = "CommenTime";

		public static final String COLUMN_COMMENT = "Comment";

		/**
		 * From here on the values are label keys, not columns, even though this class also extends
		 * CommonColumns and holds table and column names above.
		 */
		public static final String LABEL_NO_CONTENT_YET = "activityfeed_label_no_content_yet";

		public static final String LABEL_GENERAL = "activityfeed_channel_general";

		public static final String LABEL_COMMENTS = "activityfeed_label_comments";

		public static final String LABEL_POST_STATUS = "activityfeed_label_post_status";

		public static final String LABEL_SUBSCRIBE = "activityfeed_channel_subscribe";

		public static final String LABEL_SHARE_POST_ON_SOCIAL_MEDIA =
				"activityfeed_label_share_post_social_media";

		public static final String LABEL_SHARE_ON_FACEBOOK = "activityfeed_label_share_on_facebook";

		public static final String LABEL_SHARE_ON_TWITTER = "activityfeed_label_share_on_twitter";

		public static final String LABEL_SET_LOCATION = "activityfeed_label_set_location";

		public static final String LABEL_WHATS_IN_YOUR_MIND = "activityfeed_label_on_your_mind";

		public static final String LABEL_AND = "activityfeed_label_and";

		public static final String LABEL_YOUR_COMMENT = "activityfeed_label_your_comment";

		public static final String LABEL_SHARE_ON_INSTAGRAM =
				"activityfeed_label_share_on_instagram";

		public static final String LABEL_SHARE_VIA_EMAIL = "activityfeed_label_share_via_email";

		public static final String LABEL_POST_SUCCESS = "activityfeed_label_post_success_msg_text";

		public static final String LABEL_TIMES_SHARED = "activityfeed_label_timesshared";

		public static final String TITLE_SELECT_TOPICS = "activityfeed_title_selecttopics";

		public static final String TITLE_SELECT_SPEAKER = "activityfeed_title_selectspeakers";

		public static final String LABEL_OTHERS = "activityfeed_label_others";

		public static final String LABEL_MODERATION_TITLE = "actvityfeed_alert_title_moderation";

		public static final String LABEL_YOUR_LOCATION = "actvityfeed_label_your_location";

		public static final String LABEL_MODERATION_INFO = "actvityfeed_alert_message_moderation";

		public static final String LABEL_DETAIL = "attendee_title_detail";

		public static final String LABEL_TOPICS_INSTRUCTION_TEXT =
				"activityfeed_label_topics_instruction_text";

		public static final String LABEL_SPEAKER_INSTRUCTION_TEXT =
				"activityfeed_label_speakers_instruction_text";

	}

	public static final class Helper {

		/**
		 * Each value here equals its own field name, for example MODULE_TYPE_ID is
		 * "MODULE_TYPE_ID", so the field name and the text it carries cannot drift apart unless
		 * one is edited.
		 */
		public static final String MODULE_TYPE_ID = "MODULE_TYPE_ID";

		public static final String ACTION_UPDATE_LAUNCHER = "ACTION_UPDATE_LAUNCHER";

	}

	/**
	 * Registrant redeclares six parent names. COLUMN_EMAIL becomes "email" (parent "Email") and
	 * COLUMN_EXTERNAL_ID becomes "external_id" (parent "ExternalId"). COLUMN_NAME, COLUMN_COMPANY,
	 * COLUMN_DESCRIPTION and COLUMN_IMAGE_URL keep the parent text.
	 */
	public static final class Registrant extends CommonColumns {
		public static final String TABLE_REGISTRANT = "registrant";

		public static final String COLUMN_FUNCTION = "function";

		public static final String COLUMN_NAME = "name";

		public static final String COLUMN_FIRST_NAME = "firstname";

		public static final String COLUMN_COMPANY = "company";

		public static final String COLUMN_EMAIL = "email";

		public static final String COLUMN_COUNTRY = "country";

		public static final String COLUMN_ADDRESS = "address";

		public static final String COLUMN_DESCRIPTION = "description";

		public static final String COLUMN_EXTERNAL_ID = "external_id";

		public static final String COLUMN_IMAGE_URL = "imageurl";

		public static final String COLUMN_PHONE = "phonenr";

		public static final String COLUMN_SCAN_CODE = "scancode";
	}


	/**
	 * LeaderBoard redeclares three parent names with capitalised values: COLUMN_REGISTRANT_ID
	 * "RegistrantId", COLUMN_IMAGE_URL "ImageUrl" and COLUMN_NAME "Name". Other inherited names,
	 * such as COLUMN_ID, keep the lower-case parent values.
	 */
	public static final class LeaderBoard extends CommonColumns {

		public static final String TABLE_LEADER_BOARD = "LeaderBoard";

		public static final String API_RATING = "rating/results";

		public static final String API_REVIEWS = "rating/reviews";

		public static final String API_ADD_RATING_REVIEW = "rating/add";

		public static final String COLUMN_REGISTRANT_ID = "RegistrantId";

		/**
		 * COLUMN_POINTS holds the column name "Points", while POINTS further down holds the label
		 * key "leaderboard_label_points". The similar names hold unrelated strings.
		 */
		public static final String COLUMN_POINTS = "Points";

		public static final String COLUMN_POSITION = "Position";

		public static final String COLUMN_IMAGE_URL = "ImageUrl";

		public static final String COLUMN_NAME = "Name";

		public static final String COLUMN_FIRST_NAME = "FirstName";

		public static final String LABEL_INFO = "leaderboard_label_info_text";

		public static final String LABEL_INSTRUCTION_TEXT = "leaderboard_label_instruction_text";

		public static final String POINTS = "leaderboard_label_points";

	}

}
