/*
 * Gson-mapped session with a key, account data and an expired-password flag; the privacy flags are
 * nullable when absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UserSession(
    @SerializedName("sessionKey") var sessionKey: String,
    @SerializedName("accountData") var accountData: AccountData,
    @SerializedName("expiredPassword") var expiredPassword: Boolean,
    @SerializedName("privacyFlags") var privacyFlags: ArrayList<PrivacyFlags>?)
