/*
 * Maps a facility type's id and description from JSON. Position and active sit outside the primary
 * constructor, so equals and hashCode ignore them.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FacilityType private constructor(
    @SerializedName("id_tipo_struttura") val id: Int,
    @SerializedName("descrizione") val description: String) : Serializable {
    var position: Int = 0
    var active: Boolean = true

    private constructor(description: String) : this(0, description)
    private constructor() : this("")
}
