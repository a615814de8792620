/*
 * Null-tolerant helpers that show a long toast or a dialog that can't be cancelled, with optional
 * callbacks.
 */
package unnamed

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.Toast

object DialogUtils {

    fun showToast(context: Context?, message: String?) {
        // If either argument is null, nothing is shown.
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    fun showDialog(context: Context?,
                   title: String?,
                   message: String?,
                   onPositive: (() -> Unit)? = null,
                   onNegative: (() -> Unit)? = null) {
        if (context == null) {
            return
        }
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        // The OK button is always added; with no onPositive it only dismisses.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { dialog, which ->
            dialog.dismiss()
            onPositive?.invoke()
        }
        // The No button appears only when a negative callback is given.
        if (onNegative != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.no)) { dialog, which ->
                dialog.dismiss()
                onNegative.invoke()
            }
        }
        // Back and outside taps can't close the dialog, so its buttons are the only way out.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
