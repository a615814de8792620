/*
 * Shows one module, taken from the "module" argument, together with an "isActive" flag.
 * onCreateView adds a tappable row per benefit that starts PolicyBenefitActivity, then an
 * underlined header per link that opens its URL. Both kinds of row go into the same container,
 * benefits first. onViewCreated fills the title, the subtitle chosen by active state, the
 * description and an image picked by module id. For inactive modules it also reveals an add button
 * whose alert has OK and No buttons that only dismiss it.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.policy.activity.PolicyBenefitActivity

/**
 * A simple [Fragment] subclass.
 *
 */
class PolicyDetailFragment : BaseFragment() {
    private val mModule: ProductResponse.Module? by lazy {
        arguments?.getSerializable("module") as? ProductResponse.Module
    }
    private val mIsActive: Boolean by lazy {
        // A missing or non-Boolean value counts as inactive, which makes the add button visible.
        arguments?.getSerializable("isActive") as? Boolean ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_policy_detail, container, false)

        val linearLayout = view.findViewById<LinearLayout>(R.id.policy_detail_container)

        // A null module or null benefit list adds no rows.
        mModule?.benefits?.forEach { benefit ->
            FieldViewFactory.createCheckLabelView(inflater, benefit.name, linearLayout).setOnClickListener {
                val intent = Intent(context, PolicyBenefitActivity::class.java)
                // The new activity scales up from the clicked row's own bounds, starting at its
                // top-left corner and using its full width and height.
                val options = ActivityOptionsCompat.makeScaleUpAnimation(it, 0, 0, it.width, it.height)
                intent.putExtra("benefit", benefit)
                // Passes the module name for the benefit screen; this is null when the module is
                // absent.
                intent.putExtra("moduleTitle", mModule?.name)
                startActivity(intent, options.toBundle())
            }
        }

        mModule?.links?.forEach { link ->
            FieldViewFactory.createHeaderView(inflater, HtmlUtils.fromHtml("<u>" + link.label + "</u>"), linearLayout).let {
                it.setOnClickListener { _ ->
                    IntentLauncher.openUrl(it.context, link.url)
                }

                (it as? TextView)?.let {
                    it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.policy_detail_title).text = mModule?.name

        view.findViewById<TextView>(R.id.policy_detail_subtitle).text = getText(if (mIsActive) R.string.policy_detail_benefit_active else R.string.policy_detail_benefit_inactive)

        view.findViewById<TextView>(R.id.policy_detail_description).text = mModule?.description

        // The drawable name is built from the module id, so id 3 gives "garanzia_03" and id 12
        // gives "garanzia_012".
        view.findViewById<ImageView>(R.id.policy_detail_image).setImageResource(HtmlUtils.getDrawableId(context, "garanzia_0" + mModule?.id))

        // Active modules never touch the button here, so it keeps the visibility set in the
        // layout.
        if (!mIsActive) {
            view.findViewById<Button>(R.id.policy_detail_add_benefit_button).let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    showCallAlert(it.context)
                }
            }

        }
    }

    private fun showCallAlert(context: Context) {
        // The dialog is created first, and its buttons are then attached to the built dialog with
        // setButton.
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(R.string.policy_detail_benefit_call_alert_title)
        alertDialog.setMessage(getString(R.string.policy_detail_benefit_call_alert_message))
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), PositiveDismissListener)
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.no), NegativeDismissListener)
        // Back presses and outside touches do not close it; only the two buttons do.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {}

}
