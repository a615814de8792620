/*
 * Carries the current and the new password under matching JSON keys for a password change.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PasswordChangeRequestData(@SerializedName("currentPassword") val currentPassword: String,
                                     @SerializedName("newPassword") val newPassword: String) {

}
