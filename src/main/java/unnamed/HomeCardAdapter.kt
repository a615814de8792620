/*
 * Shows a mixed home feed of policies, claims and tips as cards in a RecyclerView. getItemViewType
 * sorts each item of the untyped list by its runtime class, and for claims also by claim state,
 * into one of four view types. onCreateViewHolder inflates the card layout for that type.
 * onBindViewHolder casts the item back to its class, fills the card's views and routes clicks to
 * the matching listener lambda. The module list given at construction is indexed by id in
 * modulesByCode, and that index labels the benefit entries on the policy card. GridSpanSizeLookup
 * gives policy and claim cards two spans and tips one span.
 */
package unnamed

import android.support.v4.content.ContextCompat
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v7.widget.GridLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import it.zenvaza.unicabnl.R

class HomeCardAdapter(
    private val items: List<Any>,
    modules: List<ProductResponse.Module>?,
    private val policyListener: (Policy) -> Unit,
    private val tipListener: (Tip) -> Unit,
    private val claimListener: (View, Claim) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type values only need to be distinct from each other and from -1, which
     * getItemViewType returns for items of any other class.
     */
    private val refundViewType = 1
    private val appointmentViewType = 2
    private val policyViewType = 0
    private val tipViewType = 3
    // Module descriptions by code, used for the labels of the policy card's benefits
    private val modulesByCode = HashMap<String, ProductResponse.Module>()


    /**
     * A plain holder with no cached views. Each bind looks up its views again with findViewById on
     * itemView.
     */
    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Maps module ids "1" to "6" to a drawable, using "primary" when the module is active
             * and "medium" otherwise. For example, id "3" when inactive gives
             * "ic_surgery_32_medium". Any other id gives 0, no icon.
             */
            fun moduleIconRes(context: Context, module: Policy.Module): Int {
                val suffix = if (module.active) "primary" else "medium"
                return when (module.id) {
                    "1" -> HtmlUtils.getDrawableId(context, "ic_hospital_32_$suffix")
                    "2" -> HtmlUtils.getDrawableId(context, "ic_clinic_32_$suffix")
                    "3" -> HtmlUtils.getDrawableId(context, "ic_surgery_32_$suffix")
                    "4" -> HtmlUtils.getDrawableId(context, "ic_injury_32_$suffix")
                    "5" -> HtmlUtils.getDrawableId(context, "ic_dental_32_$suffix")
                    "6" -> HtmlUtils.getDrawableId(context, "ic_assistance_32_$suffix")
                    else -> 0
                }
            }
        }
    }

    init {
        // getItemId returns the position, so each item's stable id is simply its index in items.
        setHasStableIds(true)
        // If modules is null, the map stays empty. If two modules share an id, the later one
        // replaces the earlier.
        for (module in modules.orEmpty()) {
            modulesByCode[module.id] = module
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            policyViewType -> LayoutInflater.from(parent.context).inflate(R.layout.card_policy, parent, false)
            tipViewType -> LayoutInflater.from(parent.context).inflate(R.layout.card_tip, parent, false)
            refundViewType -> LayoutInflater.from(parent.context).inflate(R.layout.card_claim_refund, parent, false)
            appointmentViewType -> LayoutInflater.from(parent.context).inflate(R.layout.card_claim_appointment, parent, false)
            else -> View(parent.context)
        }
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always succeeds, because onCreateViewHolder returns only CardViewHolder
        // instances.
        val viewHolder = holder as CardViewHolder
        val viewType = getItemViewType(position)
        when (viewType) {
            policyViewType -> {
                val policy = items[position] as Policy
                val view = viewHolder.itemView
                // The title shows the logged-in account's name and surname. With no session or no
                // account data, the text is set to null and the title shows nothing.
                view.findViewById<TextView>(R.id.card_policy_title).text = WsManager.userSession?.accountData?.let {
                    "${it.name} ${it.surname}"
                }
                view.findViewById<TextView>(R.id.card_policy_subtitle).text = view.context.getString(R.string.home_policy_card_policy_number, policy.policyNumber)
                // Only active modules are counted, and a null module list counts as 0. For
                // example, modules flagged active, inactive and active give 2.
                view.findViewById<TextView>(R.id.card_policy_assurance_counter).text =
                    HtmlUtils.getFormattedHtml(view.context, R.string.home_policy_card_benefit_number, policy.modules?.count { it.active } ?: 0)
                view.findViewById<TextView>(R.id.card_policy_renewal_date).text =
                    HtmlUtils.getFormattedHtml(view.context, R.string.home_policy_card_renewal_date, Policy.formatDisplayDate(policy.effectiveDate))

                view.findViewById<Button>(R.id.card_policy_show_policy).setOnClickListener { _ ->
                    policyListener.invoke(policy)
                }

                // Holders are recycled, so the benefit views from a previously bound policy must
                // be removed first; otherwise each rebind would add more views to the grid.
                view.findViewById<GridLayout>(R.id.card_policy_indicator_container).removeAllViews()
                policy.modules?.forEach { module ->
                    val layout = view.findViewById<GridLayout>(R.id.card_policy_indicator_container)
                    val moduleText = LayoutInflater.from(layout.context).inflate(R.layout.card_policy_benefit_item, layout, false) as TextView
                    // The label comes from the module passed to the constructor that has the same
                    // id. An id with no match gives null, and the label is empty.
                    moduleText.text = modulesByCode[module.id]?.name
                    moduleText.setCompoundDrawablesWithIntrinsicBounds(0, CardViewHolder.moduleIconRes(view.context, module), 0, 0)
                    // Only active modules are restyled. Inactive ones keep the default look of the
                    // freshly inflated item layout, so nothing needs resetting.
                    if (module.active) {
                        moduleText.setBackgroundResource(R.color.home_card_policy_module_item_background_active)
                        moduleText.setTextColor(ContextCompat.getColor(layout.context, R.color.home_card_policy_module_item_text_active))
                    }

                    layout.addView(moduleText)
                }
            }
            // Both claim card types bind here. The branch below is picked by claimState, the same
            // value getItemViewType used, so the view ids it looks up exist in the inflated
            // layout. A claim whose state is neither of the two gets the refund layout, but only
            // its click listener is set.
            refundViewType, appointmentViewType -> {
                val claim: Claim = items[position] as Claim
                val view = viewHolder.itemView

                if (claim.claimState == Claim.Companion.ClaimState.WITH_REFUND) {
                    view.findViewById<TextView>(R.id.claim_card_refund_title).text = view.context.getString(R.string.claim_card_refund)
                    view.findViewById<TextView>(R.id.claim_card_refund_subtitle).text = claim.refund?.title
                    view.findViewById<TextView>(R.id.claim_card_refund_date).text = HtmlUtils.getFormattedHtml(view.context, R.string.claim_card_date, Claim.formatDate(claim.reportDate))
                    view.findViewById<TextView>(R.id.claim_card_refund_status).text = claim.performanceStatus
                    val statusLabel = view.findViewById<TextView>(R.id.claim_card_refund_status)
                    val statusLabelBackground = statusLabel.background
                    // Tints the status label's background with the colour for statusId. SRC_ATOP
                    // keeps the drawable's shape and replaces only its colour.
                    statusLabelBackground.colorFilter = PorterDuffColorFilter(Claim.getStateColor(view.context, claim.statusId), PorterDuff.Mode.SRC_ATOP)
                } else if (claim.claimState == Claim.Companion.ClaimState.WITHOUT_REFUND) {
                    val appointment = claim.appointment
                    view.findViewById<TextView>(R.id.claim_card_appointment_title).text = appointment?.getTitle(view.context)
                    view.findViewById<TextView>(R.id.claim_card_appointment_subtitle).text = appointment?.facilityName
                    view.findViewById<TextView>(R.id.claim_card_appointment_date).text = HtmlUtils.getFormattedHtml(view.context, R.string.claim_card_date, Claim.formatDate(appointment?.appointmentDate))
                    view.findViewById<TextView>(R.id.claim_card_appointment_time).text = HtmlUtils.getFormattedHtml(view.context, R.string.claim_card_time, Claim.formatTime(appointment?.appointmentDate))
                }

                // The listener receives the card view as well as the claim.
                view.setOnClickListener { claimListener.invoke(view, claim) }
            }
            tipViewType -> {
                val tip: Tip = items[position] as Tip
                val view = viewHolder.itemView

                view.findViewById<TextView>(R.id.card_tip_title).text = tip.title
                view.findViewById<TextView>(R.id.card_tip_subtitle).text = tip.content
                // The image is resolved at bind time from the resource name stored on the tip.
                view.findViewById<ImageView>(R.id.card_tip_image).setImageResource(HtmlUtils.getDrawableId(view.context, tip.drawableResourceName))

                view.setOnClickListener { tipListener.invoke(tip) }
            }
            else -> {
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Claims split by state: WITHOUT_REFUND maps to the appointment card, and every other state
     * maps to the refund card. Items that are not a Policy, Claim or Tip get -1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when(item) {
            is Policy -> policyViewType
            is Claim -> {
                if (item.claimState == Claim.Companion.ClaimState.WITHOUT_REFUND) appointmentViewType
                else refundViewType
            }
            is Tip -> tipViewType
            else -> -1
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * An inner class, so it can call the adapter's getItemViewType. The sizes assume a two-span
     * grid: policy and claim cards fill the full width, and two consecutive tips share one row.
     */
    inner class GridSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = when (getItemViewType(position)) {
            policyViewType -> 2
            refundViewType -> 2
            appointmentViewType -> 2
            tipViewType -> 1
            else -> -1
        }
    }
}
