/*
 * Gson request body pairing a policy number with a tax code.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PolicyCheckRequestData(
    @SerializedName("policyNumber") val policyNumber: String,
    @SerializedName("taxCode") val taxCode: String)
