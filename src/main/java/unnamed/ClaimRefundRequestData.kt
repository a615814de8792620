/*
 * Gathers a refund claim's contact, payment and identity fields plus three lists of attachments
 * into one Gson body whose JSON keys are Italian.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The generated equals and hashCode compare the Array properties by reference, so two requests
 * holding equal attachments are still not equal.
 */
data class ClaimRefundRequestData(
    @SerializedName("titolo")
    val title: String,
    @SerializedName("beneficiario")
    val beneficiary: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("note")
    val note: String,
    @SerializedName("telefono")
    val telephone: String,
    @SerializedName("iban")
    val iban: String,
    @SerializedName("codiceFiscale")
    val taxCode: String,
    @SerializedName("idAssicurato")
    val idInsured: String,
    @SerializedName("cartelle")
    val certificateList: Array<ClaimAttachment>,
    @SerializedName("fatture")
    val invoiceList: Array<ClaimAttachment>,
    @SerializedName("prescrizioni")
    val prescriptionList: Array<ClaimAttachment>) {}
