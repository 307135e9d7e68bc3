/*
 * Carries the swap number string as this request's only field.
 */
package flyp.android.models

data class SwapRequest(val swapNumber: String)
