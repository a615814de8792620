/*
 * Collects an appointment request, checks it field by field, gathers attachments and a facility
 * from other screens, then sends everything to the web service. Each input is registered with one
 * FormValidator under a key, either the view itself or one of the integer field ids. Changes to
 * watched fields, a picked date, a returned facility or a prescription list re-run that key's
 * rule, and the rule's callback redraws the field's error, text and hint. The three attachment
 * lists, the facility and the date are activity state read by the validators, the picker launcher
 * and the submit coroutine. Submission runs only after validateAll passes; it encodes attachments
 * and calls the service off the main thread, then reports the result in a dialog.
 */
package it.zenvaza.unicabnl.ui.claim.request.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.facility.activity.FacilityActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_appointment_request.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.ClaimAppointmentRequestData
import unnamed.ClaimAttachmentEncoder
import unnamed.DialogUtils
import unnamed.RegexValidator
import unnamed.Facility
import unnamed.FormValidator
import unnamed.NotEmptyValidator
import unnamed.Validator
import unnamed.WsManager
import unnamed.styleEditable
import unnamed.styleReadOnly

/**
 * Extends ClaimAttachmentEncoder, whose encodeAttachment turns each picked attachment into the
 * arrays sent with the request.
 */
class AppointmentRequestActivity : ClaimAttachmentEncoder() {

    /**
     * Passes its own view as the key that was used in addRule, so that field's rule runs and its
     * error callback updates after each edit.
     */
    inner class FieldWatcher(private val view: View) : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            formValidator.isValid(view)
        }

        /**
         * Required by TextWatcher but unused; validation waits for afterTextChanged so it sees the
         * final text.
         */
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Reads activity state rather than the passed value: validate succeeds only when given
     * dateFieldId and a date has been picked, so the rule must be registered under that same id.
     */
    inner class DateValidator(private val callback: ((Any, Boolean) -> Unit)?) : Validator {
        override fun getCallback() = callback
        override fun validate(value: Any): Boolean {
            if (value == dateFieldId) {
                return appointmentDate != null
            }
            return false
        }
    }

    /**
     * Same pattern as DateValidator, keyed by facilityFieldId and passing only when a facility is
     * set.
     */
    inner class FacilityValidator(private val callback: ((Any, Boolean) -> Unit)?) : Validator {
        override fun getCallback() = callback
        override fun validate(value: Any): Boolean {
            if (value == facilityFieldId) {
                return facility != null
            }
            return false
        }
    }

    /**
     * Keyed by prescriptionFieldId; checks the prescriptions list rather than any text.
     */
    inner class AttachmentValidator(private val callback: ((Any, Boolean) -> Unit)?) : Validator {
        override fun getCallback() = callback
        override fun validate(value: Any): Boolean {
            if (value == prescriptionFieldId) {
                // An empty list fails, so at least one prescription is mandatory; certificates and
                // invoices have no such rule.
                return prescriptions.size != 0
            }
            return false
        }
    }

    /**
     * Byte caps handed to the attachment picker: 7 × 1024 × 1024 = 7,340,032 for all three lists
     * together, and 5,242,880 for any one file.
     */
    private val maxTotalAttachmentSize: Long = 7 * 1024 * 1024
    private val maxSingleAttachmentSize: Long = 5 * 1024 * 1024
    /**
     * Request codes only need to differ from each other so onActivityResult can route each
     * returned result to the right list or to the facility.
     */
    private val certificateRequestCode = 13484
    private val invoiceRequestCode = 13485
    private val prescriptionRequestCode = 13486
    private val facilityRequestCode = 13455
    private var certificates = ArrayList<ClaimAttachmentsActivity.Attachment>()
    private var invoices = ArrayList<ClaimAttachmentsActivity.Attachment>()
    /**
     * Keys for rules that have no text view of their own; they must differ because each validator
     * matches exactly one of them.
     */
    private val prescriptionFieldId: Int = 0x3
    private var prescriptions = ArrayList<ClaimAttachmentsActivity.Attachment>()
    private val dateFieldId: Int = 0x184
    private val facilityFieldId: Int = 0x185

    /**
     * Held so onDestroy can cancel a submission still in flight.
     */
    private var coroutineJob: Job? = null
    /**
     * Set only by the date picker handler; while null, the date rule fails.
     */
    private var appointmentDate: Date? = null
    /**
     * Set through setFacility from the launching intent or the FacilityActivity result; null fails
     * the facility rule and becomes id -1 on submit.
     */
    private var facility: Facility? = null
    private val formValidator = FormValidator()

    companion object {
        // Opens ClaimAttachmentsActivity preloaded with the list matching requestCode, or an empty
        // list for an unknown code. It also passes the current total size and both caps so the
        // picker can enforce limits across all lists. The result comes back through
        // onActivityResult under the same code.
        fun launchAttachmentPicker(activity: AppointmentRequestActivity, requestCode: Int) {
            val intent = Intent(activity, ClaimAttachmentsActivity::class.java)
            val data = when (requestCode) {
                activity.certificateRequestCode -> activity.certificates
                activity.invoiceRequestCode -> activity.invoices
                activity.prescriptionRequestCode -> activity.prescriptions
                else -> ArrayList()
            }

            ClaimAttachmentsActivity.putAttachments(intent, data)
            intent.putExtra("currentAttachmentSize", activity.getTotalAttachmentSize())
            intent.putExtra("maxAttachmentTotalSize", activity.maxTotalAttachmentSize)
            intent.putExtra("maxAttachmentSingleSize", activity.maxSingleAttachmentSize)

            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Storing before validating matters: facilityValidator reads this.facility to fill the field,
     * and a null facility shows the empty-field error and clears the text.
     */
    private fun setFacility(facility: Facility?) {
        this.facility = facility
        formValidator.isValid(facilityFieldId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before any synthetic view property below is touched.
        setContentView(R.layout.activity_appointment_request)
        setSupportActionBar(toolbar)
        enableHomeUp()

        claim_appointment_request_title_field.styleEditable()
        claim_appointment_request_service_field.styleEditable()
        // Text rules use the EditText as key; the callback clears the layout error on success and
        // shows the not-empty message otherwise.
        val titleValidator = { _: Any, success: Boolean ->
            claim_appointment_request_title_field_layout.error =
                if (!success) getString(R.string.error_form_not_empty_field) else null
        }

        formValidator.addRule(claim_appointment_request_title_field, NotEmptyValidator(titleValidator))
        val serviceValidator = { _: Any, success: Boolean ->
            claim_appointment_request_service_field_layout.error =
                if (!success) getString(R.string.error_form_not_empty_field) else null
        }
        formValidator.addRule(claim_appointment_request_service_field, NotEmptyValidator(serviceValidator))
        // On success, writes the facility name into the read-only field. On failure, shows the
        // error, puts a default hint on the field and clears its text, while the layout keeps its
        // floating label.
        val facilityValidator = { _: Any, success: Boolean ->
            if (success) {
                claim_appointment_request_facility_field_layout.error = null
                claim_appointment_request_facility_field.setText(facility?.name, TextView.BufferType.EDITABLE)
                claim_appointment_request_facility_field_layout.hint =
                    getString(R.string.claim_appointment_request_facility)
            } else {
                claim_appointment_request_facility_field_layout.error = getString(R.string.error_form_not_empty_field)
                claim_appointment_request_facility_field.hint =
                    getString(R.string.claim_appointment_request_facility_default)
                claim_appointment_request_facility_field.text = null
                claim_appointment_request_facility_field_layout.hint =
                    getString(R.string.claim_appointment_request_facility)
            }

            Unit
        }
        formValidator.addRule(facilityFieldId, FacilityValidator(facilityValidator))
        val appointmentValidator = { _: Any, success: Boolean ->
            if (success) {
                // The pattern gives an unpadded day, the full month name in the device locale, a
                // four-digit year and 24-hour time. appointmentDate is non-null here because
                // success means DateValidator found a date.
                val date = SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault()).format(appointmentDate)
                claim_appointment_request_appointment_field_layout.error = null
                claim_appointment_request_appointment_field.setText(date, TextView.BufferType.EDITABLE)
                claim_appointment_request_appointment_field_layout.hint =
                    getString(R.string.claim_appointment_request_appointment_date_time)
            } else {
                claim_appointment_request_appointment_field_layout.error =
                    getString(R.string.error_form_not_empty_field)
                claim_appointment_request_appointment_field.hint =
                    getString(R.string.claim_appointment_request_appointment_date_time_default)
                claim_appointment_request_appointment_field.text = null
                claim_appointment_request_appointment_field_layout.hint =
                    getString(R.string.claim_appointment_request_appointment_date_time)
            }

            Unit
        }
        formValidator.addRule(dateFieldId, DateValidator(appointmentValidator))
        val prescriptionValidator = { _: Any, success: Boolean ->
            if (success) {
                claim_appointment_request_prescription_field_layout.error = null
                // The count is passed twice, once to choose the plural form and once as the format
                // argument; three prescriptions pick the plural form and print 3.
                val text = resources.getQuantityString(
                    R.plurals.claim_appointment_request_attachments_prescription_counter,
                    prescriptions.size,
                    prescriptions.size
                )
                claim_appointment_request_prescription_field.setText(text, TextView.BufferType.EDITABLE)
                claim_appointment_request_prescription_field_layout.hint =
                    getString(R.string.claim_appointment_request_attachment_prescription)
            } else {
                claim_appointment_request_prescription_field_layout.error =
                    getString(R.string.error_form_not_empty_field)
                claim_appointment_request_prescription_field.hint =
                    getString(R.string.claim_appointment_request_attachments_no_prescription)
                claim_appointment_request_prescription_field.text = null
                claim_appointment_request_prescription_field_layout.hint =
                    getString(R.string.claim_appointment_request_attachment_prescription)
            }

            Unit
        }
        formValidator.addRule(prescriptionFieldId, AttachmentValidator(prescriptionValidator))
        // Name, surname and tax code use createErrorSetter with their layout and message instead
        // of inline lambdas.
        val nameValidator = createErrorSetter(
            claim_appointment_request_name_field_layout,
            getString(R.string.error_form_not_empty_field)
        )
        formValidator.addRule(claim_appointment_request_name_field, NotEmptyValidator(nameValidator))
        val surnameValidator = createErrorSetter(
            claim_appointment_request_surname_field_layout,
            getString(R.string.error_form_not_empty_field)
        )
        formValidator.addRule(claim_appointment_request_surname_field, NotEmptyValidator(surnameValidator))
        // Anchored at both ends and built only from uppercase letters and digits, so lowercase
        // input never matches; the AllCaps filter below is what lets typed or prefilled codes
        // pass.
        val taxcodeRegex =
            "^(?:(?:[B-DF-HJ-NP-TV-Z]|[AEIOU])[AEIOU][AEIOUX]|[B-DF-HJ-NP-TV-Z]{2}[A-Z]){2}[\\dLMNP-V]{2}(?:[A-EHLMPR-T](?:[04LQ][1-9MNP-V]|[1256MNRS][\\dLMNP-V])|[DHPS][37PT][0L]|[ACELMRT][37PT][01LM])(?:[A-MZ][1-9MNP-V][\\dLMNP-V]{2}|[A-M][0L](?:[1-9MNP-V][\\dLMNP-V]|[0L][1-9MNP-V]))[A-Z]$"
        val taxcodeValidator = createErrorSetter(
            claim_appointment_request_taxcode_field_layout,
            getString(R.string.error_form_invalid_tax_code)
        )
        formValidator.addRule(claim_appointment_request_taxcode_field, RegexValidator(taxcodeRegex, taxcodeValidator))
        // Watchers are attached before the prefilled setText calls below, so those calls already
        // run the name, surname and tax code rules and show an error if the session lacks a value.
        claim_appointment_request_title_field.addTextChangedListener(
            FieldWatcher(
                claim_appointment_request_title_field
            )
        )
        claim_appointment_request_service_field.addTextChangedListener(
            FieldWatcher(
                claim_appointment_request_service_field
            )
        )
        claim_appointment_request_name_field.addTextChangedListener(FieldWatcher(claim_appointment_request_name_field))
        claim_appointment_request_surname_field.addTextChangedListener(
            FieldWatcher(
                claim_appointment_request_surname_field
            )
        )
        claim_appointment_request_taxcode_field.addTextChangedListener(
            FieldWatcher(
                claim_appointment_request_taxcode_field
            )
        )
        // TextView applies filters on setText too, so the tax code loaded from the session is
        // upper-cased before it is validated.
        claim_appointment_request_taxcode_field.filters =
            arrayOf<InputFilter>(InputFilter.AllCaps())
        // Identity fields come from the logged-in session and are read-only; a missing session
        // leaves them empty, so their rules fail.
        claim_appointment_request_name_field.styleReadOnly()
        claim_appointment_request_name_field.setText(
            WsManager.userSession?.accountData?.name,
            TextView.BufferType.EDITABLE
        )
        claim_appointment_request_surname_field.styleReadOnly()
        claim_appointment_request_surname_field.setText(
            WsManager.userSession?.accountData?.surname,
            TextView.BufferType.EDITABLE
        )
        claim_appointment_request_taxcode_field.styleReadOnly()
        claim_appointment_request_taxcode_field.setText(
            WsManager.userSession?.accountData?.taxCode,
            TextView.BufferType.EDITABLE
        )
        claim_appointment_request_facility_field.styleReadOnly()
        // The facility is chosen in FacilityActivity with the getFacility action; its answer comes
        // back under facilityRequestCode.
        claim_appointment_request_facility_field.setOnClickListener {
            val intent = Intent(this, FacilityActivity::class.java)
            intent.action = "getFacility"
            this.startActivityForResult(intent, facilityRequestCode)
        }
        claim_appointment_request_appointment_field.styleReadOnly()
        claim_appointment_request_appointment_field.setOnClickListener {
            // The picker opens on today's date each time, not on a previously chosen one.
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // Stores the picked date, then re-runs the date rule so the field shows the formatted
            // value.
            val selectHandler: (Date) -> Unit = { date: Date ->
                appointmentDate = date
                formValidator.isValid(dateFieldId)
            }
            val picker =
                DatePickerDialog(this,
                    DatePickerListener(
                        this,
                        selectHandler
                    ),
                    year,
                    month,
                    day)
            // One second before now keeps today selectable while disabling earlier days.
            picker.datePicker.minDate = System.currentTimeMillis() - 1000
            picker.show()
        }
        claim_appointment_request_prescription_field.styleReadOnly()
        claim_appointment_request_prescription_field.setOnClickListener {
            launchAttachmentPicker(
                this,
                prescriptionRequestCode
            )
        }
        claim_appointment_request_certificate_field.styleReadOnly()
        claim_appointment_request_certificate_field.setOnClickListener {
            launchAttachmentPicker(
                this,
                certificateRequestCode
            )
        }
        claim_appointment_request_invoice_field.styleReadOnly()
        claim_appointment_request_invoice_field.setOnClickListener {
            launchAttachmentPicker(
                this,
                invoiceRequestCode
            )
        }
        claim_appointment_request_confirm_button.setOnClickListener {
            // Nothing is sent unless every registered rule passes; failing fields show their
            // errors through their callbacks.
            if (formValidator.validateAll()) {
                // Launched on Main so the wait and result dialogs run on the UI thread; the job
                // reference allows cancellation in onDestroy.
                coroutineJob = GlobalScope.launch(Dispatchers.Main) {
                    showDefaultWaitDialog(this@AppointmentRequestActivity)
                    // Attachment encoding and the service call run on the Default dispatcher,
                    // while the Main coroutine suspends at await.
                    val filesResponse = async(Dispatchers.Default) {
                        val certificateData = certificates.map { encodeAttachment(applicationContext, it) }.toTypedArray()
                        val invoiceData = invoices.map { encodeAttachment(applicationContext, it) }.toTypedArray()
                        val prescriptionData = prescriptions.map { encodeAttachment(applicationContext, it) }.toTypedArray()

                        val title = claim_appointment_request_title_field.text.toString()
                        val patientName =
                            claim_appointment_request_name_field.text.toString() + " " + claim_appointment_request_surname_field.text.toString()
                        val email = WsManager.userSession?.accountData?.email ?: ""
                        val description = claim_appointment_request_description_field.text.toString()
                        val phoneNumber = WsManager.userSession?.accountData?.phone ?: ""
                        val taxcode = claim_appointment_request_taxcode_field.text.toString()
                        val doctor = claim_appointment_request_doctor_field.text.toString()
                        // Reformatted with the request class's ISO parser for the service; the
                        // date is set because validateAll required the date rule to pass.
                        val preferentialDate = ClaimAppointmentRequestData.getIsoParser().format(appointmentDate)
                        // Falls back to -1 when no facility is set.
                        val facilityId = facility?.id ?: -1
                        val operation =
                            ClaimAppointmentRequestData(
                                title,
                                patientName,
                                email,
                                description,
                                phoneNumber,
                                taxcode,
                                "-1",
                                certificateData,
                                invoiceData,
                                prescriptionData,
                                doctor,
                                "",
                                preferentialDate,
                                facilityId
                            )

                        WsManager.execute(WsManager.ClaimAppointmentRequest(operation))
                    }

                    // The wait dialog is dismissed only after the response arrives, whatever its
                    // outcome.
                    val response = filesResponse.await()
                    dismissWaitDialog()

                    // An unauthorized response opens the authentication screen.
                    if (!isNotUnauthorized(response)) {
                        navigateToAuthentication(true)
                    }

                    // The success dialog finishes the activity from its callback; a failure shows
                    // the service message and keeps the form filled.
                    if (response.success) {
                        DialogUtils.showDialog(
                            this@AppointmentRequestActivity,
                            "",
                            getString(R.string.success_appointment_request),
                            { finish() }
                        )
                    } else {
                        DialogUtils.showDialog(
                            this@AppointmentRequestActivity,
                            "",
                            response.message.toString()
                        )
                    }
                }
            }
        }
        // A facility passed by the launching screen is applied after all rules exist, so
        // setFacility can fill the field at once.
        val preselectedFacility = intent.extras?.getSerializable("facility") as? Facility
        preselectedFacility?.let { setFacility(it) }
    }

    override fun onDestroy() {
        // Cancelling stops the Main-side coroutine from resuming into dialogs on a destroyed
        // activity.
        coroutineJob?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Leaving asks for confirmation. The first callback performs the real back navigation; the
        // second does nothing, so the form and attachments stay.
        DialogUtils.showDialog(
            this,
            getString(R.string.claim_request_alert_exit_title),
            getString(R.string.claim_request_alert_exit_message),
            { super.onBackPressed() },
            {}
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled returns leave the existing lists and facility untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == prescriptionRequestCode) {
            // The whole list is replaced and goes through its rule, which redraws either the count
            // or the required-field error.
            prescriptions = ClaimAttachmentsActivity.getAttachments(data)
            formValidator.isValid(prescriptionFieldId)

            return
        }

        // Certificates are optional: no rule runs, and the field is redrawn directly with a count
        // or an empty-state hint.
        if (requestCode == certificateRequestCode) {
            certificates = ClaimAttachmentsActivity.getAttachments(data)
            if (certificates.isEmpty()) {
                claim_appointment_request_certificate_field_layout.hint =
                    getString(R.string.claim_appointment_request_attachments_no_certificate)
                claim_appointment_request_certificate_field.text = null
            } else {
                val text = resources.getQuantityString(
                    R.plurals.claim_appointment_request_attachments_certificate_counter,
                    certificates.size,
                    certificates.size
                )
                claim_appointment_request_certificate_field.setText(text, TextView.BufferType.EDITABLE)
                claim_appointment_request_certificate_field_layout.hint =
                    getString(R.string.claim_appointment_request_attachment_certificate)
            }

            return
        }

        // Invoices follow the same optional handling as certificates.
        if (requestCode == invoiceRequestCode) {
            invoices = ClaimAttachmentsActivity.getAttachments(data)
            if (invoices.isEmpty()) {
                claim_appointment_request_invoice_field_layout.hint =
                    getString(R.string.claim_appointment_request_attachments_no_invoice)
                claim_appointment_request_invoice_field.text = null
            } else {
                val text = resources.getQuantityString(
                    R.plurals.claim_appointment_request_attachments_invoice_counter,
                    invoices.size,
                    invoices.size
                )
                claim_appointment_request_invoice_field.setText(text, TextView.BufferType.EDITABLE)
                claim_appointment_request_invoice_field_layout.hint =
                    getString(R.string.claim_appointment_request_attachment_invoice)
            }

            return
        }

        if (requestCode == facilityRequestCode) {
            // A missing or non-Facility extra becomes null, which clears the facility and shows
            // the field error.
            val selectedFacility = data?.extras?.getSerializable("facility") as? Facility
            setFacility(selectedFacility)
        }
    }

    /**
     * Sums byte sizes across all three lists, including the one about to be edited. For example, 2
     * MiB of certificates, 1 MiB of invoices and 3 MiB of prescriptions give 6,291,456, leaving 1
     * MiB under the total cap.
     */
    private fun getTotalAttachmentSize(): Long {
        var size = 0L

        for (attachment in certificates) {
            size += attachment.size
        }

        for (attachment in invoices) {
            size += attachment.size
        }

        for (attachment in prescriptions) {
            size += attachment.size
        }

        return size
    }
}
