/*
 * Shows the details of one benefit, read from the fragment arguments under "benefit". onCreateView
 * fills two containers: one with name/value rows for maximum coverages, and one with buttons that
 * open documentation URLs. Each container gets a header only when its list has entries.
 * onViewCreated then sets the description text. The benefit is read lazily on first access, so the
 * arguments must already be set before the view is created.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import it.zenvaza.unicabnl.R

class BenefitDetailFragment : BaseFragment() {
    /**
     * Evaluated once; this is null when the argument is missing or not a Benefit, and then both
     * containers stay empty.
     */
    private val mBenefit: ProductResponse.Module.Benefit? by lazy {
        arguments?.getSerializable("benefit") as? ProductResponse.Module.Benefit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_benefit_detail, container, false)

        // Maximum coverage container
        view.findViewById<LinearLayout>(R.id.benefit_detail_maximum_coverage_container)?.let { maximumCoverageContainer ->
            mBenefit?.let {
                it.maximumCoverages?.let {
                    // A null or empty list adds nothing, while two coverages produce one header
                    // followed by two field rows.
                    if (it.isNotEmpty())
                        FieldViewFactory.createHeaderView(inflater, getString(R.string.benefit_detail_maximum_coverage), maximumCoverageContainer)
                    for (maximumCoverage in it) {
                        FieldViewFactory.createFieldView(inflater, maximumCoverage.name, maximumCoverage.value, maximumCoverageContainer)
                    }
                }
            }
        }

        // Documentation container
        view.findViewById<LinearLayout>(R.id.benefit_detail_documentation_container)?.let { documentationContainer ->
            mBenefit?.let {
                it.links?.let {
                    if (it.isNotEmpty())
                        FieldViewFactory.createHeaderView(inflater, getString(R.string.benefit_detail_documentation), documentationContainer)
                    for (link in it) {
                        // Each button's listener captures its own link, so every button opens its
                        // own URL.
                        FieldViewFactory.createButtonView(inflater, link.label, documentationContainer).setOnClickListener {
                            // If the fragment is detached by click time, context is null and the
                            // click does nothing.
                            context?.let {
                                IntentLauncher.openUrl(it, link.url)
                            }
                        }
                    }
                }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView; a null benefit or description leaves the text empty.
        view.findViewById<TextView>(R.id.benefit_detail_description).text = mBenefit?.description
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
