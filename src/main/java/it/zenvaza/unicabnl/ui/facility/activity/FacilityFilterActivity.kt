/*
 * Lets the user toggle which facility types are active, then returns the edited list. The list
 * arrives as a serializable "facilityTypeList" extra, and each entry gets a Switch whose tag is
 * that entry. Toggling a switch writes straight into the entry's active flag. The confirm button
 * then sends the same list back as an OK result, so unconfirmed exits return no list.
 */
package it.zenvaza.unicabnl.ui.facility.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_facility_filter.*
import unnamed.AuthBaseActivity
import unnamed.FacilityType
import unnamed.HtmlUtils

class FacilityFilterActivity : AuthBaseActivity() {

    companion object {

        fun putFacilityTypeList(intent: Intent, facilityTypeList: ArrayList<FacilityType>): Intent {
            intent.putExtra("facilityTypeList", facilityTypeList)
            return intent
        }
    }

    /**
     * Read once, on first use in onCreate, so the switches and the result share one list instance.
     */
    val mFacilityTypeList: ArrayList<FacilityType> by lazy { checkNotNull(intent?.extras?.getSerializable("facilityTypeList") as ArrayList<FacilityType>) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facility_filter)

        setSupportActionBar(toolbar)
        enableHomeUp()

        facility_filter_confirm.setOnClickListener {
            val intent = putFacilityTypeList(Intent(), mFacilityTypeList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mFacilityTypeList.forEach { type ->
            val switch = Switch(this).apply {
                // Gives 16dp of bottom spacing, converted to pixels for the current screen
                // density.
                setPadding(0, 0, 0, HtmlUtils.dpToPx(context, 16).toInt())
                text = HtmlUtils.fromHtml("<big>${type.description}</big><br /><small>${getString(R.string.facility_filter_results, type.position)}</small>")
                tag = type
                isChecked = type.active
                // A single listener object is shared by all the switches; it finds the entry to
                // change through the view's tag, not through any state of its own.
                setOnCheckedChangeListener(CheckedChangeListener)
            }
            facility_filter_checkbox_container.addView(switch)
        }
    }

    private object CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // A view without a FacilityType tag is ignored.
            val facilityType = buttonView.tag as? FacilityType
            facilityType?.active = isChecked
        }
    }
}
