/*
 * Wraps a single error message string, with no other fields.
 */
package flyp.android.models

data class SwapError(val error: String)
