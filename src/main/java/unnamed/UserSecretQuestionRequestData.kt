/*
 * Single-field Gson request body carrying a username.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UserSecretQuestionRequestData(
    @SerializedName("username") val username: String)
