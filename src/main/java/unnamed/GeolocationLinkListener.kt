/*
 * On click, reads the geolocation privacy URL string through the fragment and opens it with
 * IntentLauncher, using the anchor view's context.
 */
package unnamed

import android.view.View
import it.zenvaza.unicabnl.R

internal class GeolocationLinkListener(
    private val anchor: View,
    private val fragment: SignUpStep2Fragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        IntentLauncher.openUrl(
            anchor.context,
            fragment.getString(R.string.geolocalization_privacy_url)
        )
    }
}
