/*
 * Notification of type HANGUP that carries only the contact id.
 */
package flyp.android.receivers.notifications;

public class HangupNotification extends AbstractNotification {

    public HangupNotification(String contactId) {
        super(NotificationType.HANGUP, contactId);
    }

}
