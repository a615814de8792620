/*
 * Gson request body pairing a username with a tax code.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PolicyRequestData(
    @SerializedName("username") val username: String,
    @SerializedName("taxCode") val taxCode: String)
