/*
 * Opens the policy detail from the first home card and checks its pager of module pages, the call
 * alert on an inactive module, the benefit detail with its documentation links, and the
 * expired-session path. As in the home tests, started() empties the shadow application's queue of
 * started intents, so each launch is preceded by a drain and read back with single(). The pager's
 * pages are fragments, so each page is selected and the main looper idled before its views are
 * read.
 */
package unnamed

import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.TestSupport
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import it.zenvaza.unicabnl.ui.policy.activity.PolicyBenefitActivity
import it.zenvaza.unicabnl.ui.policy.activity.PolicyDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The policy screens from the home policy card, against the stub server.
 */
@RunWith(RobolectricTestRunner::class)
class PolicyTest {

    private fun started(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    @Test
    fun policyShowsOnePagePerModuleWithBenefitsAndCallAlert() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val cards = home.findViewById<RecyclerView>(R.id.fragment_home_recycler_view)
        TestSupport.idleUntil { cards.childCount > 0 }
        started()
        // The first row of the home list is the policy card, whose show-policy button starts the
        // detail activity built from the captured intent.
        cards.getChildAt(0).findViewById<View>(R.id.card_policy_show_policy).performClick()
        val policy = Robolectric.buildActivity(PolicyDetailActivity::class.java, started().single()).setup().get()
        val pager = policy.findViewById<ViewPager>(R.id.insurance_view_pager)
        TestSupport.idleUntil { pager.adapter != null }

        // Selecting the page and idling lets the pager attach that page's fragment before its view
        // is taken.
        val page = { index: Int ->
            pager.currentItem = index
            shadowOf(Looper.getMainLooper()).idle()
            (pager.adapter as FragmentTabAdapter<*>).getItem(index).view!!
        }
        // One page per product module; the policy's active modules are 1, 2 and 3
        val subtitles = (0 until pager.adapter!!.count).map { TestSupport.texts(page(it))[1] }
        // Six pages; the second text of each is its subtitle, active for the first three and
        // inactive for the other three.
        assertEquals(listOf(true, true, true, false, false, false).map { policy.getString(if (it) R.string.policy_detail_benefit_active else R.string.policy_detail_benefit_inactive) }, subtitles)

        // An inactive module offers the call alert
        val inactive = page(3)
        // Page 3 is the first inactive module; its add button opens a dialog whose title is the
        // call alert title.
        inactive.findViewById<View>(R.id.policy_detail_add_benefit_button).performClick()
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(policy.getString(R.string.policy_detail_benefit_call_alert_title)))

        // A benefit opens its detail with coverages and documentation links
        val first = page(0)
        // The first page lists the benefit, its network item and its conditions; the first row of
        // its container opens the benefit detail.
        assertTrue(TestSupport.texts(first).containsAll(listOf("Visite specialistiche", "Visite in rete", "Condizioni")))
        first.findViewById<LinearLayout>(R.id.policy_detail_container).getChildAt(0).performClick()
        val benefit = Robolectric.buildActivity(PolicyBenefitActivity::class.java, started().single()).setup().get()
        assertTrue(TestSupport.texts(benefit.window.decorView).containsAll(listOf("Visite in rete", "Massimale annuo", "1.000 €", "Strutture")))
        // A browser is installed before the documentation link is clicked, and the URL is then
        // read from the started intent's data.
        TestSupport.installBrowser()
        // The second documentation entry carries the facilities link.
        benefit.findViewById<LinearLayout>(R.id.benefit_detail_documentation_container).getChildAt(1).performClick()
        assertEquals("https://www.example.com/strutture", started().single().dataString)
    }

    @Test
    fun unauthorizedPolicyShowsTheMessageAndOpensAuthentication() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        // The session is ended on the server before the detail is built, so its loads meet an
        // expired session.
        WsManager.execute(WsManager.LogoutRequest())
        started()
        val policy = Robolectric.buildActivity(PolicyDetailActivity::class.java).setup().get()
        // One from the application's session check, one from PolicyFragment
        var opened = 0
        // Counts add up across polls because each started() call empties the queue; the wait ends
        // when the total reaches two sign-in launches.
        TestSupport.idleUntil {
            opened += started().count { it.component!!.className == AuthenticationActivity::class.java.name }
            opened == 2
        }
        // The latest toast carries the expired-session message.
        assertEquals(policy.getString(R.string.error_network_expired_session), ShadowToast.getTextOfLatestToast())
    }
}
