/*
 * Turns a text broadcast into a counted new-text notification, a TextNotification for listeners
 * and a stat-tracker event. onReceive returns early on a mismatched action, missing extras or an
 * ID_NOTIFICATION that differs from ID. When the contact's feed is already on screen, it skips
 * only the visible notification, and listeners and the tracker are still informed.
 * showNotification grows the static name list, pre-increments the static text count for the title
 * and posts under ID, replacing the previous post. resetNumberTexts, called from
 * NotificationReceiver.cancelNotification, starts the count and names afresh.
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
import flyp.android.activities.ContactFeedActivity;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.receivers.notifications.TextNotification;
import flyp.android.util.analytics.StatTracker;

public class TextNotificationReceiver extends NotificationReceiver
{  
	
	private static final String TAG = "TextNotificationReceiver";
	public static final String TEXT_NOTIFICATION_INTENT = "flyp.android.TextNotificationIntent";
    public static int ID = Integer.parseInt("777456");
    /**
     * Shared across broadcasts in the process; the first post after a reset reads "1 " plus the
     * title, the next "2 ", and so on.
     */
    private static int NUMBER_TEXTS = 0;
    private static String NM_CONTACTS = "";

    private StatTracker statTracker;

    public static void resetNumberTexts() {
		NUMBER_TEXTS = 0;
    	NM_CONTACTS = "";
    }

  @Override
  public void onReceive(Context context, Intent intent) 
  {  
    super.log = Log.getInstance();
    this.statTracker = FlypApp.getStatTracker();
    super.nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    String action = intent.getAction();
    if(action.equals(TEXT_NOTIFICATION_INTENT))
    {
      super.log.d(TAG, "*** GOT THE TEXT NOTIFICATION INTENT ***");
      Bundle data = intent.getExtras();
      if(data == null)
    	  return;
      String notificationId = data.getString("ID_NOTIFICATION");
      super.log.d(TAG, "notification id received: "+notificationId+" my notification id: "+ID);
      if(!notificationId.equals(String.valueOf(ID))) {
    	  return;
      }
      String contactId = data.getString("CONTACT_ID");
      String commId = data.getString("COMM_ID");
      // Null when no contact feed is visible; a match with this contact suppresses the
      // notification only.
      String contactVisibleId = ContactFeedActivity.ifVisibleGetContactId();
      if (contactVisibleId == null || !(contactVisibleId.equals(contactId)))
    	  showNotification(android.R.drawable.stat_notify_chat, context.getString(R.string.notify_text_message), contactId);
      PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, TAG);
      wl.acquire();

      // Carries both the contact id and the comm id, either of which is null if its extra was
      // absent.
      TextNotification textNotification = new TextNotification(contactId, commId);
      notifyListeners(textNotification);

      wl.release();
      this.statTracker.onTextReceive(TAG);
    }   
  }
   
  @Override
  protected void showNotification(int drawableId, String title, String contactId) 
  {
	try  {
          
        Intent textViewIntent = new Intent(FlypApp.getAppContext(), ContactFeedActivity.class);
        textViewIntent.putExtra("CONTACT_ID", contactId);
        textViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the contact's feed; FLAG_UPDATE_CURRENT replaces the CONTACT_ID extra on the
        // pending intent with this request code, so a tap goes to the most recent sender.
        PendingIntent pi = PendingIntent.getActivity(FlypApp.getAppContext(), ID, textViewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
 
        Contact contact = FlypApp.getInstance().getContactDAO().getContactforId(contactId);
        try {
        	// Example: an empty list plus "Ann" gives "Ann", then "Bob" gives "Ann, Bob", and a
        	// name already contained as a substring is not appended; errors such as a missing
        	// contact are swallowed, leaving the list as it was.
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
        	.setContentTitle(++NUMBER_TEXTS + " " + title)
        	.setAutoCancel(true)
        	.setOngoing(false)
        	.setContentIntent(pi)
        	.setDefaults(Notification.DEFAULT_VIBRATE)
        	.setPriority(Notification.PRIORITY_MAX)
        	.setContentText(NM_CONTACTS);             
      
        nm.notify(ID, builder.build()); 
	}
  	catch(Throwable t)  {
      super.log.d(TAG, "caught: "+t, t);
  	}
  }
}
