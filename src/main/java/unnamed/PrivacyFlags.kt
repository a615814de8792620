/*
 * Gson-mapped privacy flag: a fixed id paired with a mutable boolean value.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PrivacyFlags(
    @SerializedName("id") val id: String,
    @SerializedName("value") var value: Boolean)
