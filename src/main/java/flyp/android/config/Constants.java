/*
 * Shared constant values: intent and bundle keys, flavor and build-type names, feed limits, and
 * timeouts in milliseconds. It also has apiBase, which resolves the backend base URL from a system
 * property and falls back to the caller's host. Many key strings equal their constant names, but
 * several do not, so callers must use the constants rather than retyping values.
 */
package flyp.android.config;

public class Constants
	{
		public static final int MAX_PERSONAS = 5;

		public static final String CALLER_NUMBER = "CALLER_NUMBER";
		public static final String CALLER_NAME = "CALLER_NAME";
		public static final String OPERATION = "OPERATION";

		public static final String SHOW_SHARE = "SHOW_SHARE";

		public static final String SOURCE_TAG = "SOURCE_TAG";
		public static final String MDN = "MDN";
		public static final String VM_ID = "VM_ID";
		public static final String MMS_THREAD_ID = "MMS_THREAD_ID";
		public static final String MMS_NUM_PART = "MMS_NUM_PART";
		public static final String MMS_COMMRECORD_ID = "MMS_COMMRECORD_ID";
		public static final String READ = "READ";
		public static final String UNREAD = "UNREAD";

		public static final String MESSAGE = "MESSAGE";
		public static final String PUSH_TYPE = "PUSH_TYPE";
		public static final String TEMP = "TEMP";
		public static final String SUB_SUCCEEDED = "SUB_SUCCEEDED";
		public static final String NEW_NUMBER = "NEW_NUMBER";

		public static final String IP = "IP";

		public static final String COLOR_INDEX = "COLOR_INDEX";

		public static final String CONTACT_ID = "CONTACT_ID";

		public static final String SKU = "SKU";
		public static final String PREMIUM = "premium";
		public static final String FREE = "free";

		public static final String EXIT = "exit";
		/**
		 * NUMBER_CAPS and NUMBER differ only in case. String keys compare case-sensitively, so
		 * they name two different entries.
		 */
		public static final String NUMBER_CAPS = "NUMBER";
		public static final String NUMBER = "number";

		public static final String US_ISO = "US";
		public static final String MX_ISO = "MX";
		public static final String COUNTRY_CODE = "countryCode";

		public static final String COUNTRY_NOT_FOUND = "Don't see your country? Click here.";

		/**
		 * 1000 × 60 × 60 × 24 × 30 = 2,592,000,000 ms. The L on the first factor makes the
		 * multiplication long, which is needed because the product exceeds the int maximum of
		 * 2,147,483,647.
		 */
		public static final long MMS_PRUNE_CACHE_TIMESTAMP = 1000L * 60 * 60 * 24 * 30; // 30 days

		public static final String URL = "URL";
		public static final String PAYLOAD_DATA = "PAYLOAD_DATA";
		public static final String MONTHLY = "MONTHLY";
		public static final String YEARLY = "YEARLY";
		public static final String ID_NOTIFICATION = "ID_NOTIFICATION";

		public static final String BUZZER = "BUZZER";
		public static final String UUID = "UUID";
		public static final String NO_MORE_PERSONAS = "PersonaNumberUnavailable";

		/**
		 * The flex, izzi and flyp flavor names, like the dev, prod and debug build types, are
		 * package-private, so only code in flyp.android.config can read them directly.
		 */
		static final String FLAVOR_FLEX = "flex";
		static final String FLAVOR_IZZI = "izzi";
		static final String FLAVOR_FLYP = "flyp";
		public static final String FLAVOR_SOLO = "solo";
		public static final String FLAVOR_KDDI = "kddi";
		public static final String FLAVOR_PLDT = "pldt";
		public static final String FLAVOR_POC = "poc";

		static final String BUILDTYPE_DEV = "dev";
		static final String BUILDTYPE_PROD = "prod";
		static final String BUILDTYPE_DEBUG = "debug";
		public static final String BUILDTYPE_RELEASE = "release";

		public static final String PARKED_CALL_ID = "PARKED_CALL_ID";
		public static final String PERSONA_NAME = "PERSONA_NAME";
		public static final String PERSONA_TYPE = "PERSONA_TYPE";
		public static final String PERSONA_COLOR = "PERSONA_COLOR";
		public static final String PERSONA_NUMBER = "PERSONA_NUMBER";
		public static final String PERSONA_ID = "PERSONA_ID";
		public static final String CLIENT_ID = "CLIENT_ID";
		public static final String SLOT_ID = "SLOT_ID";
		public static final String PLAN_ID = "PLAN_ID";
		public static final String COMM_ID = "COMM_ID";
		public static final String RINGTONE = "RINGTONE";
		public static final String NEW_PERSONA = "NEW_PERSONA";
		public static final String NUMBER_TO_ADD = "NUMBER_TO_ADD";
		/**
		 * Unlike most neighboring keys, the value is lowercase, so writers and readers must use
		 * this exact spelling.
		 */
		public static final String PURCHASE_TYPE = "purchase_type";

		/**
		 * 1000 × 30 = 30,000 ms. The int product fits comfortably and is widened to long on
		 * assignment.
		 */
		public static final long RINGER_TIMEOUT = 1000 * 30;

		/**
		 * 1000 × 60 × 5 = 300,000 ms.
		 */
		public static final long VALIDATION_TIMEOUT = 1000 * 60 * 5; // 5 minutes
		public static final String GROUP_ID = "GROUP_ID";

		public static final String RECHARGE = "recharge";
		public static final int NUM_MINUTES_LEFT_BEFORE_SHOW_DIALOG = 20;

		public static final String DELETED = "DELETED";

		public static final String SKU_FLYP_T2 = "flyp_t2";

		public static final String NUMBER_411 = "18005551212";
		
		/**
		 * The contact feed limit is 25 times the global feed limit of 40.
		 */
		public static final int DEFAULT_CONTACT_FEED_LIMIT = 1000;
		public static final int DEFAULT_GLOBAL_FEED_LIMIT = 40;

		public static final int DAYS_TO_SHOW_BANNER = 7;

		/**
		 * Evaluates to 200. Unlike the other timeouts here, this one is not built from a 1000
		 * factor.
		 */
		public static final int SPLASH_SCREEN_TIMEOUT = 2 * 100;

		/**
		 * The backend's base URL, read here alone: the system property "flyp.api.base" where it is
		 * set (the start and the tests point it at the backend stand-in on this machine), else the
		 * host the caller gives.
		 */
		public static String apiBase(String host) {
			// System.getProperty returns the property's value whenever it is set, and returns host
			// only when it is absent. If host is null and the property is unset, the result is
			// null.
			return System.getProperty("flyp.api.base", host);
		}
	}
