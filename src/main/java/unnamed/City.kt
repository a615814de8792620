/*
 * Gson model of one city, mapping "id_comune" to id and "descrizione" to description; Serializable
 * for Java serialization.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class City(
                 @SerializedName("id_comune")
                 var id: String,

                 @SerializedName("descrizione")
                 var description: String
) : Serializable
