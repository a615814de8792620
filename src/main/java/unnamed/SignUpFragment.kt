/*
 * Sign-up form that checks a policy number and a tax code and sends them in a policy-check
 * request. On success it opens SignUpActivity with both values. Rules are registered with a
 * FormValidator once the view exists. The next button validates every field, while the text
 * watchers revalidate only the field being edited. The request runs in a job launched on the main
 * dispatcher that awaits WsManager.execute on Dispatchers.Default, and onDestroyView cancels that
 * job.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.authentication.activity.SignUpActivity
import kotlinx.android.synthetic.main.fragment_sign_up.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SignUpFragment : BaseFragment() {

    private val formValidator = FormValidator()

    /**
     * The job is kept so that onDestroyView can cancel a request that is still running.
     */
    private var signUpJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        run {
            // The policy number must be non-empty and match five digits, a slash, three digits, a
            // slash and eleven digits, for example 12345/678/12345678901. Each check reports
            // through its own error text on the field's layout.
            formValidator.addRule(sign_up_insurance_number_field, CompositeValidator(
                    NotEmptyValidator(createErrorCallback(sign_up_insurance_number_field_layout,
                            getString(R.string.error_form_not_empty_field))),
                    RegexValidator("^[0-9]{5}\\/[0-9]{3}\\/[0-9]{11}\$",
                            createErrorCallback(sign_up_insurance_number_field_layout,
                                    getString(R.string.error_form_invalid_policy_number)))
            ))
        }

        run {
            // The tax code gets the same non-empty check plus a fixed pattern whose letter classes
            // are upper-case, which matches the AllCaps filter set below.
            formValidator.addRule(sign_up_tax_code_field, CompositeValidator(
                    NotEmptyValidator(createErrorCallback(sign_up_tax_code_field_layout, getString(R.string.error_form_not_empty_field))),
                    RegexValidator("^(?:(?:[B-DF-HJ-NP-TV-Z]|[AEIOU])[AEIOU][AEIOUX]|[B-DF-HJ-NP-TV-Z]{2}[A-Z]){2}[\\dLMNP-V]{2}(?:[A-EHLMPR-T](?:[04LQ][1-9MNP-V]|[1256MNRS][\\dLMNP-V])|[DHPS][37PT][0L]|[ACELMRT][37PT][01LM])(?:[A-MZ][1-9MNP-V][\\dLMNP-V]{2}|[A-M][0L](?:[1-9MNP-V][\\dLMNP-V]|[0L][1-9MNP-V]))[A-Z]\$",
                            createErrorCallback(sign_up_tax_code_field_layout, getString(R.string.error_form_invalid_tax_code)))
            ))
        }

        sign_up_next_button.setOnClickListener {

            // Nothing is sent unless validateAll returns true.
            if (formValidator.validateAll()) {

                // These values are read before the job starts, so the request and the next step use
                // the text as it was when the button was tapped.
                val policyNumber = sign_up_insurance_number_field.text.toString()
                val taxCode = sign_up_tax_code_field.text.toString()

                // GlobalScope does not end with the fragment, so the job is stored and cancelled
                // in onDestroyView. Dispatchers.Main lets the steps around the request touch
                // views.
                signUpJob = GlobalScope.launch(Dispatchers.Main) {

                    showLoading()

                    // The request runs on Dispatchers.Default and is awaited, which suspends this
                    // coroutine without blocking the UI thread.
                    val response: ApiResponse<Any> = async(Dispatchers.Default) {
                        WsManager.execute(WsManager.CheckPolicyRequest(PolicyCheckRequestData(policyNumber, taxCode)))
                    }.await()

                    hideLoading()

                    // Loading is hidden before this check, but the result is dropped if the
                    // fragment is no longer added.
                    if (!isAdded) {
                        return@launch
                    }

                    if (response.success) {

                        context?.also {

                            val intent = Intent(it, SignUpActivity::class.java)
                            intent.putExtra("policy_number", policyNumber)
                            intent.putExtra("fiscal_code", taxCode)
                            startActivity(intent)
                        }
                    } else {
                        context?.also {
                            // A failed check shows the server's message, or an empty text when the
                            // message is null.
                            DialogUtils.showDialog(it, "", response.message ?: "")
                        }
                    }
                }
            }
        }

        // The prefix is appended before the watchers are attached, so inserting it does not run a
        // single-field validation.
        sign_up_insurance_number_field.append(getString(R.string.sign_up_policy_number_prefix))
        // Letters typed into the tax code become upper-case before any validation sees them.
        sign_up_tax_code_field.filters = arrayOf(InputFilter.AllCaps())

        sign_up_insurance_number_field.addTextChangedListener(FieldTextWatcher(sign_up_insurance_number_field))
        sign_up_tax_code_field.addTextChangedListener(FieldTextWatcher(sign_up_tax_code_field))
    }

    override fun onDestroyView() {
        signUpJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Each watcher is bound to one field and revalidates only that field after every edit. Views
     * with other ids are ignored.
     */
    inner class FieldTextWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {

            when (view.id) {
                R.id.sign_up_insurance_number_field -> formValidator.isValid(sign_up_insurance_number_field)
                R.id.sign_up_tax_code_field -> formValidator.isValid(sign_up_tax_code_field)
            }
        }
    }
}
