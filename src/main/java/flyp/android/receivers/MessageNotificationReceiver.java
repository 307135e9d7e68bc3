/*
 * Turns a message broadcast into a high-priority notification and a MessageNotification for
 * listeners. onReceive checks the action and the ID_NOTIFICATION extra, copies plan id, color
 * index and push type into instance fields, then calls showNotification, which reads those fields,
 * so they must be set first. The message text arrives in the title parameter and the persona id in
 * contactId. After posting, listeners are notified while a wake lock is held.
 */
package flyp.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import flyp.android.FlypApp;
import flyp.android.activities.MainActivity;
import flyp.android.activities.SystemPlanDetailsActivity;
import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.receivers.notifications.MessageNotification;

public class MessageNotificationReceiver extends NotificationReceiver
{  
  
  private static final String TAG = "HangupNotificationReceiver";
  public static int ID = Integer.parseInt("7776666");
  public static String MESSAGE_NOTIFICATION_INTENT = "flyp.android.MessageNotificationIntent";
  
  /**
   * Set by onReceive from the intent extras just before showNotification reads them; null when the
   * extra is absent.
   */
  private String planId;
  private String colorIndex;
  public String pushType;
  
  @Override
  public void onReceive(Context context, Intent intent) 
  {  
    super.log = Log.getInstance();
    nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    String action = intent.getAction();
    if(action.equals(MESSAGE_NOTIFICATION_INTENT))
    {
    	super.log.d(TAG, "*** GOT THE MESSAGE NOTIFICATION INTENT ***");
    	Bundle data = intent.getExtras();
    	String notificationId = data.getString("ID_NOTIFICATION");
    	super.log.d(TAG, "notification id received: "+notificationId+" my notification id: "+ID);
    	if(!notificationId.equals(String.valueOf(ID))) {
    		return;
    	}
    	// A missing MESSAGE falls back to an empty string; the other extras fall back to null.
    	String message = data.getString("MESSAGE", "");
    	String personaId = data.getString("PERSONA_ID", null);
    	planId = data.getString("PLAN_ID", null);
    	colorIndex = data.getString("COLOR_INDEX", null);
    	pushType = data.getString("PUSH_TYPE", null);
    	showNotification(android.R.drawable.stat_notify_chat, message, personaId);
    	PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    	PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, TAG);
    	wl.acquire();

		notifyListeners(new MessageNotification(personaId));

    	wl.release();
    }
  }
  
  @Override
  protected void showNotification(int drawableId, String title, String contactId) 
  {
	try {
        
        Intent mesIntent = null;
        // nothing is shown without a push type
        if (pushType == null)
        	return;
        // Solo builds open the plan details screen with the plan extras and recharge set, unless
        // the push type is "limit"; every other case, including "limit" on Solo, opens
        // MainActivity with just the persona id.
        if (Build.isSolo() && !pushType.equals("limit")) {
        	mesIntent = new Intent(FlypApp.getAppContext(), SystemPlanDetailsActivity.class);
        	mesIntent.putExtra("PERSONA_ID", contactId);
        	mesIntent.putExtra("PLAN_ID", planId);
        	mesIntent.putExtra("COLOR_INDEX", colorIndex);
        	mesIntent.putExtra("recharge", true);
        	mesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else {
        	mesIntent = new Intent(FlypApp.getAppContext(), MainActivity.class);
            mesIntent.putExtra("PERSONA_ID", contactId);
            mesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        // FLAG_UPDATE_CURRENT swaps the new extras into any pending intent sharing this request
        // code, so a tap carries the latest plan and persona.
        PendingIntent pi = PendingIntent.getActivity(FlypApp.getAppContext(), ID, mesIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        
        // Upper-cases the first character of the fixed text, giving "Flyp Warning".
        String contentTitle = "flyp Warning".substring(0, 1).toUpperCase() + "flyp Warning".substring(1);
    
        // BigTextStyle lets the full message show when the notification is expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(FlypApp.getAppContext())
    		.setSmallIcon(drawableId)
    		.setContentTitle(contentTitle)
    		.setContentText(title)
    		.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
    		.setAutoCancel(true)
    		.setOngoing(false)
    		.setContentIntent(pi)
    		.setDefaults(Notification.DEFAULT_VIBRATE)
    		.setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
                             
        // Posting under the fixed ID replaces any earlier message notification rather than
        // stacking a new one.
        nm.notify(ID, notification); 
	}
	catch(Throwable t) {
		super.log.d(TAG, "caught: "+t, t);
	}
  }
}
