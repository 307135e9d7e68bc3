/*
 * Pairs a call action with the switch IP string it travels with.
 */
package flyp.android.models

data class Call(
	val action: CallAction,
	val switchIP: String
)
