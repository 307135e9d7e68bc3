/*
 * Lets any object write a debug log tagged with its runtime class's simple name.
 */
package flyp.android.util.kt

import android.util.Log

fun Any.d(text: String) {
  Log.d(javaClass.simpleName, text)
}
