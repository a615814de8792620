/*
 * Builds rows for a label/value detail list. Each helper inflates one layout without attaching it
 * and fills the TextView with id view_field_label, plus view_field_value for field rows. It then
 * appends the row to the given LinearLayout and returns it, so rows appear in call order. The Int
 * overloads resolve a string resource through the inflater's context and delegate to the
 * CharSequence versions.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import it.zenvaza.unicabnl.R

class FieldViewFactory {
    companion object {

        fun createFieldView(inflater: LayoutInflater, label: CharSequence?, value: CharSequence?,
                            parent: LinearLayout): View {
            // Passing parent with attachToRoot false gives the row the parent's layout params,
            // while the addView call below decides when the row is actually added.
            val fieldView = inflater.inflate(R.layout.view_field_label_value, parent, false)

            val fieldLabel = fieldView.findViewById<TextView>(R.id.view_field_label)
            fieldLabel.text = label
            val fieldValue = fieldView.findViewById<TextView>(R.id.view_field_value)
            fieldValue.text = value

            parent.addView(fieldView)

            return fieldView
        }

        fun createFieldView(inflater: LayoutInflater, labelRes: Int, value: String?,
                            parent: LinearLayout): View {
            // labelRes must name a string resource, or getString throws
            // Resources.NotFoundException before any view is inflated.
            return createFieldView(inflater, inflater.context.getString(labelRes), value, parent)
        }

        fun createHeaderView(inflater: LayoutInflater, label: CharSequence?,
                             parent: LinearLayout): View {
            val fieldView = inflater.inflate(R.layout.view_field_header, parent, false)
            // Header rows fill only the label, so view_field_header needs no value view.
            val fieldLabel = fieldView.findViewById<TextView>(R.id.view_field_label)
            fieldLabel.text = label
            parent.addView(fieldView)

            return fieldView
        }

        fun createHeaderView(inflater: LayoutInflater, labelRes: Int, parent: LinearLayout): View {
            return createHeaderView(inflater, inflater.context.getString(labelRes), parent)
        }

        /**
         * A row with a check mark before the label, added to parent like the views above.
         */
        fun createCheckLabelView(inflater: LayoutInflater, label: CharSequence?, parent: LinearLayout): View {
            val fieldView = inflater.inflate(R.layout.view_field_check_label, parent, false)
            // Each of these layouts must contain a TextView with id view_field_label, or this
            // lookup returns null and the assignment throws.
            fieldView.findViewById<TextView>(R.id.view_field_label).text = label
            parent.addView(fieldView)
            return fieldView
        }

        /**
         * A button labelled with label, added to parent like the views above.
         */
        fun createButtonView(inflater: LayoutInflater, label: CharSequence?, parent: LinearLayout): View {
            val fieldView = inflater.inflate(R.layout.view_field_button, parent, false)
            fieldView.findViewById<TextView>(R.id.view_field_label).text = label
            parent.addView(fieldView)
            return fieldView
        }
    }
}
