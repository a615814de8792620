package it.zenvaza.unicabnl.ui.facility

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

// NOTE. Trasla la view di metà dello spostamento della bottom sheet rispetto al peek,
// finché la bottom sheet non è collassata

class CollapseBehavior<V: ViewGroup> : CoordinatorLayout.Behavior<V> {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // CoordinatorLayout calls onDependentViewChanged only for a dependency named here: the bottom sheet.
    override fun layoutDependsOn(parent: CoordinatorLayout, child: V, dependency: View): Boolean =
            (dependency.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior is BottomSheetBehavior

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: V, dependency: View): Boolean {
        val params = dependency.layoutParams

        if (params is CoordinatorLayout.LayoutParams) {
            if (params.behavior is BottomSheetBehavior) {
                val behavior = params.behavior as BottomSheetBehavior

                // A negative peekHeight falls back to 9/16 of the parent, divided first: 1600 / 16
                // * 9 = 900.
                val altezzaPeek =
                        if (behavior.peekHeight >= 0) behavior.peekHeight
                        else parent.height / 16 * 9

                // Zero at peek, negative as the sheet rises: parent 1600, peek 900, top 300 gives
                // -400.
                val movimentoVerticaleScheda = dependency.top - parent.height + altezzaPeek

                // While collapsed this returns false and leaves the last translation as it was.
                if (behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                    val divisor = 2.0f

                    // Int divided by float yields half the movement: -400 becomes -200.
                    val translation = movimentoVerticaleScheda / divisor

                    child.translationY = translation

                    return true
                }
            }
        }

        return false
    }
}
