/*
 * Base for notification payloads: each subclass fixes its NotificationType in the constructor and
 * carries the contact it concerns.
 */
package flyp.android.receivers.notifications;

public abstract class AbstractNotification {

    public NotificationType type;
    public String contactId;

    public AbstractNotification(NotificationType type, String contactId) {
        this.type = type;
        this.contactId = contactId;
    }

    public @Override String toString() {
        return "NotificationType: " + type + " contactId: " + contactId;
    }

}
