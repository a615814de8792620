/*
 * Fills a ViewPager with one TutorialFragment per TutorialPage from WsManager.getTutorial(), and
 * links a page indicator to the same pager.
 */
package it.zenvaza.unicabnl.ui.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator
import unnamed.AuthBaseActivity
import unnamed.TutorialFragment
import unnamed.TutorialPage
import unnamed.WsManager
import it.zenvaza.unicabnl.R

class TutorialPagerActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_pager)

        with(findViewById<ViewPager>(R.id.view_pager)) {
            adapter = PageAdapter(supportFragmentManager)
        }

        findViewById<ViewPagerIndicator>(R.id.view_pager_indicator)
                .setupWithViewPager(findViewById(R.id.view_pager))
    }

    class PageAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * Read once when the adapter is built. The list sets both the page count and what each
         * position shows, and an empty list gives a pager with no pages.
         */
        private val tutorialPages: List<TutorialPage> = WsManager.getTutorial()

        override fun getCount() = tutorialPages.size

        override fun getItem(i: Int): Fragment? = TutorialFragment.newInstance(tutorialPages[i])

        /**
         * Titles are zero-based, so the first page is "Page 0".
         */
        override fun getPageTitle(i: Int): CharSequence = "Page $i"
    }
}
