/*
 * Pairs a display label with a URL, read from the keys label and URL.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Link(
    @SerializedName("label") var label: String,
    @SerializedName("URL") var url: String) : Serializable {

}
