package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The body of a refused sign-up: the fields the server found invalid.
 */
data class NewAccountResponse(
    @SerializedName("invalidFields") var invalidFields: ArrayList<String>,
    @SerializedName("errorDetail") var errorDetail: String?)
