/*
 * Models a claim read from JSON by Gson, with nested Refund and Appointment details and helpers
 * that turn raw fields into display values. The companion parses timestamps in one ISO-like
 * pattern and reprints them as date, time or date-time text, maps numeric status ids to color
 * resources, and holds the ClaimState enum. claimState depends on whether a refund block is
 * present, and Appointment turns its procedure-type id into a localized title. Every class here is
 * Serializable, so a whole Claim with its nested objects can go through Java serialization.
 */
package unnamed

import android.support.v4.content.ContextCompat
import android.content.Context
import com.google.gson.annotations.SerializedName
import it.zenvaza.unicabnl.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every property is nullable because Gson fills fields by reflection and leaves any key missing
 * from the JSON as null; the private ones have no accessor outside the class.
 */
data class Claim(
                // Id //
    @SerializedName("idPratica")
    private var idPratica: Int?,

    @SerializedName("idRimborso")
    private var idRimborso: Int?,

    @SerializedName("nomeAssicurato")
    private var nomeAssicurato: String?,

    @SerializedName("cognomeAssicurato")
    private var cognomeAssicurato: String?,


    // Dettagli //
    @SerializedName("codiceSinistro")
    var claimCode: String?,

    @SerializedName("dataDenuncia")
    var reportDate: String?,

    @SerializedName("idStatoPrestazione")
    var statusId: Int?,


    // Extra //
    @SerializedName("rimborso")
    var refund: Refund?,

    @SerializedName("diretta")
    var appointment: Appointment?,

    // Liquidazione //
    @SerializedName("importoLiquidazione")
    var liquidationAmount: String?,

    // Assicurato //
    @SerializedName("iban")
    private var iban: String?,

    @SerializedName("codiceFiscale")
    private var codiceFiscale: String?,

    @SerializedName("statoPrestazione")
    var performanceStatus: String?

) : Serializable {

    companion object {
        /**
         * Shared input parser for all three format helpers; the Z pattern letter expects a numeric
         * offset such as +0100, and input that does not match makes parse throw ParseException,
         * which reaches the caller.
         */
        private val PARSER = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())

        /**
         * The formatters read Locale.getDefault() once, when the companion is initialized, so
         * month names from MMM keep that locale even if the default locale changes later in the
         * process.
         */
        @JvmStatic private val DATE_FORMATTER = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        @JvmStatic private val TIME_FORMATTER = SimpleDateFormat("HH:mm", Locale.getDefault())

        @JvmStatic private val DATETIME_FORMATTER = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())

        /**
         * Values of claimState, listed in declaration order by values().
         */
        enum class ClaimState {
            WITH_REFUND, WITHOUT_REFUND
        }

        /**
         * Maps a status id to a color resource resolved through the given context; only ids 0, 3,
         * 7, 8 and 10 have colors, and any other id, null included, yields -1. For example stateId
         * 8 returns the claim_state_liquidating color.
         */
        @JvmStatic fun getStateColor(context: Context, stateId: Int?): Int {
            return when(stateId) {
                0 -> ContextCompat.getColor(context, R.color.claim_state_refused)
                3 -> ContextCompat.getColor(context, R.color.claim_state_authorized)
                8 -> ContextCompat.getColor(context, R.color.claim_state_liquidating)
                10 -> ContextCompat.getColor(context, R.color.claim_state_payment_sent)
                7 -> ContextCompat.getColor(context, R.color.claim_state_liquidated)
                else -> -1
            }
        }

        /**
         * A null date prints as "-"; otherwise the text goes through PARSER and comes back as
         * two-digit day, abbreviated month name and year.
         */
        @JvmStatic fun formatDate(date: String?): String {
            if(date == null)
                return "-"
            return DATE_FORMATTER.format(PARSER.parse(date))
        }

        /**
         * Same null and parse-failure rules as formatDate; keeps only 24-hour hours and minutes in
         * the default time zone, e.g. a value ending T14:30:00.000+0000 becomes 14:30 when that
         * zone is UTC.
         */
        @JvmStatic fun formatTime(date: String?): String {
            if(date == null)
                return "-"
            return TIME_FORMATTER.format(PARSER.parse(date))
        }

        /**
         * Puts both outputs in one string, dd MMM yyyy followed by HH:mm, with the same null and
         * parse-failure behavior.
         */
        @JvmStatic fun formatDateTime(dateTime: String?): String {
            if(dateTime == null)
                return "-"
            return DATETIME_FORMATTER.format(PARSER.parse(dateTime))
        }
    }

    /**
     * Recomputed on every read: any non-null refund gives WITH_REFUND, even when appointment is
     * also set, and only a missing refund gives WITHOUT_REFUND.
     */
    val claimState: ClaimState
        get() = if(refund != null)
                    Claim.Companion.ClaimState.WITH_REFUND
                else
                    Claim.Companion.ClaimState.WITHOUT_REFUND

    /**
     * Refund details found under "rimborso"; it must be Serializable because Claim holds it in a
     * field and Java serialization writes the whole object graph. As data class properties, the
     * Array fields compare by reference in equals and hashCode, not by content.
     */
    data class Refund(
                // DETTAGLI //
                @SerializedName("beneficiario")
                var beneficiary: String?,

                @SerializedName("note")
                var note: String?,

                @SerializedName("titolo")
                var title: String?,


                // FILES //
                @SerializedName("prescrizioniCaricate")
                var prescriptions: Array<Any>?,

                @SerializedName("cartelleCaricate")
                var certificates: Array<Any>?,

                @SerializedName("fattureCaricate")
                var invoices: Array<Any>?,


                // STATUS ID //
                @SerializedName("idStato")
                private var idStato: Int?,


                // CONTATTI //
                @SerializedName("telefono")
                var telephone: String?,

                @SerializedName("email")
                var email: String?,

                @SerializedName("iban")
                var iban: String?)
        : Serializable



    /**
     * Direct-booking details found under "diretta"; shares most keys with Refund but adds date,
     * doctor and facility fields, and keeps the facility and procedure-type ids private, the
     * latter read only by getTitle.
     */
    data class Appointment(
                    // DETTAGLI //
                    @SerializedName("beneficiario")
                    var beneficiary: String?,

                    @SerializedName("note")
                    var note: String?,

                    @SerializedName("titolo")
                    var title: String?,

                    @SerializedName("dataAppuntamento")
                    var appointmentDate: String?,


                    // FILES //
                    @SerializedName("prescrizioniCaricate")
                    var prescriptions: Array<Any>?,

                    @SerializedName("cartelleCaricate")
                    var certificates: Array<Any>?,

                    @SerializedName("fattureCaricate")
                    var invoices: Array<Any>?,


                    // CONTATTI //
                    @SerializedName("id_struttura")
                    private var idStruttura: Int?,

                    @SerializedName("telefono")
                    var telephone: String?,

                    @SerializedName("email")
                    var email: String?,


                    @SerializedName("id_tipo_pratica")
                    private var idTipoPratica: Int?,

                    @SerializedName("medico")
                    var doctor: String?,

                    @SerializedName("struttura")
                    var facilityName: String?)
        : Serializable {

        /**
         * Returns the localized label for idTipoPratica: ids 1 to 5 pick a specific procedure
         * string, e.g. 4 gives the physiotherapy label, while null or any other id falls back to
         * the generic one.
         */
        fun getTitle(context: Context?): String {
            // A null context yields an empty string instead of a label, since string resources
            // cannot be read without one.
            context ?: return ""
            return when(idTipoPratica) {
                1 -> context.getString(R.string.claim_detail_procedure_type_examination)
                2 -> context.getString(R.string.claim_detail_procedure_type_diagnostics)
                3 -> context.getString(R.string.claim_detail_procedure_type_surgeryOrAdmit)
                4 -> context.getString(R.string.claim_detail_procedure_type_physiotherapy)
                5 -> context.getString(R.string.claim_detail_procedure_type_odontology)
                else -> context.getString(R.string.claim_detail_procedure_type_generic)
            }
        }
    }
}
