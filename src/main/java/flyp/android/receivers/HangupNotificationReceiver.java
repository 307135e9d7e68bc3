/*
 * Turns a hangup broadcast into a missed-call notification and a HangupNotification for registered
 * listeners. onReceive drops any intent whose action or ID_NOTIFICATION extra does not match, then
 * calls showNotification, which merges the contact's name into the static name list, bumps the
 * static miss count and posts under the fixed ID, so each post replaces the last. Listeners are
 * then notified while a wake lock is held, and the miss goes to the stat tracker. The count and
 * names persist across broadcasts until resetNumberCalls clears them.
 */
package flyp.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.activities.MainActivity;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.receivers.notifications.HangupNotification;
import flyp.android.util.analytics.StatTracker;

public class HangupNotificationReceiver extends NotificationReceiver
{  
  
  private static final String TAG = "HangupNotificationReceiver";
  /**
   * Used both as the notification id and as the PendingIntent request code, and compared as a
   * string with the incoming ID_NOTIFICATION extra.
   */
  public static int ID = Integer.parseInt("777123");
  public static String HANGUP_NOTIFICATION_INTENT = "flyp.android.HangupNotificationIntent";
  
  /**
   * Count of misses shown in the title; it is pre-incremented on each post, so the first post
   * after a reset reads "1 " followed by the title.
   */
  private static int NM_MISSED_CALLS = 0;
  private static String NM_CONTACTS = "";
  
  private StatTracker statTracker;
  
  /**
   * Called from NotificationReceiver.cancelNotification, so the next miss starts again at 1 with
   * an empty name list.
   */
  public static void resetNumberCalls() {
	  NM_MISSED_CALLS = 0;
	  NM_CONTACTS = "";
  }
  
  @Override
  public void onReceive(Context context, Intent intent) 
  {  
    super.log = Log.getInstance();
    this.statTracker = FlypApp.getStatTracker();
    nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    String action = intent.getAction();
    if(action.equals(HANGUP_NOTIFICATION_INTENT))
    {
    	super.log.d(TAG, "*** GOT THE HANGUP NOTIFICATION INTENT ***");
    	Bundle data = intent.getExtras();
    	String notificationId = data.getString("ID_NOTIFICATION");
    	super.log.d(TAG, "notification id received: "+notificationId+" my notification id: "+ID);
    	if(!notificationId.equals(String.valueOf(ID))) {
    		return;
    	}
    	String contactId = data.getString("CONTACT_ID");
    	showNotification(android.R.drawable.stat_notify_missed_call, context.getString(R.string.notify_missed_calls), contactId);
    	PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    	PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, TAG);
    	wl.acquire();

		notifyListeners(new HangupNotification(contactId));

    	wl.release();
    	this.statTracker.onInboundCallMissed(TAG);
    }   
  }
  
  
  
   
  @Override
  protected void showNotification(int drawableId, String title, String contactId) 
  {
	try {
        Intent callLog = new Intent(FlypApp.getAppContext(), MainActivity.class);
        callLog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(FlypApp.getAppContext(), ID, callLog, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT); 
      
        Contact contact = FlypApp.getInstance().getContactDAO().getContactforId(contactId);
        try {
        	// Example: an empty list plus "Ann" gives "Ann", then "Bob" gives "Ann, Bob", and
        	// "Ann" again leaves it unchanged, as does any name already found as a substring; a
        	// missing contact throws here and is swallowed, leaving the names as they were while
        	// the count still rises.
        	if (NM_CONTACTS.length() < 1)
        		NM_CONTACTS = contact.getName();
        		
        	else {
        		if (!(NM_CONTACTS.equals(contact.getName()))) {
        			if (NM_CONTACTS.indexOf(contact.getName()) < 0)
        				NM_CONTACTS = NM_CONTACTS + ", " + contact.getName();
        		}
        	}
        }
        catch (Throwable t) { }
          
        Notification.Builder builder =  new Notification.Builder(FlypApp.getAppContext())
        	.setSmallIcon(drawableId)                                            
        	.setContentTitle(++NM_MISSED_CALLS + " " + title)
        	.setAutoCancel(true)
        	.setOngoing(false)
        	.setContentIntent(pi)
        	.setDefaults(Notification.DEFAULT_VIBRATE)
        	.setPriority(Notification.PRIORITY_MAX)
        	.setContentText(NM_CONTACTS);

        nm.notify(ID, builder.build()); 
	}
	catch(Throwable t) {
		super.log.d(TAG, "caught: "+t, t);
	}
  }
}
