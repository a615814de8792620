/*
 * Reads a picked attachment fully into memory and packs it, Base64-encoded, into a
 * ClaimAttachment. It also chains a date picker into a time picker so the caller gets one combined
 * Date. Once a day is picked, DatePickerListener opens a 24-hour TimePickerDialog on the owner
 * activity, preset to the current time. TimePickerListener passes the chosen hour and minute to a
 * closure that still holds that year, month and day.
 */
package unnamed

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.Base64
import android.widget.DatePicker
import android.widget.TimePicker
import it.zenvaza.unicabnl.ui.claim.request.activity.ClaimAttachmentsActivity
import java.util.Calendar
import java.util.Date

open class ClaimAttachmentEncoder : AuthBaseActivity() {

    companion object {

        fun encodeAttachment(context: Context, attachment: ClaimAttachmentsActivity.Attachment): ClaimAttachment {
            val id: String = attachment.id.toString()
            val filename: String = attachment.name
            // The !! throws if the resolver returns no stream; use closes the stream even when
            // reading fails.
            val inputStream = context.contentResolver.openInputStream(attachment.uri)!!
            val byteArray: ByteArray = inputStream.use { it.readBytes() }
            // Size is the raw byte count, not the length of the encoded text.
            val filesize = byteArray.size.toLong()
            // NO_WRAP yields one line with no newlines; every 3 raw bytes become 4 characters.
            val base64Data = Base64.encodeToString(byteArray, Base64.NO_WRAP)
            return ClaimAttachment(id, filename, filesize, base64Data)
        }
    }

    class DatePickerListener(
            private val owner: ClaimAttachmentEncoder,
            private val callback: (Date) -> Unit
    ) : DatePickerDialog.OnDateSetListener {

        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            val listener = TimePickerListener { hourOfDay: Int, minute: Int ->
                val calendar = Calendar.getInstance()
                // Month is zero-based, as the picker supplies it; seconds and milliseconds are
                // untouched, so they keep the values from getInstance.
                calendar.set(year, month, dayOfMonth, hourOfDay, minute)
                callback(Date(calendar.timeInMillis))
            }
            val calendar = Calendar.getInstance()
            val hours = calendar[Calendar.HOUR_OF_DAY]
            val minutes = calendar[Calendar.MINUTE]
            TimePickerDialog(owner, listener, hours, minutes, true).show()
        }

    }

    private class TimePickerListener(private val onTimeAvailable: (Int, Int) -> Unit) : TimePickerDialog.OnTimeSetListener {

        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            onTimeAvailable(hourOfDay, minute)
        }

    }
}
