/*
 * Carries an appointment claim as a Gson-serializable object whose properties are written under
 * their SerializedName keys. All properties are private vals, so outside code can set them only
 * through the constructor.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Unlike Claim, every field is non-null, so each one must be supplied, with attachments passed as
 * arrays of ClaimAttachment.
 */
data class ClaimAppointmentRequestData(
    @SerializedName("titolo")
    private val title: String,
    @SerializedName("beneficiario")
    private val beneficiary: String,

    @SerializedName("email")
    private val email: String,
    @SerializedName("note")
    private val note: String,
    @SerializedName("telefono")
    private val telephone: String,
    @SerializedName("codiceFiscale")
    private val taxCode: String,

    @SerializedName("idAssicurato")
    private val idInsured: String,

    @SerializedName("cartelle")
    private val certificateList: Array<ClaimAttachment>,
    @SerializedName("fatture")
    private val invoiceList: Array<ClaimAttachment>,
    @SerializedName("prescrizioni")
    private val prescriptionList: Array<ClaimAttachment>,

    @SerializedName("medico")
    private val doctor: String,
    @SerializedName("diagnosi")
    private val diagnosis: String,

    @SerializedName("dataAppuntamento")
    private val appointmentDate: String,
    @SerializedName("id_struttura")
    private val facilityId: Int
) {

    companion object {
        /**
         * One shared parser with the same pattern as Claim's PARSER, built with the default locale
         * when the companion is initialized.
         */
        private val isoParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        /**
         * Hands out that single instance, so any setting a caller changes on it, such as its time
         * zone, affects every later caller.
         */
        @JvmStatic fun getIsoParser() = isoParser
    }
}
