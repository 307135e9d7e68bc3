/*
 * Holds the action strings used for calls, SMS and handset events, and checks whether a string
 * belongs to each group. Static blocks fill the three sets when the class loads. The isValid
 * methods then test exact, case-sensitive membership. ACCEPT, DROP and ERROR appear in both the
 * call and SMS sets, while HOLD and AUTO_REPSONSE are SMS-only.
 */
package flyp.android.config;

import java.util.HashSet;
import java.util.Set;

public class Actions
{
	//Call actions:
	public static final String ACCEPT = "accept";
	public static final String DROP = "drop";
	public static final String CONFERENCE = "conf";
	public static final String VOICE_MAIL = "voice mail";
	public static final String PROMPT_USER = "prompt user";
		
	//SMS actions:
	public static final String AUTO_REPSONSE = "auto response";
	public static final String HOLD = "hold";
	
	//Misc:
	public static final String ERROR = "error";

	//Call actions:
	static Set<String> callActions = new HashSet<String>();
	
	//SMS actions:
	static Set<String> smsActions = new HashSet<String>();
	
	/**
	 * This runs at class load, before any isValid method can be called, so the queries always see
	 * the complete sets.
	 */
	static 
	{
		//Call actions:
		callActions.add( ACCEPT );
		callActions.add( CONFERENCE );
		callActions.add( DROP );
		callActions.add( VOICE_MAIL );		
		callActions.add( PROMPT_USER );
		callActions.add( ERROR );
		
		//SMS actions:
		smsActions.add( ACCEPT );
		smsActions.add( DROP );
		smsActions.add( HOLD );
		smsActions.add( AUTO_REPSONSE );
		smsActions.add( ERROR );
	}
	
	//Handset only ones
	public static final String HS_PRECALL = "precall";
	public static final String HS_NEW_CONTACT = "new contact";
	public static final String HS_TEXT_MESSAGE = "txt message";
	/**
	 * This string differs from VOICE_MAIL's, so a handset voice mail notice and a call voice mail
	 * action never match each other's checks.
	 */
	public static final String HS_VOICE_MAIL = "voice mail notice";
	public static final String HS_TEMP_CONTACT = "temp contact";
	
	/**
	 * The field is initialized in textual order before the static block below, which needs it to
	 * be non-null.
	 */
	static Set<String> handsetActions = new HashSet<String>();
	
	static
	{
	 handsetActions.add( HS_PRECALL);
	 handsetActions.add( HS_NEW_CONTACT);
	 handsetActions.add( HS_TEXT_MESSAGE );
	 handsetActions.add( HS_VOICE_MAIL); 
	 handsetActions.add( HS_TEMP_CONTACT);
	 
	}
	
	public static boolean isValidCallAction( String action )
	{
		return callActions.contains( action );
	}
	
	public static boolean isValidSmsAction( String action )
	{
		return smsActions.contains( action );
	}
	
	/**
	 * Checks only the five HS_ strings. Call and SMS actions such as ACCEPT return false here.
	 */
	public static boolean isValidHandsetAction( String action )
	{
		return handsetActions.contains( action );
	}
	
	/**
	 * Maps a presence status to a call action. "available" gives PROMPT_USER, "donotdisturb" gives
	 * VOICE_MAIL, and any other status, including different casing, gives ERROR. A null status
	 * throws NullPointerException.
	 */
	public static String getCallAction( String status )
	{
		if( status.equals( "available" ) )
			return PROMPT_USER;
		else if( status.equals( "donotdisturb" ) )
			return VOICE_MAIL;
		else
			return Actions.ERROR;
	}
	
	
}//class
