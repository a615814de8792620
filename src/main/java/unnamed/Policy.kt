/*
 * Gson-mapped policy record with optional modules, plus a shared helper that turns a
 * dash-separated date with a zone offset into a short display date.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

data class Policy(
    @SerializedName("policyNumber") var policyNumber: String,
    @SerializedName("description") private var description: String?,
    @SerializedName("note") private var note: String?,
    @SerializedName("subscriptionDate") private var subscriptionDate: String?,
    @SerializedName("effectiveDate") var effectiveDate: String?,
    @SerializedName("updateDate") private var updateDate: String?,
    @SerializedName("expirationDate") private var expirationDate: String?,
    @SerializedName("modules") var modules: List<Module>?) : Item {

    data class Module(
        @SerializedName("id") var id: String,
        @SerializedName("active") var active: Boolean)

    companion object {

        private val isoDateParser = SimpleDateFormat("yyyy-MM-ddZZZZZ", Locale.getDefault())
        private val displayDateFormatter = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        /**
         * Parses with isoDateParser, then reformats as day, abbreviated month and year in the
         * default locale; a null input yields "-", and text that does not match the pattern makes
         * parse throw ParseException.
         */
        fun formatDisplayDate(date: String?): String =
            if (date != null)
                displayDateFormatter.format(isoDateParser.parse(date))
            else "-"
    }
}
