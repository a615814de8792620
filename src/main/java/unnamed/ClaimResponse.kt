/*
 * Holds Gson-parsed claims under the key sinistri and an error text that stays private.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ClaimResponse(@SerializedName("sinistri") var claimList: ArrayList<Claim>,
                         @SerializedName("errore") private var error: String) {

}
