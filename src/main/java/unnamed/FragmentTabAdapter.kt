/*
 * Pager adapter backed by two parallel lists, fragments and their tab titles, filled through
 * addFragment. registeredFragments tracks, by position, the fragments the pager has currently
 * instantiated.
 */
package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

class FragmentTabAdapter<T : Fragment>(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    /**
     * Index i here must match index i in the title list; addFragment keeps this by appending to
     * both together.
     */
    private val mFragmentList = ArrayList<T>()
    private val mFragmentTitleList = ArrayList<String>()
    val registeredFragments = SparseArray<T>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: T, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitleList[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may hand back a fragment the FragmentManager already holds for this position
        // instead of the list entry; the cast to T is unchecked.
        val fragment = super.instantiateItem(container, position) as T
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removed before super so that lookups for a destroyed position return null.
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }
}
