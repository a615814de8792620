/*
 * Drives the refund and appointment request screens and the attachments picker under Robolectric,
 * with an in-process content provider serving the documents the picker returns. A request test
 * logs in through TestSupport and opens a screen. It fills the fields and attaches files by
 * running ClaimAttachmentsActivity with the request intent the screen started for result, then
 * feeds that activity's result back to the screen. After submitting, it reads the confirmation
 * dialog and looks for the new claim in the list fetched through WsManager. The picker tests
 * launch ClaimAttachmentsActivity directly, with size limits in its intent, and check which picks
 * it accepts. The companion's files map is filled before each test, and both the provider and the
 * registered input streams read from it.
 */
package it.zenvaza.unicabnl

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.AppointmentRequestActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.AppointmentRequestIntroActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.ClaimAttachmentsActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.RefundRequestActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.RefundRequestIntroActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilityActivity
import java.io.ByteArrayInputStream
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Facility
import unnamed.WsManager

/**
 * Refund request, appointment request and the attachments picker.
 */
@RunWith(RobolectricTestRunner::class)
class ClaimsTest {

    /** The documents the system picker offers: name → content. */
    class Documents : ContentProvider() {
        /**
         * Reports the provider as loaded, and the provider keeps no state of its own.
         */
        override fun onCreate() = true
        /**
         * Answers any query with one row: the last path segment as the display name and that
         * file's byte count as the size. A name missing from files makes getValue throw.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(uri.lastPathSegment!!, files.getValue(uri.lastPathSegment!!).size.toLong()))
            }
        /**
         * Only query is used, and the other operations change nothing and report nothing changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * The framework builds the provider itself and gives it no reference to the test instance,
         * so the map lives in the companion, where both the provider and the streams can reach it.
         */
        val files = HashMap<String, ByteArray>()
        private const val MARIO_TAX_CODE = "RSSMRA80A01H501U"
        private const val MIB = 1024 * 1024
    }

    @Before
    fun documents() {
        Robolectric.setupContentProvider(Documents::class.java, "claims.documents")
        addDocument("prescrizione.pdf", 3000)
        addDocument("fattura.pdf", 1200)
        // These sizes set the limit cases used below. referto (2 MiB) and esame (1.5 MiB) fit
        // under 7 MiB by themselves but not with 4 MiB more, and scansione (6 MiB) is over the 5
        // MiB single limit.
        addDocument("referto.pdf", 2 * MIB)
        addDocument("esame.pdf", 3 * MIB / 2)
        addDocument("scansione.pdf", 6 * MIB)
    }

    private fun addDocument(name: String, size: Int) {
        // The tests compare sizes and names, not content.
        files[name] = ByteArray(size) { (it % 251).toByte() }
        // Each time the URI is opened through the content resolver, the supplier gives a fresh
        // stream over the same bytes.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
                .registerInputStreamSupplier(uri(name)) { ByteArrayInputStream(files.getValue(name)) }
    }

    private fun uri(name: String) = Uri.parse("content://claims.documents/$name")

    /** Picks a document through the system picker the screen opens. */
    private fun pick(picker: ClaimAttachmentsActivity, name: String) {
        picker.findViewById<TextView>(R.id.claim_attachments_add_button).performClick()
        // The add button starts a document picker for result, and the shadow captures that request
        // instead of launching anything.
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Replays the picker's answer, with the chosen document's URI as the result data.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri(name)))
    }

    private fun rows(picker: Activity) = TestSupport.texts(picker.findViewById<LinearLayout>(R.id.claim_attachments_container))

    private fun picker(given: List<String>, otherSize: Long, total: Long, single: Long): ClaimAttachmentsActivity {
        val list = ArrayList(given.map { ClaimAttachmentsActivity.Attachment(0, it, uri(it).toString(), files.getValue(it).size.toLong()) })
        // currentAttachmentSize is the size of this list plus otherSize, the bytes attached
        // elsewhere in the request; for example, referto (2 MiB) with otherSize 4 MiB gives 6 MiB.
        val intent = ClaimAttachmentsActivity.putAttachments(Intent(RuntimeEnvironment.getApplication(), ClaimAttachmentsActivity::class.java), list)
                .putExtra("currentAttachmentSize", otherSize + list.sumOf { it.size })
                .putExtra("maxAttachmentTotalSize", total)
                .putExtra("maxAttachmentSingleSize", single)
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test touches them.
        return Robolectric.buildActivity(ClaimAttachmentsActivity::class.java, intent).setup().get()
    }

    /** Taps a request screen's attachment field, picks the documents in the picker it opens and confirms. */
    private fun attach(screen: Activity, fieldId: Int, vararg names: String) {
        screen.findViewById<EditText>(fieldId).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // The picker runs with the very intent the screen sent, so it checks the limits and
        // current list the screen put there.
        val picker = Robolectric.buildActivity(ClaimAttachmentsActivity::class.java, request.intent).setup().get()
        names.forEach { pick(picker, it) }
        picker.findViewById<TextView>(R.id.claim_attachments_confirm_button).performClick()
        // Delivers the picker's result code and intent to the screen under the original request.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun <T : Activity> open(intro: Class<out Activity>, startId: Int): T {
        val introScreen = Robolectric.buildActivity(intro).setup().get()
        introScreen.findViewById<TextView>(startId).performClick()
        // The intro's start button launches the request screen, and a null from startNext fails
        // the test through !!.
        return TestSupport.startNext<T>()!!
    }

    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Dialog buttons act through a message on the main looper. */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        // Idling the main looper delivers that message, so the listener has run before the test
        // checks its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    private fun submitAndConfirm(screen: Activity, buttonId: Int): String {
        screen.findViewById<TextView>(buttonId).performClick()
        // The dialog appears only after submission completes, so this waits until an alert is
        // showing before reading it.
        TestSupport.idleUntil { (latestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = latestDialog() as AlertDialog
        val text = message(dialog)
        // Callers check isFinishing after this positive click.
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        return text
    }

    @Test
    fun refundWithPrescriptionAndInvoiceIsSentAndListed() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val screen = open<RefundRequestActivity>(RefundRequestIntroActivity::class.java, R.id.claim_refund_request_intro_start_button)
        assertEquals("Mario", screen.findViewById<EditText>(R.id.claim_refund_request_name_field).text.toString())
        assertEquals(MARIO_TAX_CODE, screen.findViewById<EditText>(R.id.claim_refund_request_taxcode_field).text.toString())
        // nanoTime makes the title unique, so the later list lookup finds this request and not one
        // stored by an earlier run.
        val title = "Rimborso visita " + System.nanoTime()
        type(screen, R.id.claim_refund_request_title_field, title)
        // The IBAN is typed in lower case, and the submission still succeeds.
        type(screen, R.id.claim_refund_request_iban_field, "it60x0542811101000000123456")
        attach(screen, R.id.claim_refund_request_prescription_field, "prescrizione.pdf")
        attach(screen, R.id.claim_refund_request_invoice_field, "fattura.pdf")
        // The invoice field shows a plural count of attached files, here one.
        assertEquals(screen.resources.getQuantityString(R.plurals.claim_refund_request_attachments_invoice_counter, 1, 1),
                screen.findViewById<EditText>(R.id.claim_refund_request_invoice_field).text.toString())

        assertEquals(screen.getString(R.string.success_refund_request), submitAndConfirm(screen, R.id.claim_refund_request_confirm_button))
        assertTrue(screen.isFinishing)
        // Fetches the claims back from the service to show the request was stored.
        val claims = WsManager.execute(WsManager.GetClaimRefundsRequest()).data!!.claimList
        assertTrue(claims.any { it.refund?.title == title })
    }

    @Test
    fun refundWithoutPrescriptionIsRefusedOnTheFieldAndBackAsksFirst() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        // Built directly, without the intro screen, since this test only needs the form.
        val screen = Robolectric.buildActivity(RefundRequestActivity::class.java).setup().get()
        type(screen, R.id.claim_refund_request_title_field, "Senza prescrizione")
        type(screen, R.id.claim_refund_request_iban_field, "IT60X0542811101000000123456")
        attach(screen, R.id.claim_refund_request_invoice_field, "fattura.pdf")
        screen.findViewById<TextView>(R.id.claim_refund_request_confirm_button).performClick()
        TestSupport.idleUntil { true }
        // Validation puts the empty-field error on the prescription layout and no dialog appears,
        // so nothing was sent.
        assertEquals(screen.getString(R.string.error_form_not_empty_field),
                screen.findViewById<TextInputLayout>(R.id.claim_refund_request_prescription_field_layout).error.toString())
        assertNull("nothing is sent", latestDialog())

        // Back on a filled form asks first: the negative button keeps the screen open and the
        // positive one finishes it.
        screen.onBackPressed()
        val exit = latestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.claim_request_alert_exit_message), message(exit))
        click(exit, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        click(latestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun refundOnAnEndedSessionOpensAuthentication() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val screen = Robolectric.buildActivity(RefundRequestActivity::class.java).setup().get()
        type(screen, R.id.claim_refund_request_title_field, "Sessione scaduta")
        type(screen, R.id.claim_refund_request_iban_field, "IT60X0542811101000000123456")
        attach(screen, R.id.claim_refund_request_prescription_field, "prescrizione.pdf")
        // Ends the session on the service side while the screen still holds a filled form.
        WsManager.execute(WsManager.LogoutRequest())
        // Drains the activities already started, so the next one read is the one caused by
        // submitting.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        screen.findViewById<TextView>(R.id.claim_refund_request_confirm_button).performClick()
        var next: Activity? = null
        // Waits for some activity to start, and submitting on an ended session must lead to
        // AuthenticationActivity.
        TestSupport.idleUntil { TestSupport.startNext<Activity>().also { next = it } != null }
        assertTrue(next is AuthenticationActivity)
    }

    @Test
    fun appointmentWithFacilityDateAndPrescriptionIsSentAndListed() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val screen = open<AppointmentRequestActivity>(AppointmentRequestIntroActivity::class.java, R.id.claim_appointment_request_intro_start_button)
        val title = "Visita " + System.nanoTime()
        type(screen, R.id.claim_appointment_request_title_field, title)
        type(screen, R.id.claim_appointment_request_service_field, "Visita cardiologica")
        type(screen, R.id.claim_appointment_request_doctor_field, "Dott. Neri")

        // The facility field opens FacilityActivity for result with the action getFacility.
        screen.findViewById<EditText>(R.id.claim_appointment_request_facility_field).performClick()
        val facilityRequest = shadowOf(screen).nextStartedActivityForResult
        assertEquals(FacilityActivity::class.java.name, facilityRequest.intent.component!!.className)
        assertEquals("getFacility", facilityRequest.intent.action)
        // A Facility parsed from JSON with the service's field names comes back as the picked
        // result, and its name then fills the field.
        val facility = Gson().fromJson("""{"idStruttura":101,"nome":"Poliambulatorio Colosseo"}""", Facility::class.java)
        shadowOf(screen).receiveResult(facilityRequest.intent, Activity.RESULT_OK, Intent().putExtra("facility", facility))
        assertEquals("Poliambulatorio Colosseo", screen.findViewById<EditText>(R.id.claim_appointment_request_facility_field).text.toString())

        val field = screen.findViewById<EditText>(R.id.claim_appointment_request_appointment_field)
        field.performClick()
        // Tomorrow keeps the chosen date in the future whenever the test runs.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        (latestDialog() as DatePickerDialog).run {
            updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("the time is asked after the date", field.text.isEmpty())
        (latestDialog() as TimePickerDialog).run {
            updateTime(10, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only the time part, 10:30, is checked at the end of the field text, and the date part is
        // not.
        assertTrue(field.text.toString(), field.text.endsWith("10:30"))
        attach(screen, R.id.claim_appointment_request_prescription_field, "prescrizione.pdf")

        assertEquals(screen.getString(R.string.success_appointment_request), submitAndConfirm(screen, R.id.claim_appointment_request_confirm_button))
        assertTrue(screen.isFinishing)
        val claims = WsManager.execute(WsManager.GetClaimAppointmentsRequest()).data!!.claimList
        assertTrue(claims.any { it.appointment?.title == title })
    }

    @Test
    fun pickerShowsAddsRemovesAndReturnsTheList() {
        // The limits are 7 MiB total and 5 MiB for a single file, and fattura (1200 bytes) fits
        // both.
        val picker = picker(listOf("prescrizione.pdf"), 0, 7L * MIB, 5L * MIB)
        assertEquals("prescrizione.pdf", rows(picker)[0])
        pick(picker, "fattura.pdf")
        // Rows may carry text besides the file name, so only the .pdf entries are compared.
        assertEquals(listOf("prescrizione.pdf", "fattura.pdf"), rows(picker).filter { it.endsWith(".pdf") })
        // Removing row 0 drops prescrizione, so only fattura comes back.
        remove(picker, 0)
        picker.findViewById<TextView>(R.id.claim_attachments_confirm_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = ClaimAttachmentsActivity.getAttachments(shadowOf(picker).resultIntent)
        assertEquals(listOf("fattura.pdf"), result.map { it.name })
        assertEquals(uri("fattura.pdf"), result[0].uri)
        // The returned size is the byte count the provider reported.
        assertEquals(1200L, result[0].size)
    }

    @Test
    fun pickerRefusesAFileOverTheSingleLimit() {
        val picker = picker(emptyList(), 0, 7L * MIB, 5L * MIB)
        // scansione is 6 MiB, over the 5 MiB single limit, so no row is added and the error names
        // the limit in MiB.
        pick(picker, "scansione.pdf")
        assertTrue(rows(picker).isEmpty())
        assertEquals(picker.getString(R.string.claim_attachments_error_single_size, 5L), message(latestDialog()!!))
    }

    @Test
    fun pickerRefusesAFileThatWouldPassTheTotalCountingTheOtherLists() {
        // 2 MiB given here + 4 MiB in the request's other lists: 1.5 MiB more would pass 7 MiB.
        val picker = picker(listOf("referto.pdf"), 4L * MIB, 7L * MIB, 5L * MIB)
        pick(picker, "esame.pdf")
        assertEquals(listOf("referto.pdf"), rows(picker).filter { it.endsWith(".pdf") })
        // The error names the total limit, 7 MiB.
        assertEquals(picker.getString(R.string.claim_attachments_error_total_size, 7L), message(latestDialog()!!))
        // Removing the given file frees its room.
        remove(picker, 0)
        // After the removal, 4 MiB plus 1.5 MiB is 5.5 MiB, which fits under 7 MiB, so the same
        // pick is accepted.
        pick(picker, "esame.pdf")
        assertEquals(listOf("esame.pdf"), rows(picker).filter { it.endsWith(".pdf") })
    }

    private fun remove(picker: Activity, row: Int) {
        // Each row in the container has its own remove control, and clicking it drops that row's
        // attachment.
        picker.findViewById<LinearLayout>(R.id.claim_attachments_container).getChildAt(row)
                .findViewById<android.view.View>(R.id.claim_attachment_remove).performClick()
    }
}
