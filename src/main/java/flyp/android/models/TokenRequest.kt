/*
 * Carries a device token string as this request's only field.
 */
package flyp.android.models

data class TokenRequest(val deviceToken: String)
