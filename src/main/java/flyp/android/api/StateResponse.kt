/*
 * Pairs a StateType with an optional message that is null when omitted.
 */
package flyp.android.api

data class StateResponse(
    val stateType: StateType,
    val message: String? = null
)
