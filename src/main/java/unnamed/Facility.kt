/*
 * Describes one facility parsed by Gson. It exposes the name, contact, location and type data, and
 * keeps the region, province, postal code, fax and email fields private. It is Serializable, so a
 * whole instance can go through Java serialization.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Coordinates arrive as nullable strings in lat and lon, next to a separate combined coordinate
 * string, so callers must null-check and parse them. Facility types come both as one text and as a
 * list of ids.
 */
data class Facility(
    @SerializedName("idStruttura") var id: Int,
    @SerializedName("nome") var name: String,
    @SerializedName("idRegione") private var idRegion: String,
    @SerializedName("idComune") private var idCity: String,
    @SerializedName("idProvincia") private var idProvince: String,
    @SerializedName("regione") private var region: String?,
    @SerializedName("comune") var city: String?,
    @SerializedName("provincia") private var province: String?,
    @SerializedName("indirizzo") var address: String?,
    @SerializedName("cap") private var cap: String?,
    @SerializedName("telefono") var telephone: String?,
    @SerializedName("fax") private var fax: String?,
    @SerializedName("sito") var webSite: String?,
    @SerializedName("email") private var email: String?,
    @SerializedName("lat") var lat: String?,
    @SerializedName("lon") var lng: String?,
    @SerializedName("coordinate") private var latLng: String?,
    @SerializedName("tipiStruttura") var facilityTypes: String?,
    @SerializedName("idTipiStruttura") var facilityTypeIds: ArrayList<Int>?
) : Serializable
