/*
 * Holds Gson-parsed FacilityType entries under the key tipostrutture and a private error string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class FacilityTypesResponse(
    @SerializedName("tipostrutture") var facilityTypeList: ArrayList<FacilityType>,
    @SerializedName("errore") private var error: String
) {

}
