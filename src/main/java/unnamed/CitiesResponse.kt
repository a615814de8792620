/*
 * Gson model of a cities reply: the "comuni" array fills citiesList and "errore" fills the private
 * error.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CitiesResponse(
                 @SerializedName("comuni")
                 var citiesList: ArrayList<City>,

                 @SerializedName("errore")
                 private var error: String)
