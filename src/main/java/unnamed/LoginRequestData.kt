/*
 * Carries a username and password under matching JSON keys.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class LoginRequestData(@SerializedName("username") val username: String,
                            @SerializedName("password") val password: String) {

}
