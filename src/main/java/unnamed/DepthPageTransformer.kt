/*
 * Animates ViewPager transitions: a page shrinks toward MIN_SCALE and fades toward MIN_ALPHA as it
 * moves off-centre, and a page at more than 0.95 of a page from centre is hidden with alpha 0.
 */
package unnamed

import android.support.v4.view.ViewPager
import android.view.View

class DepthPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        if (position < -0.95 || position > 0.95) {
            view.setAlpha(0F)
        } else if (position <= -1 || position > 1) {
        } else {
            val pageHeight = view.height.toFloat()
            // At position 0.5: max(0.85, 1 - 0.5 * 0.15) = 0.925, and alpha becomes (0.075 / 0.15)
            // * 0.8 + 0.2 = 0.6.
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE))
            val vertMargin: Float = pageHeight * (1 - scaleFactor) / 2
            val horzMargin: Float = view.width.toFloat() * (1 - scaleFactor) / 2

            // Center vertically
            view.pivotY = 0.5f * pageHeight
            // For a 1080x1920 page at scale 0.925, horzMargin is 40.5 and vertMargin is 72, so a
            // right-hand page shifts by -40.5 + 36 = -4.5.
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha = ((scaleFactor - MIN_SCALE)
                    / (1 - MIN_SCALE) * (1 - MIN_ALPHA) + MIN_ALPHA)
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.20f
    }

}
