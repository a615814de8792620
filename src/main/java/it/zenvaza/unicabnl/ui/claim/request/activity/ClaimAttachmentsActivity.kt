/*
 * Lets the user build a list of picked documents within size limits and hand it back to the
 * caller. The caller passes its list and the limits as intent extras, and getAttachments reads the
 * list into a working copy. The system picker adds to that copy through onActivityResult and
 * addAttachment, and each row's remove button takes one entry out. showAttachments redraws all
 * rows after every change, and confirm returns the whole list as an OK result.
 */
package it.zenvaza.unicabnl.ui.claim.request.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import it.zenvaza.unicabnl.R
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_claim_attachments.*
import unnamed.AuthBaseActivity
import unnamed.DialogUtils

class ClaimAttachmentsActivity : AuthBaseActivity() {

    /**
     * A picked document. The uri is kept as text so that the list can travel in an intent.
     */
    class Attachment(val id: Long, val name: String, private val uriString: String, val size: Long) : Serializable {
        val uri: Uri
            get() = Uri.parse(uriString)
    }

    companion object {
        private const val documentRequestCode = 13490
        private const val megabyte = 1024 * 1024

        fun putAttachments(intent: Intent, attachments: ArrayList<Attachment>): Intent {
            intent.putExtra("attachments", attachments)
            return intent
        }

        /**
         * A missing intent or extra gives an empty list.
         */
        @Suppress("UNCHECKED_CAST")
        fun getAttachments(intent: Intent?): ArrayList<Attachment> {
            return intent?.getSerializableExtra("attachments") as? ArrayList<Attachment> ?: ArrayList()
        }
    }

    /**
     * A copy of its own, changed by add and remove; the confirm result is built from it.
     */
    private val attachments by lazy { ArrayList(getAttachments(intent)) }

    /**
     * The caller's total less the list given here: what the other lists of the request hold.
     */
    private val otherAttachmentsSize by lazy {
        // Example: a caller total of 8 MB with 3 MB in this list leaves 5 MB. It is computed from
        // the list as it came in, so files added here are counted once, through attachments, in
        // the total check.
        intent.getLongExtra("currentAttachmentSize", 0L) - getAttachments(intent).sumOf { it.size }
    }
    private val maxTotalSize by lazy { intent.getLongExtra("maxAttachmentTotalSize", 0L) }
    /**
     * A missing extra reads as 0, and then any file with a size above zero fails the single check.
     */
    private val maxSingleSize by lazy { intent.getLongExtra("maxAttachmentSingleSize", 0L) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_attachments)
        setSupportActionBar(toolbar)
        enableHomeUp()

        claim_attachments_add_button.setOnClickListener {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            // CATEGORY_OPENABLE keeps to documents that can be opened as a stream, and any MIME
            // type is allowed; the pick comes back to onActivityResult under this request code.
            startActivityForResult(intent, documentRequestCode)
        }
        // Back and up leave without a result, so the caller keeps its list.
        claim_attachments_confirm_button.setOnClickListener {
            setResult(Activity.RESULT_OK, putAttachments(Intent(), attachments))
            finish()
        }
        showAttachments()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick has no OK result or no data, and nothing is added.
        if (requestCode == documentRequestCode && resultCode == Activity.RESULT_OK && uri != null) {
            addAttachment(uri)
        }
    }

    /**
     * Name and size come from the document's provider. A file over the single limit, or one that
     * would take all the request's attachments over the total limit, is refused with a dialog.
     */
    private fun addAttachment(uri: Uri) {
        val columns = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        // A provider that gives no cursor, or an empty one, leaves the list as it is; use closes
        // the cursor on both paths.
        val cursor = contentResolver.query(uri, columns, null, null, null) ?: return
        val attachment = cursor.use {
            if (!it.moveToFirst()) return
            // Column 0 is the name and column 1 the size, in the order of columns; the current
            // time serves as id.
            Attachment(System.currentTimeMillis(), it.getString(0), uri.toString(), it.getLong(1))
        }
        if (attachment.size > maxSingleSize) {
            // The limit is shown in whole megabytes by integer division: 5242880 bytes shows 5,
            // and 1572864 shows 1.
            DialogUtils.showDialog(this, "", getString(R.string.claim_attachments_error_single_size, maxSingleSize / megabyte))
            return
        }
        // Reaching the limit exactly is allowed. Example with a 10 MB total: 5 MB elsewhere, 3 MB
        // here and a new 3 MB file make 11 MB, which is refused.
        if (otherAttachmentsSize + attachments.sumOf { it.size } + attachment.size > maxTotalSize) {
            DialogUtils.showDialog(this, "", getString(R.string.claim_attachments_error_total_size, maxTotalSize / megabyte))
            return
        }
        attachments.add(attachment)
        showAttachments()
    }

    private fun showAttachments() {
        // Cleared first so that a redraw does not add the rows twice.
        claim_attachments_container.removeAllViews()
        for (attachment in attachments) {
            val row = layoutInflater.inflate(R.layout.item_claim_attachment, claim_attachments_container, false)
            row.findViewById<TextView>(R.id.claim_attachment_name).text = attachment.name
            row.findViewById<TextView>(R.id.claim_attachment_size).text = Formatter.formatShortFileSize(this, attachment.size)
            row.findViewById<View>(R.id.claim_attachment_remove).setOnClickListener {
                attachments.remove(attachment)
                showAttachments()
            }
            claim_attachments_container.addView(row)
        }
    }
}
