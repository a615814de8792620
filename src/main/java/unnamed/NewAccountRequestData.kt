/*
 * The sign-up body given to WsManager.NewAccountRequest: the account data, the password with its
 * secret question and answer, and the privacy choices. SerializedName fixes each JSON key, so
 * renaming a Kotlin property leaves the body unchanged.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class NewAccountRequestData(
    @SerializedName("accountData") var accountData: AccountData,
    @SerializedName("security") var security: Security,
    @SerializedName("privacy") var privacy: ArrayList<PrivacyFlag>) {

    data class Security(
        @SerializedName("password") var password: String,
        @SerializedName("secretQuestion") var secretQuestion: SecretQuestion) {

        data class SecretQuestion(
            @SerializedName("question") var question: String,
            @SerializedName("answer") var answer: String)
    }

    data class PrivacyFlag(
        @SerializedName("id") var id: String,
        @SerializedName("value") var value: Boolean)
}
