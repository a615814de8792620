/*
 * Lists the secret questions from a string array as radio buttons and pre-checks the one passed in
 * the "selectedQuestion" extra. On confirm it returns the checked question's text under the same
 * key with RESULT_OK. If nothing is checked, it finishes without setting a result, so the caller
 * gets the default RESULT_CANCELED.
 */
package it.zenvaza.unicabnl.ui.authentication.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import it.zenvaza.unicabnl.R
import unnamed.AuthBaseActivity
import unnamed.HtmlUtils

class SignUpSecretQuestionActivity : AuthBaseActivity() {

	companion object {
		/**
		 * Resolves the checked id to a child view; with nothing checked, the id is -1 and the
		 * lookup finds no view. indexOfChild then gives -1, and getChildAt(-1) returns null.
		 */
		fun findCheckedButton(radioGroup: RadioGroup): RadioButton? {
			return radioGroup.getChildAt(radioGroup.indexOfChild(radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId))) as? RadioButton
		}
	}

	/**
	 * Null when the intent has no extras, and empty when the key is missing, so neither matches a
	 * question.
	 */
	private val mSelectedQuestion: String? by lazy { intent?.extras?.getString("selectedQuestion", "") }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_sign_up_secret_question)
		setSupportActionBar(findViewById(R.id.toolbar))
		enableHomeUp()
		val strings = resources.getStringArray(R.array.sign_up_secret_question_list)
		var selectedId: Int? = null
		for (string in strings) {
			val radioButton = RadioButton(this)
			radioButton.text = string
			// The tag keeps the question text that confirm reads back.
			radioButton.tag = string
			findViewById<RadioGroup>(R.id.sign_up_secret_question_radio_group).addView(radioButton, RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, HtmlUtils.dpToPx(radioButton.context, 42).toInt()))
			if (string == mSelectedQuestion) {
				// The id is read after addView because RadioGroup gives an id to added children
				// that lack one. If questions repeat, the last match wins.
				selectedId = radioButton.id
			}
		}
		if (selectedId != null) {
			findViewById<RadioGroup>(R.id.sign_up_secret_question_radio_group).check(selectedId)
		}
		findViewById<Button>(R.id.sign_up_secret_question_confirm).setOnClickListener { _ ->
			val checkedButton = findCheckedButton(findViewById(R.id.sign_up_secret_question_radio_group))
			val selectedString = checkedButton?.tag as? String
			if (selectedString != null) {
				val intent = Intent()
				intent.putExtra("selectedQuestion", selectedString)
				setResult(Activity.RESULT_OK, intent)
			}
			finish()
		}
	}
}
