/*
 * Fragment that inflates the digital card layout and fills its description TextView with the
 * digital_card_description string, rendered from HTML.
 */
package unnamed

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.zenvaza.unicabnl.R

class DigitalCardFragment : BaseFragment() {
    private val TAG = DigitalCardFragment::class.java.name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_digital_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From API 24 the two-argument fromHtml with compact mode is used; older devices get the
        // one-argument form. This matches the branch in HtmlUtils.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.digital_card_description).text =
                    Html.fromHtml(getString(R.string.digital_card_description), Html.FROM_HTML_MODE_COMPACT)
        } else {
            requireView().findViewById<TextView>(R.id.digital_card_description).text =
                    Html.fromHtml(getString(R.string.digital_card_description))
        }
    }

    /**
     * Only delegates to super; no view-specific cleanup is done here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
