/*
 * Four constants saying which of minutes and SMS, if either, are unlimited.
 */
package flyp.android.enums;

public enum CapType {
    NOT_UNLIMITED,
    UNLIMITED_MINUTES,
    UNLIMITED_SMS,
    UNLIMITED_SMS_MINUTES
}
