/*
 * Turns a voicemail broadcast into a sound, an optional notification, a VoicemailNotification for
 * listeners and a stat-tracker event. The default notification sound plays for every intent with
 * the voicemail action, before the ID_NOTIFICATION check can return. The notification is skipped
 * when the contact's feed is visible. Unlike the text and hangup receivers, it keeps no count or
 * name list and holds no wake lock.
 */
package flyp.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.activities.ContactFeedActivity;
import flyp.android.logging.Log;
import flyp.android.receivers.notifications.VoicemailNotification;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.audio.AudioPlayer;

public class VoicemailNotificationReceiver extends NotificationReceiver
{  
	private static final String TAG = "VoicemailNotificationReceiver";
    public static final String VM_NOTIFICATION_INTENT = "flyp.android.VmNotificationIntent";
    /**
     * Used as the notification id and the PendingIntent request code, and matched as a string
     * against ID_NOTIFICATION.
     */
    public static int ID = Integer.parseInt("777789");

    private StatTracker statTracker;
    
  @Override
  public void onReceive(Context context, Intent intent) 
  {  
    super.log = Log.getInstance();
    this.statTracker = FlypApp.getStatTracker();
    super.nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    String action = intent.getAction();
    if(action.equals(VM_NOTIFICATION_INTENT))
    {
      super.log.d(TAG, "*** GOT THE VM NOTIFICATION INTENT ***");
      AudioPlayer.getInstance().playAudio(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      Bundle data = intent.getExtras();
      String notificationId = data.getString("ID_NOTIFICATION");
      super.log.d(TAG, "notification id received: "+notificationId+" my notification id: "+ID);
      if(!notificationId.equals(String.valueOf(ID))) {
    	  return;
      }
      String contactId = data.getString("CONTACT_ID");
      String contactVisibleId = ContactFeedActivity.ifVisibleGetContactId();
      // ContactFeedActivity reports null when no feed is visible; only a visible feed for this
      // same contact suppresses the post.
      if (contactVisibleId == null || !(contactVisibleId.equals(contactId)))
    	  showNotification(android.R.drawable.stat_notify_voicemail, context.getString(R.string.notify_voice_mail), contactId);

		notifyListeners(new VoicemailNotification(contactId));
      
      this.statTracker.onInboundCallVoicemail(TAG);
    }   
  }
   
  @Override
  protected void showNotification(int drawableId, String title, String contactId)
  {    
    try
    {      
    	Intent vmIntent = new Intent(FlypApp.getAppContext(), ContactFeedActivity.class);
        vmIntent.putExtra("CONTACT_ID", contactId);
        vmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(FlypApp.getAppContext(), ID, vmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT); 
        
        // The same text serves as both title and body, and no default vibration is set, unlike the
        // text and hangup notifications.
        Notification.Builder builder =  new Notification.Builder(FlypApp.getAppContext())
        	.setSmallIcon(drawableId)                                            
        	.setContentTitle(title)
        	.setAutoCancel(true)
        	.setOngoing(false)
        	.setContentIntent(pi)
        	.setContentText(title)
        	.setPriority(Notification.PRIORITY_MAX);             
      
        // Reusing ID means a new voicemail replaces the earlier notification rather than adding
        // another.
        nm.notify(ID, builder.build()); 
    }
    catch(Throwable t)
    {
      super.log.d(TAG, "caught: "+t, t);
    }
    
  }

}
