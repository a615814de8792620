/*
 * Gson model for a product response: modules hold benefits and links, and benefits hold optional
 * maximum coverages and links. The nested types implement Serializable, so they can pass through
 * Java serialization, but the top-level wrapper does not.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProductResponse(
    @SerializedName("modules") var modules: ArrayList<Module>) {

    data class Module(
        @SerializedName("id") var id: String,
        @SerializedName("name") var name: String,
        @SerializedName("description") var description: String,
        @SerializedName("benefits") var benefits: ArrayList<Benefit>,
        @SerializedName("links") var links: ArrayList<Link>): Serializable {

        /**
         * Every field except id is nullable, so callers must null-check data that the JSON may
         * leave out.
         */
        data class Benefit(
            @SerializedName("id") private var id: String,
            @SerializedName("name") var name: String?,
            @SerializedName("description") var description: String?,
            @SerializedName("maximumCoverages") var maximumCoverages: ArrayList<MaximumCoverage>?,
            @SerializedName("links") var links: ArrayList<Link>?): Serializable {

            data class MaximumCoverage(
                @SerializedName("name") var name: String,
                @SerializedName("value") var value: String): Serializable
        }
    }
}
