/*
 * Runs the second sign-up form. onViewCreated registers one validation rule per input in a
 * FormValidator, keyed by the field's view or, for the secret question, by the questionKey string.
 * It then attaches text watchers and checkbox listeners that each re-check a single key as the
 * user edits. The secret question is picked in a separate activity, and onActivityResult stores it
 * in chosenQuestion and re-runs its rule so the field shows the choice. The register button calls
 * validateAll and, only on success, passes the entered values and the localization flag to the
 * hosting activity through SignUpListener.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.authentication.activity.SignUpSecretQuestionActivity

class SignUpStep2Fragment : CachedViewFragment() {
    /**
     * The hosting activity implements this contract to receive the submitted form. The fragment
     * reaches it only through a safe cast, so a host that does not implement it receives nothing.
     */
    interface SignUpListener {
        /**
         * fields holds string values under the keys name, surname, telephone, email, password,
         * question, answer and id. flags holds only "value", the state of the localization
         * checkbox.
         */
        fun onSignUp(caller: BaseFragment, fields: HashMap<String, String>, flags: HashMap<String, Boolean>)
    }

    /**
     * Ignores the value it is given and passes only once chosenQuestion is set. No editable field
     * holds the question, which is why this rule is registered under questionKey instead of a
     * view.
     */
    inner class SelectedQuestionRule(private val check: ((Any, Boolean) -> Unit)?) : Validator {
        override fun getCallback(): ((Any, Boolean) -> Unit)? {
            return check
        }

        override fun validate(value: Any): Boolean {
            return chosenQuestion != null
        }
    }

    inner class ConfirmUsernameRule(private val check: ((Any, Boolean) -> Unit)?) : Validator {
        override fun getCallback(): ((Any, Boolean) -> Unit)? {
            return check
        }

        override fun validate(value: Any): Boolean {
            return value == (view?.findViewById<TextInputEditText>(R.id.sign_up_username_confirm_field) as TextInputEditText).text.toString()
        }
    }

    /**
     * Each watcher keeps the edit text it was attached to, and that view's id picks which single
     * rule is re-run after every edit. Inside this class, the view property shadows the fragment's
     * view.
     */
    inner class FieldWatcher(private val view: View) : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            // An id not listed here falls through with no effect.
            when (view.id) {
                R.id.sign_up_username_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_username_field))
                }
                // The username rules compare it with the confirmation, so a change there re-checks the username
                R.id.sign_up_username_confirm_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_username_field))
                }
                R.id.sign_up_password_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_password_field))
                }
                R.id.sign_up_name_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_name_field))
                }
                R.id.sign_up_surname_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_surname_field))
                }
                R.id.sign_up_telephone_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_telephone_field))
                }
                R.id.sign_up_response_field -> {
                    this@SignUpStep2Fragment.formValidator.isValid(requireView().findViewById<TextInputEditText>(R.id.sign_up_response_field))
                }
            }
        }

        /**
         * Only afterTextChanged does any work; TextWatcher requires these two callbacks, so they
         * are left empty.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * Stays null until a question comes back from SignUpSecretQuestionActivity.
     * SelectedQuestionRule reads it, it is sent as the current choice when the picker reopens, and
     * it is submitted as "question".
     */
    private var chosenQuestion: String? = null
    /**
     * Must match the code checked in onActivityResult; a result with any other request code leaves
     * the choice unchanged.
     */
    private val selectQuestionRequestCode = 123
    /**
     * Key of the question rule, passed both to addRule and to isValid after a result, so both
     * places must use the same string.
     */
    private val questionKey = "SELECT_QUESTION"
    /**
     * Filled only in onViewCreated, so every isValid and validateAll call depends on the rules
     * having been registered there first.
     */
    private val formValidator = FormValidator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up_step_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rules are registered before any watcher or listener is attached, so no callback can ask
        // for a key that has no rule yet.
        super.onViewCreated(view, savedInstanceState)

        // Name, surname, telephone and answer only need to be non-empty; each failure message goes
        // to the matching TextInputLayout.
        formValidator.addRule(
            requireView().findViewById<TextInputEditText>(R.id.sign_up_name_field),
            NotEmptyValidator(
                createErrorCallback(
                    requireView().findViewById(R.id.sign_up_name_field_layout),
                    getString(R.string.error_form_not_empty_field)
                )
            )
        )

        formValidator.addRule(
            requireView().findViewById<TextInputEditText>(R.id.sign_up_surname_field),
            NotEmptyValidator(
                createErrorCallback(
                    requireView().findViewById(R.id.sign_up_surname_field_layout),
                    getString(R.string.error_form_not_empty_field)
                )
            )
        )

        formValidator.addRule(
            requireView().findViewById<TextInputEditText>(R.id.sign_up_telephone_field),
            NotEmptyValidator(
                createErrorCallback(
                    requireView().findViewById(R.id.sign_up_telephone_field_layout),
                    getString(R.string.error_form_not_empty_field)
                )
            )
        )

        formValidator.addRule(
            requireView().findViewById<TextInputEditText>(R.id.sign_up_username_field),
            CompositeValidator(
                NotEmptyValidator(
                    createErrorCallback(
                        requireView().findViewById(R.id.sign_up_username_field_layout),
                        getString(R.string.error_form_not_empty_field)
                    )
                ),
                RegexValidator(
                    "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}",
                    createErrorCallback(
                        requireView().findViewById(R.id.sign_up_username_field_layout),
                        getString(R.string.error_form_invalid_mail_address)
                    )
                ),
                ConfirmUsernameRule(
                    createErrorCallback(
                        requireView().findViewById(R.id.sign_up_username_field_layout),
                        getString(R.string.error_form_mail_address_not_equals_to_confim)
                    )
                )
            )
        )

        // The password must be 8 to 30 characters with at least one digit, one lowercase letter,
        // one uppercase letter and one non-word character or underscore. For example, "Abcdef1!"
        // passes, while "abcdef1!" fails for lacking an uppercase letter.
        formValidator.addRule(
            requireView().findViewById<TextInputEditText>(R.id.sign_up_password_field),
            CompositeValidator(
                NotEmptyValidator(
                    createErrorCallback(
                        requireView().findViewById(R.id.sign_up_password_field_layout),
                        getString(R.string.error_form_not_empty_field)
                    )
                ),
                RegexValidator(
                    "^((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[\\W\\_]).{8,30})$",
                    createErrorCallback(
                        requireView().findViewById(R.id.sign_up_password_field_layout),
                        getString(R.string.error_form_invalid_password)
                    )
                )
            )
        )

        // The callback redraws the question field itself. On success it clears the error and shows
        // chosenQuestion; on failure it sets the error, empties the text and shows the default
        // hint.
        formValidator.addRule(
            questionKey,
            SelectedQuestionRule { _, valid ->
                if (valid) {
                    requireView().findViewById<TextInputLayout>(R.id.sign_up_question_field_layout).error = null
                    requireView().findViewById<TextInputEditText>(R.id.sign_up_question_field).setText(chosenQuestion, TextView.BufferType.EDITABLE)
                    requireView().findViewById<TextInputLayout>(R.id.sign_up_question_field_layout).hint = getString(R.string.sign_up_question)
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.sign_up_question_field_layout).error = getString(R.string.error_form_not_empty_field)
                    requireView().findViewById<TextInputEditText>(R.id.sign_up_question_field).hint = getString(R.string.sign_up_question_default)
                    requireView().findViewById<TextInputEditText>(R.id.sign_up_question_field).setText(null)
                    requireView().findViewById<TextInputLayout>(R.id.sign_up_question_field_layout).hint = getString(R.string.sign_up_question)
                }
            }
        )

        formValidator.addRule(
            requireView().findViewById<TextInputEditText>(R.id.sign_up_response_field),
            NotEmptyValidator(
                createErrorCallback(
                    requireView().findViewById(R.id.sign_up_response_field_layout),
                    getString(R.string.error_form_not_empty_field)
                )
            )
        )

        // The rule key is the checkbox inside the included sign_up_privacy_agree layout. Its
        // callback writes the error into that layout's form_checkbox_error text, and null clears
        // it.
        formValidator.addRule(
            requireView().findViewById<View>(R.id.sign_up_privacy_agree).findViewById<CheckBox>(R.id.form_checkbox_checkbox),
            CheckedValidationRule { _, valid ->
                requireView().findViewById<View>(R.id.sign_up_privacy_agree).findViewById<TextView>(R.id.form_checkbox_error).text =
                    if (!valid) getString(R.string.erorr_form_invalid_privacy_check)
                    else null
            }
        )

        // The question field only opens the picker: typing is disabled, and a click launches
        // SignUpSecretQuestionActivity with the current choice under the same "selectedQuestion"
        // extra that the result is read from.
        disableSoftKeyboard(requireView().findViewById<TextInputEditText>(R.id.sign_up_question_field))
        requireView().findViewById<TextInputEditText>(R.id.sign_up_question_field).setOnClickListener {
            startActivityForResult(
                Intent(context, SignUpSecretQuestionActivity::class.java).putExtra("selectedQuestion", chosenQuestion),
                selectQuestionRequestCode
            )
        }

        requireView().findViewById<View>(R.id.sign_up_privacy_agree).findViewById<TextView>(R.id.form_checkbox_label).text = getText(R.string.sign_up_privacy_policy)

        // Tapping the label text opens the privacy page; only changing the checkbox itself re-runs
        // its rule.
        requireView().findViewById<View>(R.id.sign_up_privacy_agree).findViewById<TextView>(R.id.form_checkbox_label).setOnClickListener(PrivacyLinkListener(requireView().findViewById<View>(R.id.sign_up_privacy_agree), this))
        requireView().findViewById<View>(R.id.sign_up_privacy_agree).findViewById<CheckBox>(R.id.form_checkbox_checkbox).setOnCheckedChangeListener { button, _ ->
            formValidator.isValid(button)
        }

        // The localization checkbox has no rule, so it never blocks submission; its state is read
        // only at submit time as the "value" flag.
        requireView().findViewById<View>(R.id.sign_up_localization_agree).findViewById<TextView>(R.id.form_checkbox_label).text = getText(R.string.sign_up_localization)
        requireView().findViewById<View>(R.id.sign_up_localization_agree).findViewById<TextView>(R.id.form_checkbox_label).setOnClickListener(GeolocationLinkListener(requireView().findViewById<View>(R.id.sign_up_localization_agree), this))

        requireView().findViewById<Button>(R.id.sign_up_register_button).setOnClickListener {
            // Nothing is sent unless validateAll returns true, which covers the chosen question
            // and the privacy checkbox as well as the text fields. The id entry is a string
            // resource, not user input.
            if (formValidator.validateAll()) {
                (activity as? SignUpStep2Fragment.SignUpListener)?.onSignUp(
                    this@SignUpStep2Fragment,
                    hashMapOf(
                        "name" to "${this.requireView().findViewById<TextInputEditText>(R.id.sign_up_name_field).text}",
                        "surname" to "${this.requireView().findViewById<TextInputEditText>(R.id.sign_up_surname_field).text}",
                        "telephone" to "${this.requireView().findViewById<TextInputEditText>(R.id.sign_up_telephone_field).text}",
                        "email" to "${this.requireView().findViewById<TextInputEditText>(R.id.sign_up_username_field).text}",
                        "password" to "${this.requireView().findViewById<TextInputEditText>(R.id.sign_up_password_field).text}",
                        "question" to (chosenQuestion ?: ""),
                        "answer" to "${this.requireView().findViewById<TextInputEditText>(R.id.sign_up_response_field).text}",
                        "id" to getString(R.string.geolocalization_key)
                    ),
                    hashMapOf(
                        "value" to this.requireView().findViewById<View>(R.id.sign_up_localization_agree).findViewById<CheckBox>(R.id.form_checkbox_checkbox).isChecked
                    )
                )
            }
        }

        // Every text field with a rule gets a watcher, plus the confirmation field. The question
        // field gets none because only code sets its text.
        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_name_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_name_field))
        )
        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_surname_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_surname_field))
        )
        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_telephone_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_telephone_field))
        )

        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_username_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_username_field))
        )
        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_username_confirm_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_username_confirm_field))
        )
        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_password_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_password_field))
        )

        this.requireView().findViewById<TextInputEditText>(R.id.sign_up_response_field).addTextChangedListener(
            FieldWatcher(this.requireView().findViewById(R.id.sign_up_response_field))
        )
    }

    /**
     * Only a RESULT_OK reply to selectQuestionRequestCode carrying a non-null "selectedQuestion"
     * extra changes state. A cancel or a missing extra keeps the previous choice and its displayed
     * state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            selectQuestionRequestCode -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val selectedQuestion = data?.getStringExtra("selectedQuestion")
                        if (selectedQuestion != null) {
                            chosenQuestion = selectedQuestion
                            // Re-running the question rule lets its callback clear any earlier
                            // error and put the new question text in the field.
                            formValidator.isValid(questionKey)
                            // Focus moves to the answer field, the input that depends on the
                            // question just chosen.
                            requireView().findViewById<TextInputEditText>(R.id.sign_up_response_field).requestFocus()
                        }
                    }
                }
            }
        }
    }
}
