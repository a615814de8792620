/*
 * Loads and shows the home screen's card list. Once the view exists, it fetches policies, refund
 * claims, appointment claims and product info one after another off the main thread, then shows
 * either a two-column grid of mixed cards or an empty-state panel. The four results are kept in
 * fields and read only after every request has returned. The host context must implement Callback,
 * which is enforced in onAttach, and loadData reports tip visibility through it at the end. The
 * loading coroutine is cancelled in onDestroy.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.claim.ClaimDetailActivity
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import it.zenvaza.unicabnl.ui.policy.activity.PolicyDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class HomeFragment : BaseFragment() {

    private lateinit var mCallback: Callback

    interface Callback {
        fun updateTipVisibility(mode: Int, show: Boolean)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement Callback makes attach throw, so mCallback is always set
        // before onViewCreated can start loading.
        mCallback = context as? Callback
                ?: throw IllegalStateException("$context must implements javaClass interface")
    }


    private var dataJob: Job? = null

    private var pendingJob: Job? = null

    private val TAG = HomeFragment::class.java.name


    private var policiesData: ApiResponse<List<Policy>>? = null

    private var claimsData: ApiResponse<ClaimResponse>? = null

    private var appointmentClaimsData: ApiResponse<ClaimResponse>? = null

    private var tipsData: ApiResponse<ProductResponse>? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // GlobalScope is not tied to the fragment's lifecycle, so the cancel in onDestroy is the
        // only thing that stops this job. The Main dispatcher keeps the UI work in loadData on the
        // main thread.
        dataJob = GlobalScope.launch(Dispatchers.Main) {
            loadData()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Cancelling while a request is in flight makes the pending withContext throw on resume,
        // so no rendering happens after destroy.
        dataJob?.cancel()
        pendingJob?.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private suspend fun loadData() {

        showLoading()

        val policiesRequest = WsManager.GetPoliciesRequest()
        val claimsRequest = WsManager.GetClaimRefundsRequest()
        val appointmentClaimsRequest = WsManager.GetClaimAppointmentsRequest()
        val tipsRequest = WsManager.GetProductInfoRequest()

        // Each withContext suspends until its request completes, so the four calls run one after
        // another and the total wait is their sum.
        policiesData = withContext(Dispatchers.Default) {
            WsManager.execute(policiesRequest)
        }

        claimsData = withContext(Dispatchers.Default) {
            WsManager.execute(claimsRequest)
        }

        appointmentClaimsData = withContext(Dispatchers.Default) {
            WsManager.execute(appointmentClaimsRequest)
        }

        tipsData = withContext(Dispatchers.Default) {
            WsManager.execute(tipsRequest)
        }

        hideLoading()

        // Loading may finish after the fragment has been detached, and the rendering below needs
        // its view, context and string resources.
        if (!isAdded) return


        // Only the first three responses are checked here; the product info response never
        // triggers authentication.
        if (!isNotUnauthorized(policiesData)) {
            startAuthentication(true)
            return
        }

        if (!isNotUnauthorized(claimsData)) {
            startAuthentication(true)
            return
        }

        if (!isNotUnauthorized(appointmentClaimsData)) {
            startAuthentication(true)
            return
        }


        runBlocking {
            // The list is rendered if any one of the four responses succeeded. Only when all fail
            // is the generic network toast shown, and the content is left as it was.
            when {
                (policiesData?.success == true || claimsData?.success == true || appointmentClaimsData?.success == true || tipsData?.success == true) -> {

                    val policies = policiesData?.data
                    val claims = claimsData?.data?.claimList
                    val appointmentClaims = appointmentClaimsData?.data?.claimList

                    // Tips are ignored here, so the empty panel appears whenever there are no
                    // policies and no claims of either kind.
                    if (policies.isNullOrEmpty() && claims.isNullOrEmpty() && appointmentClaims.isNullOrEmpty()) {

                        view!!.findViewById<View>(R.id.view_empty_content).apply {

                            findViewById<TextView>(R.id.view_empty_title).text = getString(R.string.home_list_empty_title)
                            findViewById<TextView>(R.id.view_empty_message).text = getString(R.string.home_list_empty_message)

                            findViewById<TextView>(R.id.view_empty_title).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_medium, 0, 0)

                            visibility = View.VISIBLE
                        }

                        (activity as? HomeActivity)?.hideBottomSheet()
                    } else {


                        val onPolicyClick: (Policy) -> Unit = {
                            startActivity(Intent(this@HomeFragment.context, PolicyDetailActivity::class.java))
                        }

                        val onIgnoreTipClick: (Tip) -> Unit = {
                            // tips have no click action
                        }

                        // The detail screen scales up from the tapped card's bounds, starting at
                        // its top-left corner.
                        val onClaimClick: (View, Claim) -> Unit = { view, item ->

                            val intent = Intent(this@HomeFragment.context, ClaimDetailActivity::class.java)
                            ClaimDetailActivity.putClaimExtra(intent, item)

                            val transition = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                            startActivity(intent, transition.toBundle())
                        }


                        view?.findViewById<RecyclerView>(R.id.fragment_home_recycler_view)?.scheduleLayoutAnimation()

                        // Refund claims come before appointment claims in the list.
                        val claimItems = ArrayList<Claim>()
                        claims?.let { claimItems.addAll(it) }
                        appointmentClaims?.let { claimItems.addAll(it) }

                        val tips = WsManager.getStaticItems()
                        // The card order is built here. With one or more policies, four static
                        // tips and two claims, the result is policy, tip0, tip1, claim, claim,
                        // tip2, tip3. Missing tips are skipped by getOrNull.
                        val cardItems = ArrayList<Any>()

                        if (!policies.isNullOrEmpty()) {
                            // Only the first policy gets a card, even when several are returned.
                            cardItems.add(policies[0])
                        }

                        tips.getOrNull(0)?.let { cardItems.add(it) }
                        tips.getOrNull(1)?.let { cardItems.add(it) }
                        cardItems.addAll(claimItems)
                        tips.getOrNull(2)?.let { cardItems.add(it) }
                        tips.getOrNull(3)?.let { cardItems.add(it) }

                        val adapter = HomeCardAdapter(cardItems, tipsData?.data?.modules, onPolicyClick, onIgnoreTipClick, onClaimClick)

                        val manager = GridLayoutManager(this@HomeFragment.context, 2)
                        // The adapter's span lookup decides which cards fill both columns of the
                        // two-span grid.
                        manager.spanSizeLookup = adapter.GridSpanSizeLookup()

                        view?.findViewById<RecyclerView>(R.id.fragment_home_recycler_view)?.layoutManager = manager
                        view?.findViewById<RecyclerView>(R.id.fragment_home_recycler_view)?.adapter = adapter

                    }
                }
                else -> DialogUtils.showToast(this@HomeFragment.context, getString(R.string.error_network_unknown))
            }
        }


        // This is true only when the first policy has at least one module that is active and whose
        // id is not "5". It runs whether or not the list was rendered above.
        val isActivationAvailable = policiesData?.data?.firstOrNull()?.modules?.firstOrNull { it.active && it.id != "5" } != null

        // Null policy data counts as zero policies. With none, the tip is reported in mode 0 and
        // hidden; otherwise mode 1 uses the computed flag.
        if (policiesData?.data?.size ?: 0 > 0) {
            mCallback.updateTipVisibility(1, isActivationAvailable)
        } else {
            mCallback.updateTipVisibility(0, false)
        }

    }

}
