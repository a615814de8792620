/*
 * Stateless helpers that render HTML into Spanned text across API levels, resolve a drawable id by
 * name, convert dp to pixels, pick a power-of-two bitmap sample size and write bytes to a file.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object HtmlUtils {

    fun fromHtml(text: String): Spanned {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        } else {
            return Html.fromHtml(text)
        }
    }

    fun getFormattedHtml(context: Context, resId: Int, vararg args: Any): Spanned {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // args are formatted into the resource string first, so any markup inside them is
            // parsed as HTML too.
            return Html.fromHtml(context.getString(resId, *args), Html.FROM_HTML_MODE_COMPACT)
        } else {
            return Html.fromHtml(context.getString(resId, *args))
        }
    }

    fun getDrawableId(context: Context?, name: String?): Int {
        // getIdentifier gives 0 when no drawable matches; a null context also yields 0.
        return context?.resources?.getIdentifier(name, "drawable", context.packageName) ?: 0
    }

    fun dpToPx(context: Context, dp: Int): Float {
        // For example, 16 dp at density 2.0 returns 32f.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), context.resources.getDisplayMetrics())
    }

    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // For a 4000x3000 image and a 1000x1000 request, the halves are 2000 and 1500: step 1
        // passes and gives 2, then 1500/2 = 750 < 1000 stops the loop, so the result is 2.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun writeBytesToFile(byteArrayToWrite: ByteArray, outFile: File): Boolean {
        try {
            // An existing file is overwritten, and use closes the stream on both paths.
            FileOutputStream(outFile).use { out -> out.write(byteArrayToWrite) }
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Reached only after a caught failure, whose stack trace has been printed.
        return false
    }
}
