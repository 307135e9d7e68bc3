/*
 * Base for the notification receivers: subclasses set nm in onReceive and then build their
 * notification in showNotification. A static, process-wide map of keyed listeners receives every
 * AbstractNotification passed to notifyListeners, after the global feed is flagged for resync.
 * cancelNotification clears the hangup, text and voicemail notifications by their ids and resets
 * the hangup and text counters.
 */
package flyp.android.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.models.GlobalFeed;
import flyp.android.receivers.notifications.AbstractNotification;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class NotificationReceiver extends BroadcastReceiver
{  
	
	private static final String TAG = "NotificationReceiver";
		
	/**
	 * Static, so a subclass assigning super.log replaces this one shared instance.
	 */
	protected static Log log = Log.getInstance();
	protected NotificationManager nm;
	/**
	 * Keyed, so registering again with the same key replaces the earlier listener instead of
	 * adding a second one.
	 */
	private static Map<String, NotificationListener> listeners = new HashMap<String, NotificationListener>();
	
	protected abstract void showNotification(int drawableId, String title, String contactId);
	
	public abstract void onReceive(Context context, Intent intent);
	
	public static void addListener(String key, NotificationListener listener)
	{
		listeners.put(key, listener);
	}
	
	public static void notifyListeners(AbstractNotification notification)
	{
		// toggle this resync boolean to TRUE, since we have received a notification of a change
		GlobalFeed.getInstance().toggleResync(true);
		
		Set<Entry<String, NotificationListener>> entries = listeners.entrySet();
		// HashMap iteration order is unspecified, so listeners cannot rely on being called in a
		// particular order; entries with null values are skipped.
		for (Entry<String, NotificationListener> entry : entries) {
			if (entry.getValue() != null) {
				entry.getValue().onNotificationReceived(notification);
			}
		}
	}

	public static void cancelNotification() {
		try {		
			log.d(TAG, "cancelling notifications");
			Context context = FlypApp.getAppContext();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(HangupNotificationReceiver.ID);
			nm.cancel(TextNotificationReceiver.ID);
			nm.cancel(VoicemailNotificationReceiver.ID);
			TextNotificationReceiver.resetNumberTexts();
			HangupNotificationReceiver.resetNumberCalls();
			log.d(TAG, "cancelled notifications");
		}
		catch (Throwable t) {
			log.d(TAG, "error thrown");
		}

	}
	
	public static interface NotificationListener
	{
		public void onNotificationReceived(AbstractNotification notification);
		
	}
}
