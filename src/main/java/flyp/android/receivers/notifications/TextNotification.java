/*
 * Notification of type TEXT that carries the contact id plus the communication's id.
 */
package flyp.android.receivers.notifications;

public class TextNotification extends AbstractNotification {

    public String commId;

    public TextNotification(String contactId, String commId) {
        super(NotificationType.TEXT, contactId);
        this.commId = commId;
    }

}
