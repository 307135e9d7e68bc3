/*
 * Notification of type VOICEMAIL that carries only the contact id.
 */
package flyp.android.receivers.notifications;

public class VoicemailNotification extends AbstractNotification {

    public VoicemailNotification(String contactId) {
        super(NotificationType.VOICEMAIL, contactId);
    }

}
