/*
 * Holds account data, kept private, and a list of privacy flags parsed from JSON.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class GetAccountResponse(
    @SerializedName("data") private var data: AccountData,
    @SerializedName("privacyFlags") var privacyFlags: ArrayList<PrivacyFlags>,
) {}
