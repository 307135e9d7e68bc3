/*
 * Maps each Call value to a relative URL path template and to the Volley HTTP method used for it.
 * The two switch statements are independent, so a new Call needs a case in each, or it gets an
 * empty path and GET. Path templates name their parameters with literal segments such as personaId
 * or slotId, which match the path parameter constants. Some templates also carry a fixed query
 * string.
 */
package flyp.android.volley.backend;

import com.android.volley.Request.Method;

class Endpoints
{
   // Path Parameters
   protected static final String SLOT_ID = "slotId";
   /**
    * These values match the placeholder segments inside the path templates below; for example,
    * USER_ID matches the userId in user/userId/persona, so renaming one without the other breaks
    * the match.
    */
   protected static final String USER_ID = "userId";
   protected static final String PERSONA_ID = "personaId";
   protected static final String CONTACT_ID = "contactId";
   protected static final String COMM_ID = "commId";
   protected static final String PARKED_CALL_ID = "parkedCallId";
   protected static final String PLAN_ID = "planId";
   protected static final String PAYMENT_METHOD_ID = "paymentMethodId";

   // Query Parameters
   static final String DIRECTION = "direction";
   static final String OLDER = "older";
   static final String NEWER = "newer";
   static final String START = "start";
   static final String LIMIT = "limit";

   // Path variables
   private static final String CALL_ACTION = "call-action";
   private static final String MMS = "mms";
   private static final String PLAN = "plan";
   private static final String PAYMENT = "payment";
   private static final String PAYMENT_METHOD = "paymentMethod";
   private static final String KEY = "key";
   private static final String USER = "user";
   private static final String PERSONA = "persona";
   private static final String VALIDATE = "validate";
   private static final String REQUEST = "request";
   private static final String COMPLETE = "complete";
   private static final String CREATE = "create";
   private static final String UPGRADE = "upgrade";
   private static final String PURCHASE = "purchase";
   private static final String SLOT = "slot";
   private static final String CONTACT = "contact";
   private static final String CONVERSATION = "conversation";
   private static final String GREETING = "greeting";
   private static final String GROUPS = "groups";

   // Paths
   private static final String SUPPORTED_COUNTRIES_PATH = "countries/supported";
   private static final String VALIDATE_REQUEST_PATH = "validate/request";
   /**
    * CREATE_USER maps to validate/complete, the second step under the same validate prefix as
    * VALIDATE_USER's validate/request, not to a user path.
    */
   private static final String CREATE_USER_PATH = "validate/complete";
   /**
    * FETCH_PERSONA_PATH and UPDATE_PERSONA_PATH hold the same text, so only getCallMethod tells
    * the two calls apart: GET for FETCH_PERSONA and POST for UPDATE_PERSONA.
    */
   private static final String FETCH_PERSONA_PATH = "persona/personaId";
   private static final String FETCH_PERSONAS_PATH = "user/userId/persona";
   private static final String CREATE_PERSONA_PATH = "persona";
   private static final String UPDATE_PERSONA_PATH = "persona/personaId";
   private static final String UPDATE_USER_PATH = "user/userId";
   private static final String PURCHASE_VALIDATE_PATH = "purchase/validate";
   private static final String PURCHASE_UPGRADE_PATH = "purchase/upgrade";
   private static final String GET_CONTACT_PATH = "persona/personaId/contact/contactId";
   private static final String GET_GLOBAL_FEED_PATH = "user/userId/conversation";
   private static final String GET_PERSONA_FEED_PATH = "persona/personaId/conversation";
   /**
    * GET_CONTACT_FEED_PATH, DELETE_COMMUNICATION_PATH and ADD_COMMUNICATION_PATH are the same
    * string. getUrlPath returns ADD_COMMUNICATION_PATH for both communication calls, and the
    * method (GET, DELETE or POST) picks the action.
    */
   private static final String GET_CONTACT_FEED_PATH = "persona/personaId/contact/contactId/conversation";
   private static final String CREATE_CONTACT_GROUP_PATH = "persona/personaId/contact/groups";
   /**
    * Used only for DELETE_CONTACT_GROUP, which is sent as DELETE. CREATE_CONTACT_GROUP posts to
    * the longer contact/groups path instead.
    */
   private static final String UPDATE_CONTACT_GROUP_PATH = "persona/personaId/contact";
   private static final String DELETE_COMMUNICATION_PATH = "persona/personaId/contact/contactId/conversation";
   private static final String COUNTRY_LOOKUP_PATH = "location/country/ip-address";
   private static final String MIN_VERSION_PATH = "version/minimum/supported";
   /**
    * Ends with an empty searchval=, so whatever text is appended to this path becomes the search
    * value. Limit and searchby are fixed in the template at 5 and areacode.
    */
   private static final String GET_NUMBERS_PATH = "purchase/available-phone-numbers?limit=5&searchby=areacode&searchval=";
   private static final String GET_SKUS_PATH = "user/userId/available-products";
   /**
    * Same resource as RESYNC_USER_PATH but with overrideResynch=true in the query.
    * CHECK_RESYNC_USER is sent as GET and RESYNC_USER as POST.
    */
   private static final String CHECK_RESYNC_USER_PATH = "user/userId/resynch?overrideResynch=true";
   private static final String RESYNC_USER_PATH = "user/userId/resynch";
   private static final String CALL_ACTION_PATH = "call-action/parkedCallId";
   /**
    * The two light variants reuse the full persona paths with outputSelector=personas added to the
    * query, and both go out with the default GET.
    */
   private static final String FETCH_PERSONAS_LIGHT_PATH = "user/userId/persona?outputSelector=personas";
   private static final String FETCH_PERSONA_LIGHT_PATH = "persona/personaId?outputSelector=personas";
   private static final String ADD_COMMUNICATION_PATH = "persona/personaId/contact/contactId/conversation";
   /**
    * The three greeting paths are identical. getUrlPath returns CREATE_GREETING_PATH for all three
    * calls, and getCallMethod splits them: DELETE for DELETE_GREETING, POST for the create and
    * upload calls.
    */
   private static final String CREATE_GREETING_PATH = "persona/personaId/greeting/slot/slotId";
   private static final String UPLOAD_GREETING_PATH = "persona/personaId/greeting/slot/slotId";
   private static final String DELETE_GREETING_PATH = "persona/personaId/greeting/slot/slotId";
   /**
    * Shared by SEND_MMS, which is sent as POST, and GET_MMS, which falls to the default GET.
    */
   private static final String MMS_PATH = "mms/commId";
   /**
    * The systemId query value is fixed in the template rather than supplied per call.
    */
   private static final String GET_PLANS_PATH = "plan?systemId=flyp";
   private static final String GET_PLAN_DETAILS_PATH = "plan/planId";
   private static final String CREATE_STRIPE_PURCHASE_PATH = "payment/create";
   private static final String RETRIEVE_STRIPE_PAYMENT_METHODS_PATH = "user/userId/paymentMethod";
   private static final String RETRIEVE_STRIPE_PAYMENT_KEY_PATH = "payment/key";
   private static final String UPDATE_STRIPE_PAYMENT_METHOD_PATH = "payment/paymentMethodId";

   /**
    * Returns the path template with its placeholder segments still in place; for example,
    * GET_CONTACT gives persona/personaId/contact/contactId. A null call throws
    * NullPointerException from the enum switch.
    */
   public static String getUrlPath(Call call)
   {
      switch (call)
      {
         case MIN_VERSION:
            return MIN_VERSION_PATH;

         case GET_COUNTRY:
            return COUNTRY_LOOKUP_PATH;

         case GET_SUPPORTED_COUNTRIES:
            return SUPPORTED_COUNTRIES_PATH;

         case FETCH_PERSONAS:
            return FETCH_PERSONAS_PATH;

         case FETCH_PERSONA:
            return FETCH_PERSONA_PATH;

         case VALIDATE_USER:
            return VALIDATE_REQUEST_PATH;

         case CREATE_USER:
            return CREATE_USER_PATH;

         case GET_NUMBERS:
            return GET_NUMBERS_PATH;

         case CREATE_PERSONA:
            return CREATE_PERSONA_PATH;

         case UPDATE_PERSONA:
            return UPDATE_PERSONA_PATH;

         case UPDATE_USER:
            return UPDATE_USER_PATH;

         case GET_SKUS:
            return GET_SKUS_PATH;

         case CHECK_RESYNC_USER:
            return CHECK_RESYNC_USER_PATH;

         case RESYNC_USER:
            return RESYNC_USER_PATH;

         case GET_GLOBAL_FEED:
            return GET_GLOBAL_FEED_PATH;

         case GET_CONTACT_FEED:
            return GET_CONTACT_FEED_PATH;

         case GET_PERSONA_FEED:
            return GET_PERSONA_FEED_PATH;

         case GET_CONTACT:
            return GET_CONTACT_PATH;

         case CREATE_CONTACT_GROUP:
            return CREATE_CONTACT_GROUP_PATH;

         case DELETE_CONTACT_GROUP:
            return UPDATE_CONTACT_GROUP_PATH;

         case PURCHASE_VALIDATE:
            return PURCHASE_VALIDATE_PATH;

         case PURCHASE_UPGRADE:
            return PURCHASE_UPGRADE_PATH;

         case DELETE_COMMUNICATION:
         // DELETE_COMMUNICATION falls through, so both communication calls share the one path.
         case ADD_COMMUNICATION:
            return ADD_COMMUNICATION_PATH;

         case FETCH_PERSONAS_LIGHT:
            return FETCH_PERSONAS_LIGHT_PATH;

         case FETCH_PERSONA_LIGHT:
            return FETCH_PERSONA_LIGHT_PATH;

         case CALL_ACTION:
            return CALL_ACTION_PATH;

         case DELETE_GREETING:
         case UPLOAD_GREETING:
         case CREATE_GREETING:
            return CREATE_GREETING_PATH;

         case CREATE_STRIPE_PURCHASE:
            return CREATE_STRIPE_PURCHASE_PATH;

         case RETRIEVE_STRIPE_PAYMENT_METHODS:
            return RETRIEVE_STRIPE_PAYMENT_METHODS_PATH;

         case RETRIEVE_STRIPE_PAYMENT_KEY:
            return RETRIEVE_STRIPE_PAYMENT_KEY_PATH;

         case UPDATE_STRIPE_PAYMENT_METHOD:
            return UPDATE_STRIPE_PAYMENT_METHOD_PATH;

         case GET_PLANS:
            return GET_PLANS_PATH;

         case GET_PLAN_DETAILS:
            return GET_PLAN_DETAILS_PATH;

         case SEND_MMS:
         case GET_MMS:
            return MMS_PATH;

         // Reached by any Call without a case above; it yields an empty path rather than an
         // exception.
         default:
            return "";
      }
   }

   /**
    * Chooses the Volley Method constant. The three delete calls get DELETE, the listed create,
    * update and upload calls get POST, and every other call, including any Call with no case here,
    * gets GET.
    */
   public static int getCallMethod(Call call)
   {
      switch (call)
      {
         case DELETE_GREETING:
         case DELETE_COMMUNICATION:
         case DELETE_CONTACT_GROUP:
            return Method.DELETE;

         case CREATE_PERSONA:
         case VALIDATE_USER:
         case CREATE_USER:
         case PURCHASE_VALIDATE:
         case ADD_COMMUNICATION:
         case RESYNC_USER:
         case CREATE_STRIPE_PURCHASE:
         case CALL_ACTION:
         case CREATE_GREETING:
         case UPLOAD_GREETING:
         case CREATE_CONTACT_GROUP:
         case SEND_MMS:
         // Updates are sent as POST, not PUT. UPDATE_PERSONA shares its path with FETCH_PERSONA,
         // so this case alone separates the two.
         case UPDATE_PERSONA:
         case PURCHASE_UPGRADE:
         case UPDATE_USER:
         case UPDATE_STRIPE_PAYMENT_METHOD:
            return Method.POST;

         default:
            return Method.GET;
      }
   }
}
