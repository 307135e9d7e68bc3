/*
 * Builds each HTTP call the app makes to its API and adds it to one shared Volley queue. A lazily
 * created singleton holds the queue, the Client given to every request object, and helpers for
 * JSON, dates and phone numbers. Each public method joins the API base to the path Endpoints gives
 * for its Call, replaces placeholder words such as userId or personaId, may build a JSON body, and
 * passes the result to one of five private request methods. Those wrap the listener in a handler
 * tied to the Call and queue the request. Results arrive only through the listener,
 * asynchronously.
 */
package flyp.android.volley.backend;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.stripe.android.model.Token;

import flyp.android.FlypApp;
import flyp.android.config.Constants;
import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.BillingInfo;
import flyp.android.pojo.purchase.PaymentMethod;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.OkHttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyBackend
{
    private static final String TAG = "VolleyBackend";
    /**
     * Single shared instance, built by the first getInstance call and reused by every later call.
     */
    private static VolleyBackend instance;
    /**
     * One queue for the whole app, backed by an OkHttpStack; each public method ends by adding a
     * request to it.
     */
    private RequestQueue requestQueue;
    /**
     * Handed to every request object built below, and its user id fills the userId placeholder in
     * user-scoped paths.
     */
    private Client client;
    private Gson gson;
    private DateTimeUtil dateTimeUtil;
    private MDNUtil mdnUtil;
    private Log log;

    /**
     * Private so getInstance is the only way in; the application context from FlypApp must already
     * be available on the first call.
     */
    private VolleyBackend()
    {
    	requestQueue = Volley.newRequestQueue(FlypApp.getAppContext(), new OkHttpStack());
    	client = Client.getInstance();
    	gson = new Gson();
    	dateTimeUtil = DateTimeUtil.getInstance();
        mdnUtil = MDNUtil.getInstance();
        log = Log.getInstance();
    }
    
    public static VolleyBackend getInstance()
    {
        // The first caller builds the queue and helpers; later callers get the same object back.
        if ( instance == null ) instance = new VolleyBackend();
        return instance;
    }

    /**
     * For calls whose path needs no substitution and no body: the HTTP method comes from Endpoints
     * for the call, and Volley's default retry policy applies.
     */
    public void request( Call call, StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( call );
        requestString( call, url, listener );
    }

    public void fetchPersonas( StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.FETCH_PERSONAS );
        // String.replace swaps every occurrence of the literal word userId anywhere in the URL;
        // the client's user id must be set, because a null replacement makes replace throw
        // NullPointerException.
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.FETCH_PERSONAS, url, listener );
    }

    public void fetchPersonasLight( StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.FETCH_PERSONAS_LIGHT );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.FETCH_PERSONAS_LIGHT, url, listener );
    }

    public void fetchPersona( String personaId, StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.FETCH_PERSONA );
        // The persona id is inserted exactly as given, with no URL encoding.
        url = url.replace( "personaId", personaId );
        requestString( Call.FETCH_PERSONA, url, listener );
    }

    public void fetchPersonaLight( String personaId, StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.FETCH_PERSONA_LIGHT );
        url = url.replace( "personaId", personaId );
        requestString( Call.FETCH_PERSONA_LIGHT, url, listener );
    }

    public void validateUser( StringHandler.StringListener listener,
                              String phoneNumber, String ipCountryCode, String numberCountryCode )
    {
        Map< String, String > params = new HashMap<>();
        params.put( "platform", "android" );
        params.put( "phoneNumber", phoneNumber );
        params.put( "ipCountryCode", ipCountryCode );
        params.put( "numberCountryCode", numberCountryCode );
        // The map becomes a flat JSON object of string values; retry false gives this request the
        // zero-timeout retry policy set in requestString.
        JSONObject request = new JSONObject( params );

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.VALIDATE_USER );
        requestString( Call.VALIDATE_USER, url, listener, request, false );
    }
    
    public void createUser( StringHandler.StringListener listener,
                            String validationCode, String validationToken,
                            String phoneNumber, String ipCountryCode, String numberCountryCode, String deviceToken )
    {
    	// Carries the same platform, phone and country fields as validateUser, plus the validation
    	// code, validation token and device token.
    	Map< String, String > params = new HashMap<>();
        params.put( "platform", "android" );
        params.put( "validationCode", validationCode );
        params.put( "validationToken", validationToken );
        params.put( "phoneNumber", phoneNumber );
        params.put( "ipCountryCode", ipCountryCode );
        params.put( "numberCountryCode", numberCountryCode );
        params.put( "deviceToken", deviceToken );
        JSONObject request = new JSONObject( params );

    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_USER );
        requestString( Call.CREATE_USER, url, listener, request, false );
    }

    public void getNumbers( String query, StringHandler.StringListener listener )
    {
        // The query is appended right after the path with nothing added, so the caller supplies
        // any separator and encoding.
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_NUMBERS ) + query;
        requestString( Call.GET_NUMBERS, url, listener );
    }
    
    public void createPersona( String name, String number, String planId, StringHandler.StringListener listener )
    {
    	Map< String, String > params = new HashMap<>();
    	params.put( "name", name );
    	// service and subscriptionId are fixed values; only the name, the number and the client's
    	// number country code change between calls.
    	params.put( "service", "premium" );
        params.put( "subscriptionId", "free" );
    	params.put( "numberCountryCode", client.getNumberCountryCode() );
    	params.put( "phoneNumber", number );
        // planId is sent only in the solo build and only when one is given; otherwise the key is
        // absent from the body.
        if ( Build.isSolo() && planId != null )
            params.put( "planId", planId );

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_PERSONA );
        JSONObject request = new JSONObject( params );
        requestString( Call.CREATE_PERSONA, url, listener, request, false );
    }
    
    public void submitEmail( String emailAddr, boolean receiveEmail, StringHandler.StringListener listener )
    {
    	Map< String, String > params = new HashMap<>();
    	params.put( "email", emailAddr );
    	// receiveEmail is sent as the string "true" or "false", not as a JSON boolean.
    	params.put( "receiveEmail", String.valueOf( receiveEmail ) );
        JSONObject request = new JSONObject( params );

    	// submitEmail and submitFCM both use the UPDATE_USER endpoint; each body carries only its
    	// own field.
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.UPDATE_USER );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.UPDATE_USER, url, listener, request, false );
    }
    
    public void submitFCM( String fcmToken, StringHandler.StringListener listener )
    {
    	Map< String, String > params = new HashMap<>();
    	params.put( "deviceToken", fcmToken );
        JSONObject request = new JSONObject( params );

    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.UPDATE_USER );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.UPDATE_USER, url, listener, request, false );
    }

    public void getSkus( StringHandler.StringListener listener )
    {
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_SKUS );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.GET_SKUS, url, listener );
    }
    
    public void checkResyncUser( StringHandler.StringListener listener )
    {
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CHECK_RESYNC_USER );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.CHECK_RESYNC_USER, url, listener );
    }
    
    public void resyncUser( StringHandler.StringListener listener )
    {
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.RESYNC_USER );
        url = url.replace( "userId", client.getUserId() );
        // Uses the five-argument form with a null body so this call gets the zero-timeout retry
        // policy instead of Volley's default.
        requestString( Call.RESYNC_USER, url, listener, null, false );
    }
    
    public void getGlobalFeed( StringHandler.StringListener listener, long time, boolean newer, int limit )
    {
    	String direction = newer ? "newer" : "older";
    	
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_GLOBAL_FEED );
    	// The query string is added before the placeholder is replaced; its words do not contain
    	// userId, so the replace changes only the path.
    	url = generateFeedExtras( url, time, direction, limit );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.GET_GLOBAL_FEED, url, listener );
    }
    
    public void getPersonaFeed( StringHandler.StringListener listener, String personaId, long time, boolean newer, int limit )
    {
    	String direction = newer ? "newer" : "older";
    	
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_PERSONA_FEED );
    	url = generateFeedExtras( url, time, direction, limit );
        url = url.replace( "personaId", personaId );
        requestString( Call.GET_PERSONA_FEED, url, listener );
    }

    public void getContactFeed( StringHandler.StringListener listener,
                                String personaId, String contactId, long time, boolean newer, int limit )
    {
    	String direction = newer ? "newer" : "older";

    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_CONTACT_FEED );
    	url = generateFeedExtras( url, time, direction, limit );
        url = url.replace( "personaId", personaId );
        url = url.replace( "contactId", contactId );
        requestString( Call.GET_CONTACT_FEED, url, listener );
    }
    
    // Start, direction, limit
    private String generateFeedExtras( String url, long time, String direction, int limit )
    {
    	if ( time > 0 )
    	{
    		url += "?start=" + time +
    			   "&direction=" + direction +
    			   "&limit=" + limit;
    	}
    	return url;
    }
    
    public void getContact( StringHandler.StringListener listener, String personaId, String contactId )
    {
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_CONTACT );
    	url = url.replace( "personaId", personaId );
    	url = url.replace( "contactId", contactId );
        requestString( Call.GET_CONTACT, url, listener );
    }

    // Sends the given contacts as a single group
    public void createContactGroup( JsonArrayHandler.JsonArrayListener listener, String personaId,
                                    String numberCountryCode, List< Contact > group )
    {
        JSONArray contactsArray = new JSONArray();

        // Each Contact becomes one JSON object, and its number is converted to E.164 form using
        // the given country code.
        for ( Contact contact : group )
        {
            JSONObject contactObj = new JSONObject();

            try
            {
                contactObj.put( "id", contact.getId() );
                contactObj.put( "name", contact.getName() );
                String contactNumber = mdnUtil.toE164( numberCountryCode, contact.getNumber() );
                contactObj.put( "phoneNumber", contactNumber );
                contactObj.put( "groupId", contact.getGroupId() );
                contactObj.put( "phoneType", contact.getPhoneType() );
                // blocked and visible are sent as the strings "true" or "false".
                contactObj.put( "blocked", String.valueOf( contact.isBlocked() ) );
                contactObj.put( "visible", String.valueOf( contact.isVisible() ) );
            }
            catch ( JSONException e )
            {
                // A failing put is only printed; the partly filled object is still appended and
                // the group is still sent.
                e.printStackTrace();
            }

            contactsArray.put( contactObj );
        }

        // Wrapped in an outer array so the body has the same array-of-groups shape importContacts
        // sends, here with a single group.
        JSONArray request = new JSONArray();
        request.put( contactsArray );

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_CONTACT_GROUP );
        url = url.replace( "personaId", personaId );

        requestArray( Call.CREATE_CONTACT_GROUP, url, request, listener);
    }
    
    // Create contact group from native contacts
    public void importContacts( JsonArrayHandler.JsonArrayListener listener, String personaId,
                                String numberCountryCode, List< List< NativeContact > > contactGroups )
    {
    	JSONArray request = new JSONArray();

    	// Each inner list becomes one group array in the request, in the same order as the input.
    	for ( List< NativeContact > contactsGroup : contactGroups )
    	{
    		JSONArray contactArray = new JSONArray();
            boolean pushedPrimary = false;

            for ( int i = 0, size = contactsGroup.size(); i < size; ++i )
    		{
    			NativeContact contact = contactsGroup.get( i );
    			String number = contact.getNumber().trim();
    			// Numbers that fail validation for the country code are skipped and never reach
    			// the request.
    			if ( mdnUtil.isValidNumber( numberCountryCode, number ) )
    			{
                    Map< String, String > params = new HashMap<>();
                    params.put( "name", contact.getName() );

                    String i164Number = mdnUtil.toE164( numberCountryCode, number );
                    params.put( "phoneNumber", i164Number );
                    params.put( "phoneType", contact.getType() );

                    // pushedPrimary starts false for each group, so this reduces to "no primary
                    // yet in this group". The first valid number becomes primary and visible, and
                    // all later ones are false. Example: [invalid, A, B] marks A true and B false.
                    boolean isPrimary = i == 0 || (i > 0 && !pushedPrimary);
                    String isPrimaryString = String.valueOf( isPrimary );
                    if ( isPrimary ) pushedPrimary = true;
                    params.put( "visible", isPrimaryString );
                    params.put( "isPrimary", isPrimaryString );

                    JSONObject contactObj = new JSONObject( params );
                    contactArray.put( contactObj );
    			}
    		}

           // Added even when empty (empty list or no valid numbers), so the request holds one
           // entry per input group.
           request.put( contactArray );
    	}

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_CONTACT_GROUP );
        url = url.replace( "personaId", personaId );
        
        requestArray( Call.CREATE_CONTACT_GROUP, url, request, listener );
    }
    
    public void deleteContacts( StringHandler.StringListener listener, String personaId,
    		                    String groupId, List< String > contactIds, String makeVisible )
    {
    	JSONArray contactIdsArray = new JSONArray();    	
    	// Ids keep list order; an empty list sends an empty contactIds array.
    	for ( String id : contactIds ) contactIdsArray.put( id );
    	
    	JSONObject request = new JSONObject();
    	try
    	{
    		request.put( "groupId", groupId );
			request.put( "contactIds", contactIdsArray );
			// makeVisible is passed through as the caller's string, not converted to a boolean.
			request.put( "makeVisible", makeVisible );
		}
    	catch (JSONException e)
    	{
			e.printStackTrace();
		}

    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.DELETE_CONTACT_GROUP );
        url = url.replace( "personaId", personaId );
        requestString( Call.DELETE_CONTACT_GROUP, url, listener, request, false );
    }
    
    public void purchase( Call call, StringHandler.StringListener listener, String alias, String number,
    					  String resultMsg, int resultResponse, String sku, String devPayload,
    		              String subscriptionToken, int purchaseState,
    					  long purchaseTime, String password, String numberCountryCode )
    {
    	JSONObject purchaseRequest = new JSONObject();

    	// The store receipt is a nested object; packageName and purchaseType are fixed, and the
    	// rest comes from the arguments.
    	JSONObject receipt = new JSONObject();
    	try
    	{
    		receipt.put( "resultMsg", resultMsg );
    		receipt.put( "resultResponse", resultResponse );
    		receipt.put( "sku", sku );
    		receipt.put( "devPayload", devPayload );
    		receipt.put( "subscriptionId", subscriptionToken );
    		receipt.put( "purchaseState", purchaseState );
    		receipt.put( "purchaseTime", purchaseTime );
    		receipt.put( "packageName", "flyp.android" );
    		receipt.put( "purchaseType", "subscription" );
    	
    		purchaseRequest.put( "password", password );
    		// name is added only for a non-null alias; the other top-level fields are always put.
    		if ( alias != null ) purchaseRequest.put( "name", alias );
    		purchaseRequest.put( "phoneNumber", number );
    		purchaseRequest.put( "platform", "android" );
    		purchaseRequest.put( "receipt", receipt );
            purchaseRequest.put( "numberCountryCode", numberCountryCode );
    	}
    	catch ( JSONException e )
    	{
			e.printStackTrace();
		}

        // The path comes from the caller's Call, so the same body can go to whichever purchase
        // endpoint the caller picks.
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( call );
        requestString( call, url, listener, purchaseRequest, false );
    }
    
    public void addCommunication( StringHandler.StringListener listener, String personaId, String contactId,
    		                      String to, String from, String message )
    {
    	JSONObject addComm = new JSONObject();
   	 
    	try
   	    {
    		addComm.put( "to", to );
   		    addComm.put( "from", from );
   		    addComm.put( "type", "outbound text" );
   		    addComm.put( "content", message );
   	        // length is message.length(), the count of UTF-16 chars, so "hi" gives 2; a null
   	        // message throws NullPointerException, which the JSONException catch does not handle.
   	        addComm.put( "length", message.length() );
   	        // created_at is the client's own timestamp, taken from DateTimeUtil when the body is
   	        // built.
   	        addComm.put( "created_at", dateTimeUtil.getCommDateTime() );
   	    }
   	    catch (JSONException e)
   	    {
   		    e.printStackTrace();
   	    }

    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.ADD_COMMUNICATION );
        url = url.replace( "personaId", personaId );
        url = url.replace( "contactId", contactId );
        requestString( Call.ADD_COMMUNICATION, url, listener, addComm, false );
    }

    public void deleteCommunication( StringHandler.StringListener listener, String personaId, String contactId )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.DELETE_COMMUNICATION );
        url = url.replace( "personaId", personaId );
        url = url.replace( "contactId", contactId );
        requestString( Call.DELETE_COMMUNICATION, url, listener );
    }

    public void createGreeting( JsonObjectHandler.JsonObjectListener listener,
                                String personaId, String slotId, Greeting greeting )
    {
        JSONObject request = null;
        try
        {
            // The Greeting is serialized with Gson and parsed into org.json; if parsing fails,
            // request stays null and the call is still queued with a null body.
            request = new JSONObject( gson.toJson( greeting ) );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_GREETING );
        url = url.replace( "personaId", personaId );
        url = url.replace( "slotId", slotId );

        // Goes through requestObject, so the listener receives a parsed JSONObject rather than a
        // string.
        requestObject( Call.CREATE_GREETING, url, listener, request );
    }
    
    public void updatePersona( StringHandler.StringListener listener, Persona persona )
    {
    	JSONObject personaReq = new JSONObject();
   	 
    	try
   	    {
    		personaReq.put( "name", persona.getName() );
    		personaReq.put( "type", persona.getName() );
    		personaReq.put( "status", persona.getStatus() );
    		
    		JSONObject outputSelector = new JSONObject();
    		// outputSelector asks for contacts to be included in the reply.
    		outputSelector.put( "contacts", true );
    		
    		personaReq.put( "outputSelector", outputSelector );

    		String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.UPDATE_PERSONA );
    		url = url.replace( "personaId", persona.getId() );
    		// Queued inside the try: if any put throws, nothing is queued and the listener never
    		// hears back, unlike the methods that send a partial body.
    		requestString( Call.UPDATE_PERSONA, url, listener, personaReq, false );
   	    }
   	    catch ( JSONException e )
   	    {
   		    e.printStackTrace();
   	    }
    }

    public void callAction( StringHandler.StringListener listener, Greeting greeting, String switchIp, String parkedCallId )
    {
    	JSONObject request = new JSONObject();
    	
        try
        {
    		JSONObject action = new JSONObject();
    		action.put( "type", "greeting" );
    		// The greeting travels nested under data, tagged with type greeting.
    		action.put( "data", new JSONObject( gson.toJson( greeting ) ) );

            request.put( "action", action );
            request.put( "switchIP", switchIp );
        
            String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CALL_ACTION );
            // parkedCallId is the only placeholder in this path; switchIP goes in the body.
            url = url.replace( "parkedCallId", parkedCallId );
            requestString( Call.CALL_ACTION, url, listener, request, false );
        }
        catch ( JSONException e )
        {
			e.printStackTrace();
		}
    }

    public void deleteGreeting( StringHandler.StringListener listener, String personaId )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.DELETE_GREETING );
        url = url.replace( "personaId", personaId );
        // The slot is fixed to 0, as in uploadGreeting, while createGreeting takes slotId from the
        // caller.
        url = url.replace( "slotId", "0" );
        requestString( Call.DELETE_GREETING, url, listener );
    }

    public void uploadGreeting( StringHandler.StringListener listener, String personaId, Greeting greeting, File file )
    {
    	String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.UPLOAD_GREETING );
        url = url.replace( "personaId", personaId );
        url = url.replace( "slotId", "0" );
        // Sent as multipart with both greeting and file; 10 is the timeout argument for
        // MultipartRequest, while the MMS calls pass 20.
        requestMultipart( Call.UPLOAD_GREETING, url, listener, greeting, 10, file );
    }

    public void createCommunicationMMS(StringHandler.StringListener listener, String personaId, String contactId,
                                       String to, String from )
    {
        JSONObject request = new JSONObject();

        try
        {
            request.put( "to", to );
            request.put( "from", from );
            request.put( "type", "outbound mms" );
            // Same endpoint as addCommunication, but the MMS record has no content or length
            // field.
            request.put( "created_at", dateTimeUtil.getCommDateTime() );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.ADD_COMMUNICATION );
        url = url.replace( "personaId", personaId );
        url = url.replace( "contactId", contactId );
        requestString( Call.ADD_COMMUNICATION, url, listener, request, false );
    }

    public void sendMMS( StringHandler.StringListener listener, String commId, File file )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.SEND_MMS );
        url = url.replace( "commId", commId );
        // Multipart with the file and no greeting.
        requestMultipart( Call.SEND_MMS, url, listener, null, 20, file );
    }

    public void getMMS( StringHandler.StringListener listener, String commId )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_MMS );
        url = url.replace( "commId", commId );
        // Uses the multipart path with neither greeting nor file, so the response still arrives as
        // a string through StringHandler.
        requestMultipart( Call.GET_MMS, url, listener, null, 20, null );
    }

    public void getSystemPlanDetails( String planId, StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.GET_PLAN_DETAILS );
        url = url.replace( "planId", planId );
        requestString( Call.GET_PLAN_DETAILS, url, listener );
    }

    public void getSystemPlans( StringHandler.StringListener listener )
    {
        // Delegates to request because the plans path needs no substitution.
        request( Call.GET_PLANS, listener );
    }

    public void createStripePurchase( String personaId, Token token, BillingInfo info,
                                      StringHandler.StringListener listener )
    {
        // Token variant: sends the token id as stripeToken plus alias and createCustomer, which
        // the payment-method variant leaves out.
        JSONObject request = new JSONObject();

        try
        {
            request.put( "personaId", personaId );
            request.put( "alias", info.getAlias() );
            request.put( "stripeToken", token.getId() );
            request.put( "firstName", info.getFirstName() );
            request.put( "lastName", info.getLastName() );
            request.put( "street", info.getStreet() );
            request.put( "city", info.getCity() );
            request.put( "state", info.getState() );
            request.put( "country", info.getCountry() );
            request.put( "createCustomer", info.getCreateCustomer() );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_STRIPE_PURCHASE );
        requestString( Call.CREATE_STRIPE_PURCHASE, url, listener, request, false );
    }

    public void createStripePurchase( String personaId, String paymentMethodId, BillingInfo info,
                                      StringHandler.StringListener listener )
    {
        // Saved-method variant: names an existing payment method by id; no alias, token or
        // createCustomer is sent.
        JSONObject request = new JSONObject();

        try
        {
            request.put( "personaId", personaId );
            request.put( "paymentMethodId", paymentMethodId );
            request.put( "firstName", info.getFirstName() );
            request.put( "lastName", info.getLastName() );
            request.put( "street", info.getStreet() );
            request.put( "city", info.getCity() );
            request.put( "state", info.getState() );
            request.put( "country", info.getCountry() );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.CREATE_STRIPE_PURCHASE );
        requestString( Call.CREATE_STRIPE_PURCHASE, url, listener, request, false );
    }

    public void retrievePaymentMethods( StringHandler.StringListener listener )
    {
        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.RETRIEVE_STRIPE_PAYMENT_METHODS );
        url = url.replace( "userId", client.getUserId() );
        requestString( Call.RETRIEVE_STRIPE_PAYMENT_METHODS, url, listener );
    }

    public void updatePaymentMethod( PaymentMethod paymentMethod, StringHandler.StringListener listener )
    {
        JSONObject request = new JSONObject();

        try
        {
            // Only address fields go in the body; the payment method id goes into the path.
            request.put( "street", paymentMethod.getStreet() );
            request.put( "city", paymentMethod.getCity() );
            request.put( "state", paymentMethod.getState() );
            request.put( "country", paymentMethod.getCountry() );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        String url = Constants.apiBase("https://prod.api.example/api/v0/") + Endpoints.getUrlPath( Call.UPDATE_STRIPE_PAYMENT_METHOD );
        url = url.replace( "paymentMethodId", paymentMethod.getId() );
        requestString( Call.UPDATE_STRIPE_PAYMENT_METHOD, url, listener, request, false );
    }

    public void downloadImage( String url, BitmapHandler listener )
    {
        // The URL is used exactly as given, without the API base; the reply reaches the listener
        // through BitmapHandler.
        ImageRequest imageRequest = new ImageRequest( url, listener, client );
        requestQueue.add( imageRequest );
    }

    // MULTIPART
    private void requestMultipart( Call call, String url, StringHandler.StringListener listener,
                                   Greeting greeting, int timeout, File file )
    {
        // Endpoints sets the HTTP method; greeting, timeout and file go straight to
        // MultipartRequest, and the caller may pass null for greeting or file.
        Request< String > multipart = new MultipartRequest(
                Endpoints.getCallMethod( call ), url, new StringHandler( call, listener ), client, greeting, timeout, file );
        // Replaces the default policy with a zero initial timeout, keeping Volley's default retry
        // count and backoff multiplier.
        multipart.setRetryPolicy(
                new DefaultRetryPolicy( 0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        requestQueue.add( multipart );
    }

    // STRING REQUESTS
    private void requestString( Call call, String url, StringHandler.StringListener listener )
    {
        // This form sends no body and leaves Volley's default retry policy in place.
        log.d( TAG, "url: " + url );
        requestQueue.add( new StringRequest(
                Endpoints.getCallMethod( call ), url, new StringHandler( call, listener ), client ) );
    }

    private void requestString( Call call, String url, StringHandler.StringListener listener,
                                JSONObject request, boolean retry )
    {
        // The request body is not logged as it may carry passwords or payment tokens
        log.d( TAG, "url: " + url + " retry: " + retry );

        Request< String > stringRequest = new StringRequest(
                Endpoints.getCallMethod( call ), url, new StringHandler( call, listener ), client, request );
        // Every caller in this class passes false, so each string request with a body, including
        // resyncUser's null one, gets the zero-timeout policy.
        if ( !retry )
        {
            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy( 0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        }

        requestQueue.add( stringRequest );
    }

    // OBJECT REQUESTS
    private void requestObject( Call call, String url, JsonObjectHandler.JsonObjectListener listener,
                                JSONObject request )
    {
        log.d( TAG, "url: " + url + " request: " + request );

        // No method from Endpoints is passed here, unlike the other request helpers.
        Request< JSONObject > jsonObjectRequest = new JsonObjectRequest(
                url, request, new JsonObjectHandler( call, listener ), client );
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy( 0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

        requestQueue.add( jsonObjectRequest );
    }

    // ARRAY REQUESTS
    private void requestArray( Call call, String url, JSONArray request, JsonArrayHandler.JsonArrayListener listener )
    {
        // No retry policy is set here, so array requests use Volley's default.
        log.d( TAG, "url: " + url + " request: " + request );

        // Endpoints sets the HTTP method, and JsonArrayHandler passes the reply to the listener as
        // a JSONArray.
        requestQueue.add( new JsonArrayRequest(
                Endpoints.getCallMethod( call ), url, request, new JsonArrayHandler( call, listener ), client ) );
    }
}
