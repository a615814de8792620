/*
 * Province list response with a private error string read from the "errore" key.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ProvincesResponse(
    @SerializedName("province") var provinceList: ArrayList<Province>,
    @SerializedName("errore") private var error: String)
