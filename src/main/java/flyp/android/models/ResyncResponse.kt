/*
 * Gson fills the resync flag from the JSON key spelled resynch.
 */
package flyp.android.models

import com.google.gson.annotations.SerializedName

data class ResyncResponse(
        @SerializedName("resynch")
        val resync: Boolean
)
