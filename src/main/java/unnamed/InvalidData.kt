/*
 * Carries a private list of invalid field names and a public list of error codes.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class InvalidData(
    @SerializedName("invalidFields") private var invalidFields: ArrayList<String>,
    @SerializedName("errors") var errorList: ArrayList<Error>) {

    data class Error(@SerializedName("errorCode") var errorCode: String) {}
}
