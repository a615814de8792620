package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The account's personal data, as the server sends it and as sign-up posts it.
 */
data class AccountData(
    @SerializedName("name") var name: String,
    @SerializedName("surname") var surname: String,
    @SerializedName("taxCode") var taxCode: String,
    @SerializedName("phone") var phone: String,
    @SerializedName("email") var email: String,
    @SerializedName("username") var username: String? = null)
