/*
 * Pulls a registration code out of an incoming SMS and hands it to the listener given at
 * construction. onReceive decodes every PDU in the "pdus" extra but inspects only the first
 * message; when its body starts with one of the known registration prefixes, the last four
 * characters go to SMSReceived.
 */
package flyp.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import flyp.android.logging.Log;

public class PINReceiver extends BroadcastReceiver
{ 
	private static final String TAG = "PINReceiver";
	private Log log = Log.getInstance();
	
	// registration flow SMS callback
	private SMSReceiverListener listener;

	public interface  SMSReceiverListener
	{
		public void SMSReceived(String SMSText);
	}
	
	public PINReceiver(SMSReceiverListener listener){
		super();
		log.d(TAG, "created");
		this.listener = listener;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
	    Bundle bundle = intent.getExtras();        
	    // The extras must carry a "pdus" array; decoding happens before the try below, so a
	    // failure here is not swallowed.
	    Object[] pdus = (Object[]) bundle.get("pdus");
	    final SmsMessage[] messages = new SmsMessage[pdus.length];
	    for (int i = 0; i < pdus.length; i++) {
	        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
	    }
	    try
	    {
	    	SmsMessage msg = messages[0];
	    	String messBody = msg.getMessageBody();
	    	String email = msg.getEmailFrom();
	    	String messAddress = msg.getDisplayOriginatingAddress();
	    	log.d(TAG, "sender: "+email+" address: "+messAddress+" "+messBody);

	    	// the registration code is the last four characters
	    	if (messBody.startsWith("Your POC registration code is") || messBody.startsWith("Your Flyp registration code is") || messBody.startsWith("Your Solo registration code is") || messBody.startsWith("Your FLEX registration code is") || messBody.startsWith("Your KDDI registration code is")) {
	    		// Example: "Your Flyp registration code is 1234" yields "1234".
	    		String code = messBody.substring(messBody.length() - 4);
	    		listener.SMSReceived(code);
	    	}
		}
	    catch(Throwable t)
	    {}
	}
}
