/*
 * Lists the three outcomes a StateResponse can report: SUCCESS, MESSAGE, ERROR.
 */
package flyp.android.api

enum class StateType {
    SUCCESS, MESSAGE, ERROR
}
