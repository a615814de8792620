/*
 * Gson response holding the secret question text as one string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UserSecretQuestionResponse(
    @SerializedName("secretQuestion") var secretQuestion: String)
