/*
 * Requests product info and the user's policies in parallel, then fills a view pager with one
 * PolicyDetailFragment per product module. Each page gets the module and whether the first
 * returned policy lists that module as active. An unauthorized response starts authentication, and
 * missing data shows the failing response's message as a toast. loadJob holds the load so
 * onDestroy can cancel it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v4.view.ViewPager
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator
import it.zenvaza.unicabnl.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PolicyFragment : BaseFragment() {

    var loadJob : Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadJob = GlobalScope.launch (Dispatchers.Main) {
            showLoading()

            // Product info and policies are requested in parallel
            val modulesTask = async(Dispatchers.Default) { WsManager.execute(WsManager.GetProductInfoRequest()) }
            val policiesTask = async(Dispatchers.Default) { WsManager.execute(WsManager.GetPoliciesRequest()) }

            // Both results are awaited before the loading overlay is hidden, so it stays up until
            // the slower request finishes.
            val modulesResponse = modulesTask.await()
            val policiesResponse = policiesTask.await()

            hideLoading()
            // If the fragment is no longer attached, it stops here before touching views or
            // childFragmentManager.
            if(!isAdded) return@launch

            // Authentication is started if either response is unauthorized, but execution still
            // continues to the data checks below.
            if (!isNotUnauthorized(modulesResponse) || !isNotUnauthorized(policiesResponse)) {
                startAuthentication(true)
            }

            val modules = if (modulesResponse.success) modulesResponse.data else null
            val policies = if (policiesResponse.success) policiesResponse.data else null
            // Only the first policy is used; an empty or failed list gives null and leads to the
            // policies toast.
            val policy = policies?.getOrNull(0)

            if (modules == null) {
                DialogUtils.showToast(context, modulesResponse.message)
            } else if (policy == null) {
                DialogUtils.showToast(context, policiesResponse.message)
            } else {
                val adapter = FragmentTabAdapter<PolicyDetailFragment>(childFragmentManager)

                for(module in modules.modules) {
                    // For example, a module whose id appears in policy.modules with active false
                    // gives false, and a null policy.modules also gives false.
                    val enabled = policy.modules?.firstOrNull { m -> m.id == module.id && m.active} != null

                    val fragment = PolicyDetailFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("module", module)
                            putSerializable("isActive", enabled)
                        }
                    }
                    // Pages are added in the order of modules.modules and get an empty title.
                    adapter.addFragment(fragment, "")
                }
                requireView().findViewById<ViewPager>(R.id.insurance_view_pager).adapter = adapter
                requireView().findViewById<ViewPagerIndicator>(R.id.insurance_view_pager_indicator).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.insurance_view_pager))
                // Passing true makes the pager draw pages in reverse order while
                // DepthPageTransformer animates them.
                requireView().findViewById<ViewPager>(R.id.insurance_view_pager).setPageTransformer(true, DepthPageTransformer())
            }
        }
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
