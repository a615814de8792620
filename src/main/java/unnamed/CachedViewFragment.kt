/*
 * Serializable BaseFragment subclass whose onDestroyView only defers to the superclass.
 */
package unnamed

import java.io.Serializable

open class CachedViewFragment : BaseFragment(), Serializable {

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
