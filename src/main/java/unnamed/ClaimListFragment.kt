/*
 * Shows one list of claims, either refunds or appointments as chosen by the "type" argument, and
 * loads it once per fragment through WsManager on a background dispatcher. newInstance stores the
 * type, and onCreate reads it back and fails fast if it is absent. onViewCreated either reuses the
 * cached claimResult or starts a single load job that fills pendingLoad and claimResult.
 * showClaimList then builds a fresh ClaimAdapter, sets up the empty-state view for the type and
 * opens ClaimDetailActivity when a card is tapped. onDestroy cancels both the coroutine and the
 * network call held in pendingLoad.
 */
package unnamed

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.claim.ClaimDetailActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.AppointmentRequestIntroActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.RefundRequestIntroActivity
import kotlinx.android.synthetic.main.fragment_claim_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.Serializable

class ClaimListFragment : BaseFragment() {

    companion object {
        /**
         * The type goes into the arguments bundle so it survives when the framework recreates the
         * fragment; passing null makes onCreate throw.
         */
        fun newInstance(type: ClaimListType?) = ClaimListFragment().apply {
            arguments = Bundle().apply {
                putSerializable("type", type)
            }
        }

        /**
         * Serializable so putSerializable and getSerializable can carry it through the Bundle.
         */
        enum class ClaimListType : Serializable {
            REFUNDS, APPOINTMENTS
        }
    }

    /**
     * Set in onCreate before any view callback, so onViewCreated and showClaimList always see it
     * initialised.
     */
    lateinit var mType: ClaimListType
    /**
     * Held so a second onViewCreated while the load is still active does not launch a duplicate
     * request.
     */
    private var loadJob: Job? = null
    /**
     * Kept so onDestroy can cancel the underlying call, not only the coroutine.
     */
    private var pendingLoad: ApiRequest<ClaimResponse>? = null
    private var claimResult: ApiResponse<ClaimResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast plus elvis turns both a missing argument and a value of the wrong type
        // into the same IllegalStateException.
        mType = arguments?.getSerializable("type") as? ClaimListType ?: throw IllegalStateException("Type cannot be null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_claim_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        claim_refund_recycler_view.layoutManager = LinearLayoutManager(context)
        // claimResult belongs to the fragment, not the view, so it outlives a view rebuild. When
        // the view is recreated, the cached response is shown again without a second request, and
        // a load still running shows its result in the new view.
        if (claimResult != null) {
            showClaimList(claimResult)
        } else if (loadJob?.isActive != true) {
            // Runs on the main dispatcher so showLoading, hideLoading and view access happen on
            // the UI thread; only the execute call is moved off it.
            loadJob = GlobalScope.launch(Dispatchers.Main) {
                showLoading()
                // The when is exhaustive over both enum values, so a new list type needs its own
                // request here.
                pendingLoad = when (mType) {
                    ClaimListType.REFUNDS -> WsManager.GetClaimRefundsRequest()
                    ClaimListType.APPOINTMENTS -> WsManager.GetClaimAppointmentsRequest()
                }
                pendingLoad?.let { request ->
                    claimResult = async(Dispatchers.Default) { WsManager.execute(request) }.await()
                }
                // hideLoading runs before the isAdded check, so the loading indicator is cleared
                // even when the result is not shown.
                hideLoading()
                // Fragment detached from activity, or its view destroyed: a new view shows claimResult
                if (!isAdded || view == null) return@launch
                // When the response counts as unauthorized, authentication starts, and the list is
                // still rendered with whatever claimResult holds.
                if (!isNotUnauthorized(claimResult)) {
                    startAuthentication(true)
                }
                showClaimList(claimResult)
            }
        }

    }

    override fun onDestroy() {
        // Cancelling the job alone would not stop the network request, which is why the call is
        // cancelled as well.
        loadJob?.cancel()
        pendingLoad?.call?.cancel()
        super.onDestroy()
    }

    /**
     * A null or unsuccessful response shows a toast with its message, then renders an empty list,
     * so the empty view appears instead of a blank screen.
     */
    fun showClaimList(claimResult: ApiResponse<ClaimResponse>?) {
        if (claimResult == null || !claimResult.success) {
            DialogUtils.showToast(context, claimResult?.message)
        }

        // Each card passes its own view, so the detail screen scales up from that card's bounds;
        // for example, a 1080x200 card animates from a 1080x200 rectangle at its top-left corner.
        val listener = { view: View, claim: Claim ->
            val intent = Intent(context, ClaimDetailActivity::class.java)
            ClaimDetailActivity.putClaimExtra(intent, claim)
            val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
            startActivity(intent, options.toBundle())
        }

        val claimAdapter = ClaimAdapter(claimResult?.data?.claimList ?: ArrayList(), listener)
        // If view_empty_content is absent, the adapter gets no empty view and visibility is never
        // toggled.
        view_empty_content?.apply {
            // Both branches set the same icon, but each sets its own texts and its own request
            // screen for the action button.
            when (mType) {
                ClaimListType.REFUNDS -> {
                    findViewById<TextView>(R.id.view_empty_title)?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_medium, 0, 0)
                    findViewById<TextView>(R.id.view_empty_title)?.text = getString(R.string.claim_refund_list_empty_title)
                    findViewById<TextView>(R.id.view_empty_message)?.text = getText(R.string.claim_refund_list_empty_message)
                    findViewById<TextView>(R.id.view_empty_action)?.text = getString(R.string.claim_refund_list_empty_action_label)
                    findViewById<TextView>(R.id.view_empty_action).setOnClickListener {
                        startActivity(Intent(context, RefundRequestIntroActivity::class.java))
                    }
                }
                ClaimListType.APPOINTMENTS -> {
                    findViewById<TextView>(R.id.view_empty_title)?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_medium, 0, 0)
                    findViewById<TextView>(R.id.view_empty_title)?.text = getString(R.string.claim_appointment_list_empty_title)
                    findViewById<TextView>(R.id.view_empty_message)?.text = getText(R.string.claim_appointment_list_empty_message)
                    findViewById<TextView>(R.id.view_empty_action)?.text = getString(R.string.claim_appointment_list_empty_action_label)
                    findViewById<TextView>(R.id.view_empty_action).setOnClickListener {
                        startActivity(Intent(context, AppointmentRequestIntroActivity::class.java))
                    }
                }
            }
            // Here this is the empty container, and setEmptyView immediately toggles its
            // visibility from the item count.
            claimAdapter.setEmptyView(this)
        }

        // A new adapter is assigned on every call, so all cards are rebuilt from the given
        // response.
        claim_refund_recycler_view.adapter = claimAdapter
    }

    /**
     * Inner so it can use the fragment's getString and context.
     */
    inner class ClaimAdapter(private val items: List<Claim>, private val listener: (View, Claim) -> Unit)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The two view type ids map claim states to card layouts: WITH_REFUND gives 1 and
         * card_claim_refund, and WITHOUT_REFUND gives 2 and card_claim_appointment.
         */
        private val viewTypeRefund = 1
        private val viewTypeAppointment = 2

        /**
         * Any insert, remove or full change re-evaluates whether the empty view or the list is
         * shown.
         */
        private val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateEmptyState()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                updateEmptyState()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                updateEmptyState()
            }
        }

        private var emptyView: View? = null
        private var mRecyclerView: RecyclerView? = null

        init {
            // Registered in init so the observer is in place before any change notification.
            registerAdapterDataObserver(observer)
        }

        /**
         * Create ViewHolder with the corresponding item layout
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An unknown view type yields a holder around a blank View instead of throwing.
            val layoutId = when (viewType) {
                viewTypeRefund -> R.layout.card_claim_refund
                viewTypeAppointment -> R.layout.card_claim_appointment
                else -> return ItemViewHolder(View(context))
            }
            val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ItemViewHolder(itemView)
        }

        override fun getItemViewType(position: Int): Int {
            // Exhaustive over ClaimState, so every claim maps to one of the two view types.
            return when (items[position].claimState) {
                Claim.Companion.ClaimState.WITH_REFUND -> viewTypeRefund
                Claim.Companion.ClaimState.WITHOUT_REFUND -> viewTypeAppointment
            }
        }

        override fun getItemCount() = items.count()

        /**
         * Bind data to item view views
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only returns ItemViewHolder.
            with (holder as ItemViewHolder) {
                val claim = items[position]
                // This branch must agree with getItemViewType: the refund ids exist in
                // card_claim_refund and the appointment ids in card_claim_appointment, and the
                // holder was inflated from the layout for this state.
                if (claim.claimState == Claim.Companion.ClaimState.WITH_REFUND) {
                    itemView.findViewById<TextView>(R.id.claim_card_refund_title).text = getString(R.string.claim_card_refund)
                    itemView.findViewById<TextView>(R.id.claim_card_refund_subtitle).text = claim.refund?.title
                    itemView.findViewById<TextView>(R.id.claim_card_refund_date).text = HtmlUtils.getFormattedHtml(itemView.context, R.string.claim_card_date, Claim.formatDate(claim.reportDate))
                    itemView.findViewById<TextView>(R.id.claim_card_refund_status).text = claim.performanceStatus
                    // SRC_ATOP tints the status background with the colour for statusId while
                    // keeping the alpha of its shape.
                    itemView.findViewById<TextView>(R.id.claim_card_refund_status).background.setColorFilter(PorterDuffColorFilter(Claim.getStateColor(itemView.context, claim.statusId), PorterDuff.Mode.SRC_ATOP))
                } else {
                    itemView.findViewById<TextView>(R.id.claim_card_appointment_title).text = claim.appointment?.getTitle(itemView.context)
                    itemView.findViewById<TextView>(R.id.claim_card_appointment_subtitle).text = claim.appointment?.facilityName
                    // Date and time both come from the same appointmentDate but are formatted
                    // separately.
                    itemView.findViewById<TextView>(R.id.claim_card_appointment_date).text = HtmlUtils.getFormattedHtml(itemView.context, R.string.claim_card_date, Claim.formatDate(claim.appointment?.appointmentDate))
                    itemView.findViewById<TextView>(R.id.claim_card_appointment_time).text = HtmlUtils.getFormattedHtml(itemView.context, R.string.claim_card_time, Claim.formatTime(claim.appointment?.appointmentDate))
                }

                // The listener is set again on every bind, so a recycled card opens the claim it
                // currently shows.
                itemView.setOnClickListener {
                    listener.invoke(itemView, claim)
                }
            }
        }

        /**
         * Declare view holder
         */
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * none() is true for a list with zero items.
         */
        private fun isEmpty() = items.none()

        /**
         * Stores the view and applies the current empty state at once.
         */
        fun setEmptyView(emptyView: View) {
            this.emptyView = emptyView
            updateEmptyState()
        }

        /**
         * With no empty view set, nothing changes. An empty list makes the recycler INVISIBLE, so
         * it keeps its layout space, and the empty view VISIBLE; otherwise the recycler is VISIBLE
         * and the empty view is GONE.
         */
        private fun updateEmptyState() {
            emptyView?.apply {
                if (isEmpty()) {
                    mRecyclerView?.visibility = View.INVISIBLE
                    emptyView?.visibility = View.VISIBLE
                } else {
                    mRecyclerView?.visibility = View.VISIBLE
                    emptyView?.visibility = View.GONE
                }
            }
        }

        /**
         * Keeps the reference so updateEmptyState can toggle the recycler; it is cleared on detach
         * so the adapter does not hold a detached view.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            mRecyclerView = recyclerView
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            mRecyclerView = null
            super.onDetachedFromRecyclerView(recyclerView)
        }
    }
}
