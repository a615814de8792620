/*
 * Starts the dialer, mail or browser activity for a Uri. Each call does so only when context is
 * non-null and an installed activity resolves the intent; otherwise nothing happens.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentLauncher {

    fun dial(context: Context?, uri: Uri) {
        val intent = Intent(Intent.ACTION_DIAL, uri)
        if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent)
        }
    }

    fun sendEmail(context: Context?, uri: Uri) {
        // The mailto Uri goes in as data so that SENDTO resolves to mail apps.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = uri
        if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent)
        }
    }

    fun openUrl(context: Context?, uriString: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent)
        }
    }

}
