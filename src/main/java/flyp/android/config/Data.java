/*
 * Holds only public static final constants and no methods: JSON and request keys, error-code
 * strings, brace-wrapped placeholder tokens, resource-ID prefixes, fixed message texts and a few
 * numeric codes. Every field is a String, long or int set from a literal, so each is a
 * compile-time constant that javac copies into any class that reads it; changing a value means
 * recompiling those classes too. Several differently named fields share one value, so a string
 * compare cannot tell which of them produced a given value. Changing a shared value through one
 * name does not change the others.
 */
package flyp.android.config;

public class Data {

	// Server data keys
	public static final String APS = "aps";
	/**
	 * With "aps" these are the keys of an Apple push notification payload; CONTENT_AVAILABLE keeps
	 * its hyphen, unlike the camelCase keys further down.
	 */
	public static final String ALERT = "alert";
	public static final String SOUND = "sound";
	public static final String BADGE = "badge";
	public static final String CONTENT_AVAILABLE = "content-available";
	
	public static final String ACTION = "action";
	public static final String CALL = "call";
	/**
	 * The key is hyphenated while CALL_ID and PARKED_CALL_ID are camelCase, so the style of one
	 * key says nothing about the others.
	 */
	public static final String CALL_ACTION = "call-action";
	public static final String CALL_ID = "callId";
	public static final String PARKED_CALL_ID = "parkedCallId";	
	
	public static final String BODY = "body";
	public static final String CATEGORY = "category";
	public static final String VOICE_MAIL_ID = "voiceMailId";
	public static final String BRIDGE_NUMBER = "bridgeNumber";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String USER_ID = "userId";
	public static final String LENGTH = "length";
	public static final String QUICK_REPY = "quick-reply";
	public static final String PERSONA_ID = "personaId";	
	
	public static final String ACTIONS = "actions";
	public static final String TYPE = "type";
	public static final String SIGNOUT = "signout";
	public static final String BLOCKED = "blocked";
	public static final String PURCHASE = "purchase";
	public static final String PURCHASE_TYPE = "purchaseType";
	public static final String UPDATE = "update";
	public static final String COMMUNICATION = "communication";
	public static final String COMMUNICATION_ID = "communicationId";
	public static final String CREATED = "created";
	/**
	 * This key is snake_case, unlike the camelCase keys around it.
	 */
	public static final String PLAN_ID = "plan_id";
	/**
	 * A display string containing a space, not a lookup key.
	 */
	public static final String PERSONA_NAME_DEFAULT = "Flyp User";
	
	// Error codes
	public static final String ERROR = "error";
	/**
	 * From here the error codes are PascalCase tokens, and an exact equals against a differently
	 * cased token fails.
	 */
	public static final String ERROR_INVALID_VALUE = "InvalidValue";
	/**
	 * These are full human-readable sentences rather than tokens, so any equals or contains test
	 * must reproduce the wording exactly, including the absence of a final period.
	 */
	public static final String ERROR_MSG_NOT_A_NUMBER = "The string supplied did not seem to be a phone number";
	public static final String ERROR_MSG_NOT_A_VALID_NANP_NUMBER = "Not a valid NANP number";
	/**
	 * The value starts with "ERROR: " and wraps the constraint name in literal double quotes (the
	 * escaped \" pairs), so only text with that exact punctuation matches.
	 */
	public static final String ERROR_MSG_DUPLICATE_DID_LOOKUP_PRIMARY_KEY = "ERROR: duplicate key value violates unique constraint \"did_lookup_pkey\"";
	
	public static final String ERROR_MISSING_FIELD = "MissingField";
	public static final String ERROR_VALUE_TOO_LARGE = "ValueTooLarge";
	public static final String ERROR_BRIDGE_NUMBER_UNAVAILABLE = "BridgeNumberUnavailable";
	public static final String ERROR_PERSONA_NUMBER_UNAVAILABLE = "PersonaNumberUnavailable";
	public static final String ERROR_SERVER_APPLICATION = "ServerApplicationError";
	
	public static final String ERROR_COMMUNICATION_RECORD_DOES_NOT_EXIST = "CommunicationRecordDoesNotExist";
	public static final String ERROR_VOICE_MAIL_DOES_NOT_EXIST = "VoiceMailDoesNotExist";
	public static final String ERROR_PERSONA_DOES_NOT_EXIST = "PersonaDoesNotExist";
	public static final String ERROR_CONTACT_DOES_NOT_EXIST = "ContactDoesNotExist";
	public static final String ERROR_USER_DOES_NOT_EXIST = "UserDoesNotExist";
	public static final String ERROR_PROMO_CODE_DOES_NOT_EXIST = "PromoCodeDoesNotExist";
	
	public static final String ERROR_CONTACT_ALREADY_EXISTS = "ContactAlreadyExists";
	public static final String ERROR_DATABASE = "DatabaseError";

	// Google OAuth error constants
	public static final String ERROR_GOOGLE_API_ACCESS_TOKEN_REFRESH_FAILED = "GoogleAPIAccessTokenRefreshFailed";
	public static final String ERROR_GOOGLE_API_REFRESH_TOKEN_NOT_IN_CACHE = "GoogleAPIRefreshTokenNotInCache";
	
	// Validation Token error code
	public static final String ERROR_VALIDATION_TOKEN_INVALID = "ValidationTokenInvalid";
	public static final String ERROR_VALIDATION_CODE_INVALID = "ValidationCodeInvalid";
	public static final String ERROR_VALIDATION_CREDENTIALS_CACHE_FAILED = "ValidationCredentialsCacheFailed";
	public static final String ERROR_VALIDATION_SMS_FAILED = "ValidationSMSFailed";
	public static final String ERROR_VALIDATION_REQUEST_EXPIRED = "ValidationRequestExpired";
	/**
	 * These two codes sit under the validation heading, but their values do not mention
	 * validation.
	 */
	public static final String ERROR_MALFORMED_JSON = "MalformedJSON";
	public static final String ERROR_SWITCH_EVENT_SOCKET_CONNECTION = "SwitchEventSocketConnectionError";
	
	public static final String ERROR_USER_COUNTRY_NOT_IN_TRIAL = "UserCountryNotInTrial";

	// iOS Subscription receipt error
	public static final String ERROR_IOS_RECEIPT_DATA_MALFORMED_OR_MISSING = "ReceiptDataMalformedOrMissing";
	/**
	 * The constant names carry IOS_ while the values start with Receipt, and some differ further:
	 * SERVER_NOT_AVAILABLE maps to "ReceiptServerUnavailable".
	 */
	public static final String ERROR_IOS_RECEIPT_SERVER_NOT_AVAILABLE = "ReceiptServerUnavailable";
	public static final String ERROR_IOS_RECEIPT_NOT_AUTHENTICATED = "ReceiptNotAuthenticated";
	public static final String ERROR_IOS_RECEIPT_SHARED_SECRET_NO_MATCH = "ReceiptSharedSecretNoMatch";
	public static final String ERROR_IOS_RECEIPT_SUBSCRIPTION_EXPIRED = "ReceiptSubscriptionExpired";
	public static final String ERROR_IOS_RECEIPT_JSON_OBJECT_UNREADABLE = "ReceiptJSONObjectUnreadable";
	public static final String ERROR_IOS_RECEIPT_FROM_TEST_SENT_TO_PROD = "ReceiptFromTestSentToProd";
	public static final String ERROR_IOS_RECEIPT_FROM_PROD_SENT_TO_TEST = "ReceiptFromProdSentToTest";
	
	public static final String ERROR_USER_NOT_AUTHENTICATED = "UserNotAuthenticated";
	public static final String ERROR_MISSING_HEADER = "MissingHeader";
	
	// Errors state that after a Just Purchased request, a user's subscription
	// is either cancelled or expired.
	public static final String ERROR_JUST_PURCHASED_SUBSCRIPTION_WAS_CANCELLED = "JustPurchasedSubscriptionWasCancelled";
	public static final String ERROR_JUST_PURCHASED_SUBSCRIPTION_HAS_EXPIRED = "JustPurchasedSubscriptionHasExpired";

	// duplicate web payment error
	public static final String ERROR_DUPLICATE_WEB_PAYMENT = "DuplicateWebPayment";
	/**
	 * These are two separate codes with different values.
	 */
	public static final String ERROR_SAME_DAY_WEB_PAYMENT_EXISTS = "SameDayWebPaymentExists";

	// no prices for user's country
	public static final String ERROR_NO_PRICES_SET_FOR_USER_COUNTRY = "NoPricesSetForUserCountry";

	// no SKUs for web purchase of indicated type
	public static final String ERROR_NO_SKU_AVAILABLE_FOR_WEB_PURCHASE = "NoSkuAvailableForWebPurchase";
	public static final String ERROR_NO_REQUIRED_USER_ACCOUNT_FOUND = "NoRequiredUserAccountFound";
	public static final String ERROR_PERSONA_NOT_WEB_PAYMENT_ELIGIBLE = "PersonaNotWebPaymentEligible";

	/**
	 * These values start lowercase, unlike the PascalCase error codes above.
	 */
	public static final String INVALID_FIELD_NAME = "invalidFieldName";
	public static final String MUST_AUTHENTICATE = "mustAuthenticate";
	public static final String SWITCH = "switch";
	public static final String SWITCH_IP = "switchIP";
	/**
	 * Is a long, and -1 lies below every count of zero or more, so it cannot equal a real count.
	 */
	public static final long UNLIMITED_SMS = -1;
	public static final String HAS_RECEIPT = "hasReceipt";
	public static final String IS_PRIMARY = "isPrimary";
	public static final String FLYP = "Flyp";
	public static final String VISIBLE = "visible";
	public static final String MAKE_VISIBLE = "makeVisible";
	/**
	 * Differs from FLYP only in the case of its first letter, so equals tells them apart but
	 * equalsIgnoreCase does not.
	 */
	public static final String SYSTEM_ID_FLYP = "flyp";
	public static final String SYSTEM_ID_FLEX = "flex";
	public static final String SYSTEM_ID = "systemId";
	public static final String REFERENCE_ID = "referenceId";
	
	/**
	 * The braces are part of the value, so any replace or match must include them: replacing
	 * "{pid}" works, replacing "pid" alone would leave the braces behind.
	 */
	public static final String PID_PARAM = "{pid}";
	public static final String CODE_QUERY_PARAM = "code";
	public static final String PATH_QUERY_PARAM = "path";
	
	public static final String STATUS = "status";
	public static final String STATUS_AVAILABLE = "available";
	/**
	 * One lowercase word with no space or hyphen.
	 */
	public static final String STATUS_DND = "donotdisturb";
	public static final String TEXT = "text";
	public static final String PHONE_TYPE = "phoneType";
	public static final String IP_CC = "ipCountryCode";
	public static final String NUMBER_CC = "numberCountryCode";
	/**
	 * Both keys are hyphenated, unlike the camelCase keys beside them.
	 */
	public static final String IP_ADDRESS = "ip-address";
	public static final String FILE_NAME = "file-name";
	public static final String EMAIL = "email";
	public static final String RECEIVE_EMAIL = "receiveEmail";
	public static final String PERSONA_NAME = "personaName";
	public static final String CONTACT = "contact";
	public static final String CONTACT_ID = "contactId";
	public static final String RAW_CONTACT_ID = "rawContactId";
	public static final String GROUP_ID = "groupId";
	
	public static final String EXPIRED = "expired";
	public static final String EXPIRATION = "expiration";
	public static final String CANCELLED = "cancelled";
	public static final String COMPLETE = "complete";
	public static final String CHECK = "check";
	/**
	 * The communication types are lowercase phrases containing spaces; incoming calls have three:
	 * received, missed and pending.
	 */
	public static final String COMMUNICATION_TYPE_INBOUND_CALL_RECEIVED = "inbound call received";
	public static final String COMMUNICATION_TYPE_INBOUND_TEXT = "inbound text";
	public static final String COMMUNICATION_TYPE_OUTBOUND_TEXT = "outbound text";
	public static final String COMMUNICATION_TYPE_INBOUND_MMS = "inbound mms";
	public static final String COMMUNICATION_TYPE_OUTBOUND_MMS = "outbound mms";
	public static final String COMMUNICATION_TYPE_VALIDATION_TEXT = "validation text";
	public static final String COMMUNICATION_TYPE_INBOUND_CALL_MISSED = "inbound call missed";
	public static final String COMMUNICATION_TYPE_OUTBOUND_CALL = "outbound call";
	public static final String COMMUNICATION_TYPE_INBOUND_CALL_PENDING = "inbound call pending";
	public static final String COMMUNICATION_TYPE_VOICEMAIL = "voicemail";
	/**
	 * Same value as COMMUNICATION_TYPE_VOICEMAIL, VOICEMAIL_FOLDER and GREETING_ACTION_VOICEMAIL.
	 */
	public static final String VOICEMAIL = "voicemail";
	public static final String VDT = "vdt";
	/**
	 * Same -1 as UNLIMITED_SMS. It must be tested for before a check like used >= limit, which
	 * with a limit of -1 is true even when used is 0.
	 */
	public static final long UNLIMITED_CALL_MINUTES = -1L;
	public static final String MONTHLY_SUB_INDICATOR = "monthly";
	public static final String YEARLY_SUB_INDICATOR = "yearly";
	/**
	 * These four are the standard OAuth 2.0 token-response field names, so they stay snake_case.
	 */
	public static final String ACCESS_TOKEN_GOOGLE_OAUTH = "access_token";
	public static final String REFRESH_TOKEN_GOOGLE_OAUTH = "refresh_token";
	public static final String TOKEN_TYPE_GOOGLE_OAUTH = "token_type";
	public static final String EXPIRES_IN_GOOGLE_OAUTH = "expires_in";
	
	
	/**
	 * A millisecond expiry key in camelCase; EXPIRES_DATE_MILLISECONDS below is a different,
	 * snake_case key, and the two are not interchangeable.
	 */
	public static final String EXPIRY_TIME_MILLISECONDS = "expiryTimeMillis";
	public static final String RENEWED = "renewed";
	
	/** The expire date, in milliseconds since 1970. */
	public static final String EXPIRES_DATE_MILLISECONDS = "expires_date_ms";
	
	/**
	 * Like EXPIRES_DATE_MILLISECONDS, these keys are snake_case and must keep that exact spelling.
	 */
	public static final String LATEST_RECEIPT_INFO = "latest_receipt_info";
	
	/** Used to determine if the user has active, automatic renewal subscription */
	public static final String AUTO_RENEWING = "autoRenewing";
	public static final String ORIG_TRANSACTION_ID = "original_transaction_id";
	public static final String PRODUCT_ID = "product_id";
	public static final String SUBSCRIPTIONS = "subscriptions";
	public static final String UPGRADE = "upgrade";
	/**
	 * These two keys are camelCase, unlike the snake_case receipt keys just above.
	 */
	public static final String PURCHASE_TIME = "purchaseTime";
	public static final String USE_SANDBOX = "useSandbox";
	public static final String PACKAGE_NAME = "packageName";
	/**
	 * The value is the short form "maxRetries", not the constant's name.
	 */
	public static final String MAXIMUM_RETRIES = "maxRetries";
	public static final String MINIMUM = "minimum";
	
	/**
	 * File names with the .wav extension; the missed-call and voicemail sounds share the value
	 * "default", which GREETING_TYPE_DEFAULT also uses.
	 */
	public static final String IOS_INCOMING_CALL_PN_SOUND = "phonecall.wav";
	public static final String IOS_INCOMING_TEXT_PN_SOUND = "inbound_message.wav";
	public static final String IOS_MISSED_CALL_PN_SOUND = "default";
	public static final String IOS_VOICE_MAIL_PN_SOUND = "default";
	
	public static final String APP_VERSION = "appVersion";
	public static final String APP_TOKEN = "appToken";

	public static final String SKU = "sku";
	/**
	 * Angle brackets are part of the token. Replacing "<period>" in "a.<period>" with
	 * MONTHLY_SUB_INDICATOR through String.replace gives "a.monthly".
	 */
	public static final String SKU_PERIOD_TEMPLATE = "<period>";
	public static final String TO = "to";

	public static final String SERVICE = "service";
	public static final String SUPPORTED = "supported";
	public static final String PLATFORM = "platform";
	/**
	 * Same value as SUBSCRIPTION_ID_FREE.
	 */
	public static final String SERVICE_FREE = "free";
	public static final String SERVICE_PREMIUM = "premium";
	public static final String PLATFORM_ANDROID = "android";
	public static final String PLATFORM_IOS = "ios";
	/**
	 * One of three platform values, next to "android" and "ios".
	 */
	public static final String PLATFORM_ALL = "all";

	// subscription qury state
	public static final String SUBSCRIPTION_QUERY_STATE = "subscriptionQueryState";
	/**
	 * Four lowercase states; "failed" is also the value of TEXT_MSG_STATUS_FAILED.
	 */
	public static final String SUBSCRIPTION_QUERY_STATE_FAILED = "failed";
	public static final String SUBSCRIPTION_QUERY_STATE_READY = "ready";
	public static final String SUBSCRIPTION_QUERY_STATE_RETRY = "retry";
	public static final String SUBSCRIPTION_QUERY_STATE_DONE = "done";

	public static final String RINGTONE = "ringtone";

	public static final String OUTPUT_SELECTOR = "outputSelector";
	/**
	 * Braces are part of the token, as with PID_PARAM.
	 */
	public static final String GRID_PARAM = "{grid}";
	
	/**
	 * Three characters, hyphen included: "tx-42".substring(TEXT_ID_PREFIX.length()) returns "42".
	 */
	public static final String TEXT_ID_PREFIX = "tx-";
	public static final String CREATED_AT = "createdAt";
	public static final String TEXT_MSG_STATUS_SENT = "sent";
	public static final String TEXT_MSG_STATUS_PENDING = "pending";
	public static final String TEXT_MSG_STATUS_FAILED = "failed";
	/**
	 * Same value as ERROR.
	 */
	public static final String TEXT_MSG_STATUS_ERROR = "error";
	
	public static final String RECEIPT = "receipt";
	/**
	 * Three subscription IDs; "free" is shared with SERVICE_FREE.
	 */
	public static final String SUBSCRIPTION_ID_TRIAL = "trial";
	public static final String SUBSCRIPTION_ID_GIFTED = "gifted";
	public static final String SUBSCRIPTION_ID_FREE = "free";

	public static final String PARAM = "param";
	/**
	 * Same value as RECORD.
	 */
	public static final String COMMUNICATION_RECORD = "record";

	public static final String PIN = "pin";
	public static final String RESYNCH = "resynch";
	public static final String SUBSCRIPTION_ID = "subscriptionId";
	public static final String RESOURCE_PATH = "resourcePath";
	public static final String ACTION_PATH = "actionPath";
	
	/**
	 * This key is hyphenated while PROMO_CODE_NAME is camelCase.
	 */
	public static final String PROMO_CODE = "promo-code";
	public static final String PROMO_CODE_NAME = "promoCodeName";

	public static final String BRIDGE = "bridge";
	public static final String GREETING = "greeting";
	public static final String GROUPS = "groups";
	public static final String VALIDATION_TOKEN = "validationToken";
	public static final String VALIDATION_CODE = "validationCode";
	public static final String VALIDATE = "validate";
	public static final String DIAL_CODE = "dialCode";
	public static final String GREETING_ID = "greetingId";
	/**
	 * A three-character ID prefix like the group further down, though it is declared here.
	 */
	public static final String GREETING_ID_PREFIX = "gr-";
	/**
	 * PascalCase like the error codes, but it has no ERROR_ prefix in its name.
	 */
	public static final String NUMBER_VALIDATED = "NumberValidated";
	public static final String RESYNCH_CHECK_PATH = "resynchCheck";
	public static final String LOCATION = "location";
	public static final String ISO2 = "iso2";
	
	/**
	 * Uppercase HTTP method names; DELETE is declared at the end of the class.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";
	
	/**
	 * Ends with a slash, so appending a token yields a full path without adding a separator.
	 */
	public static final String URI_VALIDATE = "Flyp://validate/";
	public static final String VALIDATION_SMS_KEY = "validation";

	public static final String GREETING_TYPE_DEFAULT = "default";
	public static final String GREETING_TYPE_USER = "user";

	// Path Constants
	public static final String AVAIL_NUMBERS = "available-phone-numbers";
	/**
	 * Path segments use hyphens between words.
	 */
	public static final String AVAIL_PRODUCTS = "available-products";
	public static final String AUTH_TOKEN = "authToken";
	public static final String DEVICE_TOKEN = "deviceToken";
	public static final String AUTH = "auth";
	public static final String AREA_CODE = "areacode";
	public static final String BRIDGE_POOL = "bridge-pool";
	public static final String COUNTRY = "country";
	public static final String COUNTRIES = "countries";

	// Country codes
	public static final String CANADA = "ca";
	/**
	 * Lowercase two-letter ISO country codes; the United Kingdom is "gb", so "uk" does not match.
	 */
	public static final String UNITED_KINGDOM = "gb";
	public static final String UNITED_STATES = "us";

	// Resource ID prefixes
	public static final String AUTH_TOKEN_PREFIX = "at-";
	/**
	 * Each prefix is two letters plus a hyphen, three characters in all; CONTACT_IDS in this group
	 * is a plain key, not a prefix.
	 */
	public static final String BRIDGE_ID_PREFIX = "br-";
	public static final String CALL_ID_PREFIX = "ca-";
	public static final String CONTACT_GROUP_ID_PREFIX = "cg-";
	public static final String CONTACT_IDS = "contactIds";
	public static final String CONTACT_ID_PREFIX = "co-";
	public static final String PERSONA_ID_PREFIX = "pe-";
	public static final String PAYMENT_ID_PREFIX = "py-";
	public static final String USER_ID_PREFIX = "us-";
	/**
	 * The voicemail ID prefix is "vm-".
	 */
	public static final String VOICE_MAIL__ID_PREFIX = "vm-";
	public static final String VALIDATION_TEXT_ID_PREFIX = "vt-";
	
	/**
	 * As with PID_PARAM, the braces belong to each token.
	 */
	public static final String CID_PARAM = "{cid}";
	public static final String ID_PARAM = "{id}";
	public static final String SLOTID_PARAM = "{sid}";
	/**
	 * Lowercase query names; "searchby" and "searchval" have no separator.
	 */
	public static final String START_QUERY_PARAM = "start";
	public static final String SEARCH_BY_QUERY_PARAM = "searchby";
	public static final String SEARCH_VALUE_QUERY_PARAM = "searchval";
	public static final String LIMIT_QUERY_PARAM = "limit";
	public static final String END_QUERY_PARAM = "end";
	public static final String DIRECTION_OLDER = "older";
	public static final String DIRECTION_NEWER = "newer";
	public static final String DIRECTION_QUERY_PARAM = "direction";
	/**
	 * The value matches the constant name in camelCase.
	 */
	public static final String OVERRIDE_RESYNCH_PARAM = "overrideResynch";

	public static final String CONTACTS = "contacts";
	public static final String CONVERSATION = "conversation";
	public static final String PERSONA = "persona";
	public static final String REQUEST = "request";
	public static final String RECORD = "record";
	public static final String ACTIVATE = "activate";
	public static final String DEACTIVATE = "deactivate";
	public static final String RETRIEVE = "retrieve";
	public static final String PAYMENT = "payment";

	// Property name Constants
	public static final String ID = "id";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String MESSAGE = "message";
	public static final String FROM = "from";
	public static final String TEMP = "temp";
	/**
	 * The value is "payload", not the constant's name.
	 */
	public static final String MESSAGE_CONTENT = "payload";
	public static final String MESSAGE_SOURCE = "source";
	public static final String AREA_CODES = "area-codes";
	public static final String NAME = "name";
	public static final String PN_APNS = "pn_apns";
	public static final String VERSION = "version";
	public static final String DATA = "data";
	public static final String MESSAGE_DESTINATION = "destination";
	public static final String OAUTH2 = "oauth2";
	public static final String SIZE = "size";
	/**
	 * Same value as VOICEMAIL.
	 */
	public static final String VOICEMAIL_FOLDER = "voicemail";
	public static final String GREETINGS_FOLDER = "greetings";
	public static final String IMAGES_FOLDER = "images";
	/**
	 * "voice mail" here has a space, while GREETING_ACTION_VOICEMAIL is "voicemail", so the two
	 * never compare equal.
	 */
	public static final String CALL_ACTION_TYPE_DROP = "drop call";
	public static final String CALL_ACTION_TYPE_VOICEMAIL = "voice mail";
	public static final String CALL_ACTION_TYPE_VOICEMAIL_CUSTOM_GREETING = "voice mail custom greeting";
	/**
	 * Same value as GREETING.
	 */
	public static final String CALL_ACTION_TYPE_GREETING = "greeting";
	public static final String COMMUNICATION_START_NOW = "now";
	public static final String IMAGE = "image";

	// Audio content type
	public static final String CONTENT_TYPE_AUDIO_WAV = "audio/wav";
	/**
	 * The value for VOICEMAIL is a single word, unlike CALL_ACTION_TYPE_VOICEMAIL.
	 */
	public static final String GREETING_ACTION_VOICEMAIL = "voicemail";
	public static final String GREETING_ACTION_DROP = "drop";

	/**
	 * Four lowercase persona types.
	 */
	public static final String PERSONA_TYPE_FRIENDS = "friends";
	public static final String PERSONA_TYPE_DATING = "dating";
	public static final String PERSONA_TYPE_WORK = "work";
	public static final String PERSONA_TYPE_SOCIAL = "social";

	/**
	 * The value contains a space.
	 */
	public static final String SUPPORT_GREETING_SERVICE_WEB_PAY = "web pay";

	public static final String GENERIC_PARAM = "{param}";
	/**
	 * Holds a newline with a space on each side, and ends with the same text as URI_VALIDATE; the
	 * two literals are separate, so editing one leaves the other unchanged.
	 */
	public static final String VALIDATION_IOS_SMS_MSG = "Tap here to validate \n Flyp://validate/";
	/**
	 * The trailing space lets a code be appended directly: adding "123456" gives "...code is
	 * 123456".
	 */
	public static final String VALIDATION_ANDROID_SMS_MSG = "Your Flyp registration code is ";
	
	public static final String MAX_MINUTES = "maxMinutes";
	public static final String IN_MINUTES_ACTUAL = "inMinutesActual";
	public static final String OUT_MINUTES_ACTUAL = "outMinutesActual";
	/**
	 * Ends in uppercase TS, unlike the other camelCase keys.
	 */
	public static final String BILLING_RESET_TS = "billingResetTS";
	
	public static final String SLOT = "slot";
	public static final String TEST = "test";

	// Info in Receipt JSON Object from Apple
	public static final int APP_STORE_RECEIPT_IS_VALID = 0;
	/**
	 * These are ints, unlike the String constants around them. Each constant's name ends in its
	 * own value, and 0 marks the valid case.
	 */
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21000 = 21000;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21002 = 21002;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21003 = 21003;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21004 = 21004;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21005 = 21005;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21006 = 21006;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21007 = 21007;
	public static final int APP_STORE_RECEIPT_SERVER_ERROR_21008 = 21008;

	// AppStore Keys
	public static final String RECEIPT_DATA = "receipt-data";
	/**
	 * Underscore-separated, while RECEIPT_DATA uses a hyphen.
	 */
	public static final String RECEIPT_APP_STORE = "receipt_app_store";
	public static final String RECEIPT_GOOGLE_PLAY = "receipt_google_play";
	
	/**
	 * Dotted version strings held as text, not numbers.
	 */
	public static final String APP_VERSION_IOS_CONTENT_AVAILABLE_1 = "1.1.5"; 
	public static final String APP_VERSION_TEST = "9.9.9";

	public static final String CONTENT = "content";
	public static final String DELETE = "DELETE";

}
