/*
 * Kinds of notification; each notification subclass shown fixes one of these.
 */
package flyp.android.receivers.notifications;

public enum NotificationType {

    HANGUP,
    TEXT,
    VOICEMAIL,
    MESSAGE

}
