/*
 * Carries a username and a secret answer under matching JSON keys.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PasswordResetRequestData(@SerializedName("username") val username: String,
                                    @SerializedName("secretAnswer") val secretAnswer: String) {}
