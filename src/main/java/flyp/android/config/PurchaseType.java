/*
 * Names three purchase kinds: trial upgrade, premium upgrade and new number.
 */
package flyp.android.config;

public enum PurchaseType {
	TRIAL_UPGRADE,
	PREMIUM_UPGRADE,
	NEW_NUMBER
}
