/*
 * Two device helpers. One turns a byte count into a short size with 1024-based units. The other is
 * a root check that tries build tags, then known su paths, then a `which su` lookup, and returns
 * true at the first hit.
 */
package unnamed

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import kotlin.math.ln
import kotlin.math.pow

object DeviceUtils {

    private val UNIT = 1024

    /**
     * For example, 1536 gives exp = (int)(ln 1536 / ln 1024) = 1, so "K" and 1536 / 1024 = "1.5
     * KB". 1023 gives "1023 B". Negative counts are also below 1024 and print as bytes. The
     * decimal separator follows the default locale.
     */
    fun formatFileSize(bytes: Long): String {
        if (bytes < UNIT) {
            return "$bytes B"
        }
        val exp = (ln(bytes.toDouble()) / ln(UNIT.toDouble())).toInt()
        // For any Long of at least 1024, exp is between 1 and 6, so exp - 1 stays inside the six
        // prefixes.
        val pre = "KMGTPE"[exp - 1].toString()
        return String.format("%.1f %sB", bytes / UNIT.toDouble().pow(exp.toDouble()), pre)
    }

    fun isDeviceRooted(): Boolean {
        val buildTags = Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }
        val files = arrayOf("/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su")
        for (path in files) {
            if (File(path).exists()) return true
        }
        // The last fallback runs a lookup for su.
        return isSuInstalled()
    }

    private fun isSuInstalled(): Boolean {
        var process: Process? = null
        // Any first line of output counts as su found, and any failure to start or read the
        // process counts as not found. The process is destroyed in every case.
        return try {
            process = Runtime.getRuntime().exec(arrayOf(
                    "/system/xbin/which", "su"))
            val output = BufferedReader(InputStreamReader(process?.inputStream))
            output.readLine() != null
        } catch (t: Throwable) {
            false
        } finally {
            process?.destroy()
        }
    }
}
