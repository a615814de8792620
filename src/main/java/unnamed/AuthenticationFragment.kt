/*
 * Builds a two-tab authentication screen: sign-in and sign-up child fragments go into a view
 * pager, which is then linked to the tab layout. The optional serializable "mode" argument picks
 * the opening tab, and SIGN_UP jumps to the second page.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.fragment_authentication.*
import java.io.Serializable

class AuthenticationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Retrieve authentication mode
        val mode = arguments?.getSerializable("mode") as? AuthenticationMode

        // Initialize fragments
        val tabAdapter = FragmentTabAdapter<BaseFragment>(childFragmentManager).apply {
            addFragment(SignInFragment(), getString(R.string.authentication_sign_in))
            // Sign-up is added second, so it sits at index 1, the page selected when the mode is
            // SIGN_UP.
            addFragment(SignUpFragment(), getString(R.string.authentication_sign_up))
        }

        // Add fragments to view pager
        login_view_pager?.apply {
            adapter = tabAdapter
        }

        // Add view pager to tab layout
        login_tab_layout?.apply {
            setupWithViewPager(login_view_pager)
        }

        // Select page
        if (mode == AuthenticationMode.SIGN_UP) login_view_pager.currentItem = 1
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    companion object {

        /**
         * Serializable so it can travel in the arguments Bundle under "mode"; a missing or
         * other-typed value casts to null and leaves the pager on sign-in.
         */
        enum class AuthenticationMode : Serializable {

            SIGN_IN, SIGN_UP
        }
    }
}
