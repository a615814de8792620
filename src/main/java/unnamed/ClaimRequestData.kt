/*
 * Wraps a single tax code as a Gson-serialized JSON body under the key taxCode.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ClaimRequestData(@SerializedName("taxCode") val taxCode: String) {

}
