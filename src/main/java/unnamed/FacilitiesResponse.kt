/*
 * Holds Gson-parsed Facility entries under the key strutture, plus a private error string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class FacilitiesResponse(
    @SerializedName("strutture") var facilityList: ArrayList<Facility>,
    @SerializedName("errore") private var error: String) {

}
