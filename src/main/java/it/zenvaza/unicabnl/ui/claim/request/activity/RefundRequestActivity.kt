/*
 * Collects a refund claim (title, name, surname, tax code, IBAN, description and three attachment
 * lists) and sends it through WsManager. onCreate registers every validation rule on one
 * FormValidator, attaches live revalidation watchers, prefills fields from the user session and
 * wires the attachment fields and the submit button. Attachments round-trip through
 * ClaimAttachmentsActivity: the request code decides which list is sent out in
 * openAttachmentPicker and which list onActivityResult replaces. The three lists are shared state
 * read by the size total, the prescription rule and the submit encoder. Submitting runs only after
 * validateAll passes, and onDestroy cancels the pending job.
 */
package it.zenvaza.unicabnl.ui.claim.request.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import it.zenvaza.unicabnl.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.WsManager
import unnamed.ClaimAttachment
import unnamed.ClaimAttachmentEncoder
import unnamed.ClaimRefundRequestData
import unnamed.DialogUtils
import unnamed.FormValidator
import unnamed.NotEmptyValidator
import unnamed.RegexValidator
import unnamed.Validator
import unnamed.disableSuggestions
import unnamed.enableSuggestions

/**
 * Subclasses ClaimAttachmentEncoder, which supplies the encodeAttachment call used on submit.
 */
class RefundRequestActivity : ClaimAttachmentEncoder() {

    // Coroutine
    private var submitJob: Job? = null // Job for coroutine

    // Constants
    private val maxTotalSize = 7340032L // 7 MiB
    /**
     * Both limits are only handed to the picker as extras; this activity never compares sizes
     * against them itself.
     */
    private val maxSingleSize = 5242880L // 5 MiB

    // Request codes
    private val certificateRequestCode = 13484
    /**
     * The three request codes must stay distinct, because onActivityResult and
     * openAttachmentPicker use them alone to tell which category a pick belongs to.
     */
    private val invoiceRequestCode = 13485
    private val prescriptionRequestCode = 13486

    // Attachments data
    private var certificates = ArrayList<ClaimAttachmentsActivity.Attachment>()
    /**
     * These are vars, not vals, because onActivityResult swaps in a whole new list returned by the
     * picker instead of editing the old one.
     */
    private var invoices = ArrayList<ClaimAttachmentsActivity.Attachment>()
    private var prescriptions = ArrayList<ClaimAttachmentsActivity.Attachment>()

    // Validation keys
    private val validationKey = 3

    // Validator
    private val validator = FormValidator()

    /**
     * Order matters here: the watchers are attached before the session prefill, so the prefill
     * itself fires afterTextChanged and validates name, surname and tax code at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_request)

        // Setup toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        enableHomeUp()

        // Title
        val titleField = findViewById(R.id.claim_refund_request_title_field) as TextInputEditText
        enableSuggestions(titleField)
        // This callback looks the layout up again on each call instead of using createErrorSetter,
        // but it sets the same empty-field error.
        validator.addRule(titleField, NotEmptyValidator { _, success ->
            val titleLayout = findViewById(R.id.claim_refund_request_title_field_layout) as TextInputLayout
            titleLayout.error = if (success) null else getString(R.string.error_form_not_empty_field)
        })

        // Prescriptions
        validator.addRule(validationKey, AttachmentRequiredValidator { _, success ->
            val prescriptionLayout = findViewById(R.id.claim_refund_request_prescription_field_layout) as TextInputLayout
            prescriptionLayout.error = if (success) null else getString(R.string.error_form_not_empty_field)
        })

        // Setup validation
        // Name
        val nameField = findViewById(R.id.claim_refund_request_name_field) as TextInputEditText
        val nameLayout = findViewById(R.id.claim_refund_request_name_field_layout) as TextInputLayout
        validator.addRule(nameField, NotEmptyValidator(callback = createErrorSetter(nameLayout, getString(R.string.error_form_not_empty_field))))

        // Surname
        val surnameField = findViewById(R.id.claim_refund_request_surname_field) as TextInputEditText
        val surnameLayout = findViewById(R.id.claim_refund_request_surname_field_layout) as TextInputLayout
        validator.addRule(surnameField, NotEmptyValidator(callback = createErrorSetter(surnameLayout, getString(R.string.error_form_not_empty_field))))

        // Tax code
        val taxCodeField = findViewById(R.id.claim_refund_request_taxcode_field) as TextInputEditText
        val taxCodeLayout = findViewById(R.id.claim_refund_request_taxcode_field_layout) as TextInputLayout
        // The pattern is anchored and its letter classes are uppercase only, so it relies on the
        // AllCaps filter set below; lowercase input would otherwise fail.
        validator.addRule(taxCodeField, RegexValidator("^(?:(?:[B-DF-HJ-NP-TV-Z]|[AEIOU])[AEIOU][AEIOUX]|[B-DF-HJ-NP-TV-Z]{2}[A-Z]){2}[\\dLMNP-V]{2}(?:[A-EHLMPR-T](?:[04LQ][1-9MNP-V]|[1256MNRS][\\dLMNP-V])|[DHPS][37PT][0L]|[ACELMRT][37PT][01LM])(?:[A-MZ][1-9MNP-V][\\dLMNP-V]{2}|[A-M][0L](?:[1-9MNP-V][\\dLMNP-V]|[0L][1-9MNP-V]))[A-Z]$",
                callback = createErrorSetter(taxCodeLayout, getString(R.string.error_form_invalid_tax_code))))

        // IBAN
        val ibanField = findViewById(R.id.claim_refund_request_iban_field) as TextInputEditText
        val ibanLayout = findViewById(R.id.claim_refund_request_iban_field_layout) as TextInputLayout
        // Accepts one or more ASCII letters or digits, so an empty field fails and so does an IBAN
        // typed with spaces.
        validator.addRule(ibanField, RegexValidator("^[a-zA-Z0-9]+$", createErrorSetter(ibanLayout, getString(R.string.error_form_invalid_iban))))

        // Add on change listeners
        titleField.addTextChangedListener(FieldWatcher(titleField))
        nameField.addTextChangedListener(FieldWatcher(nameField))
        surnameField.addTextChangedListener(FieldWatcher(surnameField))
        taxCodeField.addTextChangedListener(FieldWatcher(taxCodeField))
        ibanField.addTextChangedListener(FieldWatcher(ibanField))

        // Apply filters
        taxCodeField.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        ibanField.filters = arrayOf<InputFilter>(InputFilter.AllCaps())

        // Disable suggestions
        disableSuggestions(nameField)
        disableSuggestions(surnameField)
        disableSuggestions(taxCodeField)

        // Fill data
        (findViewById(R.id.claim_refund_request_name_field) as TextInputEditText).setText(WsManager.userSession?.accountData?.name, TextView.BufferType.EDITABLE)
        (findViewById(R.id.claim_refund_request_surname_field) as TextInputEditText).setText(WsManager.userSession?.accountData?.surname, TextView.BufferType.EDITABLE)
        (findViewById(R.id.claim_refund_request_taxcode_field) as TextInputEditText).setText(WsManager.userSession?.accountData?.taxCode, TextView.BufferType.EDITABLE)

        // Submit
        (findViewById(R.id.claim_refund_request_confirm_button) as Button).setOnClickListener {
            // Inside the launch block below, `this` is the coroutine scope, so the activity is captured
            // here for the dialogs and finish().
            val self = this
            // Nothing is launched when any rule fails; the failing rules' callbacks have already
            // put their errors on the layouts.
            if (validator.validateAll()) {
                // The job is kept so onDestroy can cancel it; the async block below is a child of
                // this launch and is cancelled with it.
                submitJob = GlobalScope.launch(Dispatchers.Main) {
                    // Start wait dialog
                    showDefaultWaitDialog(self)

                    // Connect
                    val result = async(Dispatchers.Default) {
                        // Encode attachments
                        val certificateData = ArrayList<ClaimAttachment>()
                        val invoiceData = ArrayList<ClaimAttachment>()
                        val prescriptionData = ArrayList<ClaimAttachment>()
                        // Attachments are encoded on Dispatchers.Default, off the UI thread. Each list
                        // keeps its order and its category.
                        for (attachment in certificates) {
                            certificateData.add(encodeAttachment(applicationContext, attachment))
                        }
                        for (attachment in invoices) {
                            invoiceData.add(encodeAttachment(applicationContext, attachment))
                        }
                        for (attachment in prescriptions) {
                            prescriptionData.add(encodeAttachment(applicationContext, attachment))
                        }

                        // Collect data
                        val title = (findViewById(R.id.claim_refund_request_title_field) as TextInputEditText).text.toString()
                        // Joins the name text, one space and the surname text, so an empty surname
                        // still leaves a trailing space.
                        val fullname = "${(findViewById(R.id.claim_refund_request_name_field) as TextInputEditText).text} ${(findViewById(R.id.claim_refund_request_surname_field) as TextInputEditText).text}"
                        // A missing session or account gives empty text here instead of null, so
                        // the request data always gets a String.
                        val email = WsManager.userSession?.accountData?.email ?: ""
                        val description = (findViewById(R.id.claim_refund_request_description_field) as TextInputEditText).text.toString()
                        val phone = WsManager.userSession?.accountData?.phone ?: ""
                        val iban = (findViewById(R.id.claim_refund_request_iban_field) as TextInputEditText).text.toString()
                        val taxCode = (findViewById(R.id.claim_refund_request_taxcode_field) as TextInputEditText).text.toString()

                        val hostId = "-1"

                        // The await below suspends the main coroutine until this call returns, and
                        // the result it gives is what is checked for success and message.
                        WsManager.execute(WsManager.ClaimRefundRequest(
                                ClaimRefundRequestData(
                                        title, fullname, email, description,
                                        phone, iban, taxCode, hostId, certificateData.toTypedArray(),
                                        invoiceData.toTypedArray(), prescriptionData.toTypedArray()
                                )
                        ))
                    }.await()

                    // Handle an unauthorized response
                    dismissWaitDialog()
                    // The result dialog below is still shown after this navigation, since the
                    // unauthorized check does not return.
                    if (!isNotUnauthorized(result)) navigateToAuthentication(true)

                    // Result
                    if (result.success) {
                        // On success the activity closes only once the dialog action runs; on
                        // failure it stays open with the form intact so the user can retry.
                        DialogUtils.showDialog(self, "", getString(R.string.success_refund_request), { self.finish() })
                    } else DialogUtils.showDialog(self, "", result.message.toString())
                }
            }
        }

        // These three fields act as buttons: tapping one opens the picker for its category, and
        // their text is only a summary written by onActivityResult.
        disableSuggestions(findViewById(R.id.claim_refund_request_prescription_field) as TextInputEditText)
        disableSuggestions(findViewById(R.id.claim_refund_request_certificate_field) as TextInputEditText)
        disableSuggestions(findViewById(R.id.claim_refund_request_invoice_field) as TextInputEditText)

        // Setup button that will start the attachments activity
        (findViewById(R.id.claim_refund_request_prescription_field) as TextInputEditText).setOnClickListener {
            openAttachmentPicker(this, prescriptionRequestCode)
        }
        (findViewById(R.id.claim_refund_request_certificate_field) as TextInputEditText).setOnClickListener {
            openAttachmentPicker(this, certificateRequestCode)
        }
        (findViewById(R.id.claim_refund_request_invoice_field) as TextInputEditText).setOnClickListener {
            openAttachmentPicker(this, invoiceRequestCode)
        }
    }

    /**
     * Back asks for confirmation first; only the first dialog action calls super.onBackPressed,
     * which actually leaves the form.
     */
    override fun onBackPressed() {
        DialogUtils.showDialog(this, getString(R.string.claim_request_alert_exit_title),
                getString(R.string.claim_request_alert_exit_message),
            { super.onBackPressed() },
            NoOpAction) // This is an empty lambda
    }

    /**
     * Cancelling here stops the submit coroutine from showing dialogs or calling finish on a
     * destroyed activity.
     */
    override fun onDestroy() {
        submitJob?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick returns here and leaves the existing list and the field text
        // untouched.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == prescriptionRequestCode) {
            prescriptions = ClaimAttachmentsActivity.getAttachments(data)
            // Runs the prescription rule against the new list so its error appears or clears at
            // once; the Boolean result is not used.
            validator.isValid(validationKey)
            // For prescriptions both the field hint and the layout hint are reset; the other two
            // categories reset only the layout hint.
            if (prescriptions.isEmpty()) {
                (findViewById(R.id.claim_refund_request_prescription_field) as TextInputEditText).hint = getString(R.string.claim_refund_request_attachments_no_prescription)
                (findViewById(R.id.claim_refund_request_prescription_field) as TextInputEditText).setText(null)
                (findViewById(R.id.claim_refund_request_prescription_field_layout) as TextInputLayout).hint = getString(R.string.claim_refund_request_attachment_prescription)
                return
            }
            // The plural form follows the count: one prescription picks the singular text and
            // three pick the plural with 3 filled in.
            val summary = resources.getQuantityString(R.plurals.claim_refund_request_attachments_prescription_counter, prescriptions.size, prescriptions.size)
            (findViewById(R.id.claim_refund_request_prescription_field) as TextInputEditText).setText(summary, TextView.BufferType.EDITABLE)
            (findViewById(R.id.claim_refund_request_prescription_field_layout) as TextInputLayout).hint = getString(R.string.claim_refund_request_attachment_prescription)
        } else if (requestCode == certificateRequestCode) {
            // Certificates have no validation rule, so an empty list only resets the field and
            // hint.
            certificates = ClaimAttachmentsActivity.getAttachments(data)
            if (certificates.isEmpty()) {
                (findViewById(R.id.claim_refund_request_certificate_field_layout) as TextInputLayout).hint = getString(R.string.claim_refund_request_attachments_no_certificate)
                (findViewById(R.id.claim_refund_request_certificate_field) as TextInputEditText).setText(null)
                return
            }
            val summary = resources.getQuantityString(R.plurals.claim_refund_request_attachments_certificate_counter, certificates.size, certificates.size)
            (findViewById(R.id.claim_refund_request_certificate_field) as TextInputEditText).setText(summary, TextView.BufferType.EDITABLE)
            (findViewById(R.id.claim_refund_request_certificate_field_layout) as TextInputLayout).hint = getString(R.string.claim_refund_request_attachment_certificate)
        } else if (requestCode == invoiceRequestCode) {
            // Invoices, like certificates, are optional and trigger no revalidation.
            invoices = ClaimAttachmentsActivity.getAttachments(data)
            if (invoices.isEmpty()) {
                (findViewById(R.id.claim_refund_request_invoice_field_layout) as TextInputLayout).hint = getString(R.string.claim_refund_request_attachments_no_invoice)
                (findViewById(R.id.claim_refund_request_invoice_field) as TextInputEditText).setText(null)
                return
            }
            val summary = resources.getQuantityString(R.plurals.claim_refund_request_attachments_invoice_counter, invoices.size, invoices.size)
            (findViewById(R.id.claim_refund_request_invoice_field) as TextInputEditText).setText(summary, TextView.BufferType.EDITABLE)
            (findViewById(R.id.claim_refund_request_invoice_field_layout) as TextInputLayout).hint = getString(R.string.claim_refund_request_attachment_invoice)
        }
    }

    /**
     * Sums every list, including the one being edited; for example 2 MiB of certificates and 1 MiB
     * of invoices give 3145728 bytes.
     */
    private fun getAttachmentsTotalSize(): Long {
        var totalSize = 0L
        for (attachment in certificates) totalSize += attachment.size
        for (attachment in invoices) totalSize += attachment.size
        for (attachment in prescriptions) totalSize += attachment.size
        return totalSize
    }

    companion object {
        /**
         * Placed in the companion but still reads the activity's private lists and limits, which
         * Kotlin allows inside the same class.
         */
        fun openAttachmentPicker(activity: RefundRequestActivity, requestCode: Int) {
            // Initialize intent
            val intent = Intent(activity, ClaimAttachmentsActivity::class.java)

            // Add attachments previously added to be available to modify
            ClaimAttachmentsActivity.putAttachments(intent, when(requestCode) {
                // Passing the current list lets the user edit earlier picks rather than start
                // over; an unknown code sends an empty list.
                activity.certificateRequestCode -> activity.certificates
                activity.invoiceRequestCode -> activity.invoices
                activity.prescriptionRequestCode -> activity.prescriptions
                else -> ArrayList()
            })

            // Attachments limits
            intent.putExtra("currentAttachmentSize", activity.getAttachmentsTotalSize())
            intent.putExtra("maxAttachmentTotalSize", activity.maxTotalSize)
            intent.putExtra("maxAttachmentSingleSize", activity.maxSingleSize)

            // Start activity
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * A singleton used as the cancel action of the back dialog, so dismissing it takes no further
     * step.
     */
    private object NoOpAction: () -> Unit {
        override fun invoke() { /* This is a NOOP action */ }

    }

    /**
     * An inner class so it can read the activity's current prescriptions list each time it
     * validates.
     */
    private inner class AttachmentRequiredValidator(private val callback: ((Any, Boolean) -> Unit)?) : Validator {
        override fun getCallback() = callback
        override fun validate(value: Any): Boolean {
            // Any value other than validationKey fails, and zero prescriptions fails, which is
            // what shows the required-field error.
            return if (value == validationKey) prescriptions.size != 0 else false
        }
    }

    private inner class FieldWatcher(private val view: View): TextWatcher {
        /**
         * Only afterTextChanged does work, once per edit after the text is updated; the other two
         * callbacks are required by TextWatcher and left empty.
         */
        override fun afterTextChanged(editable: Editable) { validator.isValid(view) }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
    }
}
