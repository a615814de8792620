/*
 * A single shared, stateless listener that dismisses whichever dialog it is attached to.
 */
package unnamed

import android.content.DialogInterface

object NegativeDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
