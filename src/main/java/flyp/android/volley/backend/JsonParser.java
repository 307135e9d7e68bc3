package flyp.android.volley.backend;

import com.google.gson.Gson;

import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.Country;
import flyp.android.pojo.Duo;
import flyp.android.pojo.PushNotification;
import flyp.android.pojo.User;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.PaymentMethod;
import flyp.android.pojo.purchase.ProductInfo;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.storage.PlanDAO;
import flyp.android.util.file.FileUtil;
import flyp.android.util.persona.PersonaUtil;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A class to parse the JSON strings received from the back end
 */
public class JsonParser {

    /**
     * Reported as the body content type of every StringRequest, whose body is the JSON text of its
     * params.
     */
    static final String CONTENT_TYPE =                  "application/json";

    static final String NAME =                          "name";
    private static final String USER =                  "user";
    private static final String ERROR =                 "error";
    private static final String RESYNCH =               "resynch";
    private static final String VERSION =               "version";
    static final String CONTACTS =                      "contacts";
    static final String LENGTH =                        "length";
    static final String VALIDATION_TOKEN =              "validationToken";
    static final String VALIDATION_CODE =               "validationCode";
    static final String PASSWORD =                      "password";
    static final String IP_COUNTRYCODE =                "ipCountryCode";
    static final String NUMBER_COUNTRYCODE =            "numberCountryCode";
    static final String CONTACT_IDS =                   "contactIds";
    static final String COUNTRY =                       "country";

    //following are for the greeting object
    public static final String GREETING =               "greeting";
    static final String IS_PRIMARY =                    "isPrimary";
    static final String STATUS =                        "status";
    public static final String RECORD =                 "record";
    protected static final String VISIBLE =             "visible";
    static final String MAKE_VISIBLE =                  "makeVisible";
    static final String CREATED_AT =                    "created_at";
    static final String KEY =                           "key";

    //user values
    static final String FCM_TOKEN =                     "deviceToken";
    static final String EMAIL =                         "email";
    static final String RECEIVE_EMAIL =                 "receiveEmail";
    /**
     * Used by StringRequest as an HTTP header name, not as a JSON key.
     */
    static final String USER_AGENT =                    "user-agent";

    //client values
    public static final String TYPE =                   "type";
    static final String PACKAGE_NAME =                  "packageName";
    static final String PLATFORM =                      "platform";
    static final String PACKAGE =                       "flyp.android";
    static final String ANDROID =                       "android";

    //persona values
    static final String ALIAS =                         "alias";
    static final String PHONE_TYPE =                    "phoneType";
    private static final String ISO2 =                  "iso2";
    public static final String ALPHA2 =                 "alpha2";
    private static final String DIALCODE =              "dialCode";
    static final String CITY =                          "city";
    static final String PLAN_ID =                       "planId";
    static final String PHONE_NUMBER =                  "phoneNumber";
    static final String BLOCKED =                       "blocked";
    static final String PAYMENT_METHOD_ID =             "paymentMethodId";
    protected static final String ID =                  "id";

    //contact values
    static final String PERSONA_ID =                    "personaId";
    public static final String LABEL =                  "label";
    static final String GROUP_ID =                      "groupId";

    //json object tags
    static final String SERVICE =                       "service";
    static final String DEV_PAYLOAD =                   "devPayload";
    static final String CREATE_CUSTOMER =               "createCustomer";
    static final String DATA =                          "data";
    static final String RESULT_RESPONSE =               "resultResponse";
    static final String RESULT_MSG =                    "resultMsg";

    /**
     * Header names sent by StringRequest; the user ID and auth token headers are left out when the
     * client has no value for them.
     */
    public static final String USER_ID_HEADER =         "X-Flyp-User-ID";
    public static final String AUTH_HEADER =            "X-Flyp-Auth-Token";
    static final String PLATFORM_HEADER =               "X-Flyp-Device-Platform";

    //stripe
    static final String STRIPE_TOKEN =                  "stripeToken";

    //sms
    static final String TO =                            "to";
    static final String FROM =                          "from";
    static final String OUTBOUND_TEXT =                 "outbound text";

    //comms
    public static final String SYSTEM_ID =              "systemId";
    public static final String UPDATE_PERSONA =         "update persona";
    public static final String INBOUND_TEXT =           "inbound text";
    public static final String OUTBOUND_MMS =           "outbound mms";
    public static final String INBOUND_MMS =            "inbound mms";
    public static final String OUTGOING_CALL =          "outgoing call";
    public static final String INCOMING_CALL =          "incoming call";
    public static final String EXPIRATION_WARNING =     "expiration-warning";
    public static final String EXPIRATION_NOTICE =      "expiration-notice";
    public static final String SYSTEM_PLAN_ID =         "systemPlanId";
    public static final String LOGO_URL =               "logoUrl";
    public static final String SUBSCRIPTION_STATUS =    "subscription status";

    //plan
    public static final String CURRENCY_CODE =          "currencyCode";

    //json object tags
    static final String SUBSCRIPTION_ID =               "subscriptionId";
    static final String PURCHASE_STATE =                "purchaseState";
    static final String PURCHASE_TIME =                 "purchaseTime";
    protected static final String PURCHASE_TYPE =       "purchaseType";
    static final String SKU =                           "sku";
    static final String SWITCH_IP =                     "switchIP";
    static final String OUTPUT_SELECTOR =               "outputSelector";

    //comm values
    public static final String TEXT_MESSAGE =           "txt message";
    public static final String VOICE_MAIL =             "voice mail";
    public static final String MISSED_CALL =            "missed call";
    public static final String INCOMING_SMS =           "incoming sms";
    public static final String INCOMING_MMS =           "incoming mms";

    /**
     * Both spellings are kept as separate values, and a comparison against one never matches the
     * other.
     */
    public static final String COMMUNICATION_TYPE_INBOUND_CALL_RECEIVED = "inbound call received";
    public static final String COMMUNICATION_TYPE_INBOUND_CALL_RECIEVED = "inbound call recieved";
    public static final String COMMUNICATION_TYPE_INBOUND_CALL_MISSED =   "inbound call missed";
    public static final String COMMUNICATION_TYPE_VOICEMAIL =             "voicemail";
    public static final String COMMUNICATION_TYPE_INBOUND_TEXT =          "inbound text";
    public static final String COMMUNICATION_TYPE_OUTBOUND_TEXT =         "outbound text";
    public static final String COMMUNICATION_TYPE_INBOUND_MMS_LIST =      "inbound_mms_list";
    public static final String COMMUNICATION_TYPE_OUTBOUND_MMS_LIST =     "outbound_mms_list";

    public static final String COMMUNICATION_TYPE_INBOUND_MMS_AUDIO =      "inbound_mms_audio";
    public static final String COMMUNICATION_TYPE_OUTBOUND_MMS_AUDIO =     "outbound_mms_audio";
    public static final String COMMUNICATION_TYPE_INBOUND_MMS_VIDEO =      "inbound_mms_video";
    public static final String COMMUNICATION_TYPE_OUTBOUND_MMS_VIDEO =     "outbound_mms_video";

    public static final String COMMUNICATION_TYPE_DATE =                     "date";

    //system plan values
    public static final String WEIGHT =                 "weight";
    public static final String AMOUNT =                 "amount";
    public static final String DURATION =               "duration";
    public static final String DURATION_UNIT =          "durationUnit";
    public static final String DESCRIPTION =            "description";
    public static final String KYC_REQUIRED =           "kycRequired";
    public static final String TOS_URL =                "tosUrl";
    static final String STATE =                         "state";
    static final String FIRST_NAME =                    "firstName";
    static final String LAST_NAME =                     "lastName";
    static final String STREET =                        "street";
    static final String SUBSCRIPTION =                  "subscription";
    public static final String LIMIT =                  "limit";
    private static final String COUNTRIES =             "countries";
    public static final String SMS =                    "sms";
    public static final String MINUTES =                "minutes";

    //multipart values
    static final String FORM_DATA_NAME =                "form-data; name=";
    static final String CONTENT_DISPOSITION =           "Content-Disposition";
    static final String CONTENT_TRANSFER_ENCODING =     "Content-Transfer-Encoding";
    static final String BINARY =                        "binary";
    /**
     * Fixed boundary handed to MultipartEntity; the Content-Type it generates carries this
     * boundary.
     */
    static final String BOUNDARY =                      "--flypboundry--";
    static final String AUDIO_WAV =                     "audio/wav";
    static final String MULTIPART_MIXED =               "multipart/mixed";

    public static final String FILE =                   "file";

    static final String RECEIPT =                       "receipt";
    static final String ACTION =                        "action";
    static final String CONTENT =                       "content";

    private static final String TAG = "Json";

    /**
     * Shared by the persona helpers; getNumbers takes its own MDNUtil argument instead.
     */
    private static MDNUtil mdnUtil = MDNUtil.getInstance();
    private static Gson gson = new Gson();
    private static Log log = Log.getInstance();

    /**
     * Given the JSON response from the version call, parse and return the min app version.
     * @param response The JSON response
     * @return the minimum supported app version
     */
    public static String getMinVersion(String response) {
        // Returns an empty string when the version key is missing, the body is not a JSON object,
        // or it fails to parse.
        return getString(VERSION, response);
    }

    /** Returns a Country object given the json string
     *
     * @param response - json object string
     * @return - a new country object initialized using the json string
     */
    public static Country getCountry(String response) {
        try {
            // All three fields are required here; if any is missing the catch falls back to a
            // name-only country.
            JSONObject obj = new JSONObject(response);
            String name = obj.getString(NAME);
            String alpha2 = obj.getString(ISO2);
            String dialCode = obj.getString(DIALCODE);
            return new Country(name, alpha2, dialCode);
        } catch (JSONException e) {
            e.printStackTrace();
            // Parses the response again; the name is an empty string if it is absent too, and
            // alpha2 and dial code stay null.
            String name = getString(NAME, response);
            return new Country(name, null, null);
        }
    }

    /**
     * Returns null only for an object carrying an error key. A null, empty, array-shaped or
     * unparseable response, or an object without a countries array, gives an empty list. Entries
     * missing name, iso2 or dialCode are skipped one by one.
     */
    public static ArrayList<Country> getSupportedCountries(String response) {
        ArrayList<Country> countries = new ArrayList<>();
        JSONArray array = new JSONArray();

        if (response != null && response.length() > 0) {
            try {
                // Check if object is JSONObject or JSONArray
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.has(ERROR)) {
                        try {
                            if (obj.has(COUNTRIES)) {
                                array = obj.getJSONArray(COUNTRIES);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject country = array.getJSONObject(i);
                                String name = country.getString(NAME);
                                String alpha2 = country.getString(ISO2);
                                String dialCode = country.getString(DIALCODE);
                                Country c = new Country(name, alpha2, dialCode);
                                countries.add(c);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return countries;
    }

    /**
     * Given the JSON response, grab the validation token
     * @param response The JSON response
     * @return The validation token
     */
    public static String getValidationToken(String response) {
        return getString(VALIDATION_TOKEN, response);
    }

    /**
     * Given the user's login response, parse the login response as JSON and return a {@link User} object
     * @param response the login response
     * @return the user object
     */
    public static User getUser(String response) {
        String jsonUser = getString(USER, response);
        // Gson yields null for an empty string, so a response without a user key gives a null
        // User.
        return gson.fromJson(jsonUser, User.class);
    }

    /**
     * Given a JSON-formated string, return an ArrayList of duplet elements, the longer mdn/number as seen by the user in
     * element zero and the number portion as seen by the back end as element one
     * @param response - json object string
     * @return - an arraylist of duplets, the first element is the long mdn, the second is the just number mdn
     */
    public static ArrayList<Duo<String, String>> getNumbers(String response, MDNUtil mdnUtil) {
        // Returns null when the body is not a JSON array or any entry lacks phoneNumber; one bad
        // entry discards the whole list. Each entry's country code is derived from the raw number
        // before it is formatted.
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONArray) {
                ArrayList<Duo<String, String>> numbers = new ArrayList<>();
                JSONArray array = new JSONArray(response);
                int l = array.length();
                for (int i = 0; i < l; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String mdn = obj.getString(PHONE_NUMBER);
                    String formatted = mdnUtil.formatInternational(mdn, mdnUtil.getCountryCode(mdn));
                    Duo<String, String> dupe = new Duo<>(formatted, mdn);
                    numbers.add(dupe);
                }

                return numbers;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Returns the persona found in the response
     *
     * @param response the json string of the persona
     * @param r the plan storage used to look up plan details
     * @return the persona, or null if none could be parsed
     */
    public static Persona getPersona(String response, PlanDAO r, FileUtil fileUtil) {
        // Plain-text sentinel, not JSON, so it is checked before Gson would try to parse it.
        if(response.equals("PersonaNumberUnavailable")) {
            return null;
        }

        try {
            Persona persona = gson.fromJson(response, Persona.class);
            addPersonaExtras(persona, r, fileUtil);
            return persona;
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
        }
        return null;
    }

    /** Returns a list of all the local persona found in the response
     *
     * @param response the json string of all the local personas here
     * @param r the plan storage used to look up plan details
     * @return the full array of all the local personas
     */
    public static List<Persona> getPersonas(String response, PlanDAO r, FileUtil fileUtil) {
        // Null for a null, empty, non-array or unparseable response and for an empty array; one
        // malformed entry aborts the whole list.
        if (response != null && response.length() > 0) {
            try {
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONArray) {

                    List<Persona> personas = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    final int l = array.length();
                    if (l > 0) {
                        for (int i = 0; i < l; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Persona persona = gson.fromJson(obj.toString(), Persona.class);
                            addPersonaExtras(persona, r, fileUtil);
                            personas.add(persona);
                        }
                        // Sorted here so every caller receives personas in the same order; the log
                        // below records that order.
                        PersonaUtil.sortPersonas(personas);

                        for(int i = 0; i < l; i++) {
                            log.d(TAG, "final order: " + personas.get(i).getName());
                        }
                        return personas;
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Add the remaining persona information to the Persona object
     * @param persona  corresponding persona object
     * @param r the plan storage used to look up plan details
     */
    public static void addPersonaExtras(Persona persona, PlanDAO r, FileUtil fileUtil) {
        // On Solo builds a persona with a plan ID takes its country code, dial code and flag file
        // name from the stored plan item.
        if(Build.isSolo()) {
            String planId = persona.getPlanId();
            if(planId != null) {
                persona.setPlanId(planId);
                SystemPlanItem systemPlanItem = r.getPlanforId(planId);
                persona.setCountryCode(systemPlanItem.getAlpha2());
                persona.setDial(systemPlanItem.getDial());
                persona.setFlagFileName(fileUtil.getFileNameFromUrl(systemPlanItem.getFlagUrl()));
            }
        }
        // Runs after the plan lookup, so a number-derived country code only fills in when neither
        // the JSON nor the plan supplied one.
        String countryCode = persona.getCountryCode();
        if(countryCode.length() == 0) {
            countryCode = mdnUtil.getCountryCode(persona.getNumber());
            persona.setCountryCode(countryCode);
        }
    }

    /** Returns a list of all the sku objects found in the response
     *
     * @param response the json string of all the sku objects
     * @return - an array list of all the product info objects
     */
    public static List<ProductInfo> getSkus(String response) {
        // Unlike the communication, plan and payment method parsers, this returns null rather than
        // an empty list for an empty array or an unusable response.
        if (response != null && response.length() > 0) {
            try {
                // Check if object is JSONObject or JSONArray
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONArray) {

                    List<ProductInfo> skus = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    final int l = array.length();
                    if (l > 0) {
                        for (int i = 0; i < l; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            skus.add(gson.fromJson(obj.toString(), ProductInfo.class));
                        }
                        return skus;
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Returns whether or not a full resync is needed
     *
     * @param response JSON encoded resync boolean
     * @return if a resync is needed
     */
    public static Boolean getIsResync(String response) {
        // This and resyncSuccess read the same resynch flag; a missing flag or unparseable body
        // gives false.
        try {
            return new JSONObject(response).getBoolean(RESYNCH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Returns a boolean of if the resynch was successful or not
     *
     * @param response JSON encoded resync boolean
     * @return if the resync was successful
     */
    public static Boolean resyncSuccess(String response) {
        try {
            return new JSONObject(response).getBoolean(RESYNCH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Returns a list of all the communications found in the response
     *
     * @param response JSON encoded communication data
     * @return a list of all the communication objects
     */
    public static List<Communication> getCommunications(String response) {
        // Never returns null. Because Throwable is caught around the whole loop, communications
        // parsed before a failing entry are kept, so a bad entry shortens the list instead of
        // emptying it.
        List<Communication> communications = new ArrayList<>();

        if (response != null) {
            try {
                if (response.length() > 0) {
                    JSONArray array = new JSONArray(response);
                    final int l = array.length();

                    for (int i = 0; i < l; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Communication comm = gson.fromJson(obj.toString(), Communication.class);
                        communications.add(comm);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return communications;
    }

    /** Given a response with only one contact, return the contact
     *
     * @param response JSON object
     * @return the one contact object
     */
    public static Contact getContact(String response) {
        try {
            // Null for a null or empty response, or when Gson cannot parse it.
            if (response != null && response.length() > 0) {
                return gson.fromJson(response, Contact.class);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /** Parse the given array to provide a list of the contacts found within it
     *
     * @param responses the list of contacts in JSON form
     * @return a list of the contact objects
     */
    public static List<Contact> getContacts(JSONArray responses) {
        // Expects an array of arrays of contact JSON. An element that is not an array is skipped
        // and the outer loop moves on to the next one.
        List<Contact> contacts = new ArrayList<>();
        int l = responses.length();
        for(int i = 0; i < l; i++) {
            try {
                JSONArray array = responses.getJSONArray(i);
                int m = array.length();
                for(int j = 0; j < m; j++) {
                    Contact contact = gson.fromJson(array.getString(j), Contact.class);
                    contacts.add(contact);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contacts;
    }

    /** Returns a full communication object generated from a Json string
     *
     * @param response the JSON representation of the comm
     * @return the full comm object
     */
    public static Communication getComm(String response) {
        // No exception handling here; Gson parse errors reach the caller.
        return gson.fromJson(response, Communication.class);
    }

    public static Greeting getGreeting(JSONObject response) {
        return gson.fromJson(response.toString(), Greeting.class);
    }

    public static Greeting getGreeting(String response) {
        return gson.fromJson(response, Greeting.class);
    }

    /**
     * Parse the given response to find the string value stored under the key
     * @param key The key to look up
     * @param response The JSON response
     * @return The value, or an empty string if it is not present
     */
    private static String getString(String key, String response) {
        // Tokenizing first means a top-level array or primitive gives an empty string instead of
        // throwing.
        try {
            // Check if object is JSONObject or JSONArray
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject obj = new JSONObject(response);
                if (obj.has(key)) {
                    return obj.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same contract as getCommunications: never null, and entries before a failing one are kept.
     */
    public static List<SystemPlan> getSystemPlans(String response) {
        List<SystemPlan> plans = new ArrayList<>();

        if (response != null) {
            try {
                if (response.length() > 0) {
                    JSONArray array = new JSONArray(response);
                    final int l = array.length();

                    for (int i = 0; i < l; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        SystemPlan plan = gson.fromJson(obj.toString(), SystemPlan.class);
                        plans.add(plan);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return plans;
    }

    public static SystemPlan getSystemPlan(String response) {
        return gson.fromJson(response, SystemPlan.class);
    }

    /**
     * Same contract as getCommunications: never null, and entries before a failing one are kept.
     */
    public static List<PaymentMethod> getPaymentMethods(String response) {
        List<PaymentMethod> plans = new ArrayList<>();

        if (response != null) {
            try {
                if (response.length() > 0) {
                    JSONArray array = new JSONArray(response);
                    final int l = array.length();

                    for (int i = 0; i < l; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        PaymentMethod plan = gson.fromJson(obj.toString(), PaymentMethod.class);
                        plans.add(plan);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return plans;
    }

    public static String getStripeKey(String response) {
        // Null when the key field is missing or the response is unparseable.
        String key = null;
        try {
            JSONObject obj = new JSONObject(response);
            key = obj.getString(KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return key;
    }

    public static PushNotification getPushNotification(String response) {
        return gson.fromJson(response, PushNotification.class);
    }
}
