/*
 * Serializable Gson province model that maps the Italian JSON keys id_provincia, descrizione and
 * nome to English property names.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Province(
    @SerializedName("id_provincia") var id: String,
    @SerializedName("descrizione") private var description: String,
    @SerializedName("nome") var name: String): Serializable
