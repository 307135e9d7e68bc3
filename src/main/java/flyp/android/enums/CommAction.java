/*
 * Plain constants for the four actions, with no behavior attached.
 */
package flyp.android.enums;

public enum CommAction {
    DELETE, RETRY_SEND, RETRY_GET, SEND_IMAGE
}
