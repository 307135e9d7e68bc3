/*
 * Holds a greeting payload together with a plain type string.
 */
package flyp.android.models

import flyp.android.pojo.greeting.Greeting

data class CallAction(
	val data: Greeting,
	val type: String
)
