/*
 * Notification of type MESSAGE that carries only the contact id.
 */
package flyp.android.receivers.notifications;

public class MessageNotification extends AbstractNotification {

    public MessageNotification(String contactId) {
        super(NotificationType.MESSAGE, contactId);
    }

}
