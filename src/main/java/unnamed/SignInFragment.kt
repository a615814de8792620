/*
 * A sign-in screen that checks an email and password form, then logs in through WsManager off the
 * main thread and opens either a password-change screen or the home screen. onViewCreated
 * registers the field rules in one shared FormValidator. The login button and the per-field text
 * watchers both use that validator, so the rules must be added before the watchers are attached or
 * the button is tapped. The login coroutine runs on the main dispatcher, makes two web-service
 * calls one after the other on Default, and stores its Job so onDestroy can cancel it.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.authentication.activity.ChangePasswordActivity
import it.zenvaza.unicabnl.ui.authentication.activity.RecoverPasswordActivity
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import kotlinx.android.synthetic.main.fragment_sign_in.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SignInFragment : BaseFragment() {

    //region Lifecycle

    private val TAG = SignInFragment::class.java.name
    /**
     * Each valid tap replaces this reference, so onDestroy cancels only the most recently launched
     * login.
     */
    private var loginJob: Job? = null
    private val formValidator = FormValidator()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val username = sign_in_username_field
        val usernameValidationRule = NotEmptyValidator(
            createErrorCallback(sign_in_username_layout_field, getString(R.string.error_form_not_empty_field))
        )
        // The pattern needs a local part, an "@", a domain, a dot, and then 2 to 64 letters as the
        // final suffix.
        val usernameFormatValidationRule = RegexValidator(
            "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}",
            createErrorCallback(sign_in_username_layout_field, getString(R.string.error_form_invalid_mail_address))
        )
        // CompositeValidator joins the emptiness check and the format check into the single rule
        // kept for the username field.
        formValidator.addRule(
            username, CompositeValidator(
                usernameValidationRule,
                usernameFormatValidationRule
            )
        )

        val password = sign_in_password_field
        val passwordValidationRule = NotEmptyValidator(
            createErrorCallback(sign_in_password_layout_field, getString(R.string.error_form_not_empty_field))
        )
        formValidator.addRule(password, passwordValidationRule)

        sign_in_login_button.setOnClickListener {
            // No network work starts unless every registered rule passes.
            if (formValidator.validateAll()) {
                // The field text is read on the main thread before the launch, and the coroutine
                // uses these captured strings.
                val username = sign_in_username_field.text.toString()
                val password = sign_in_password_field.text.toString()
                loginJob = GlobalScope.launch(Dispatchers.Main) {
                    showLoading()
                    // await suspends until login finishes, so the account request below starts
                    // only after login and its result is thrown away.
                    val loginResult = async(Dispatchers.Default) {
                        WsManager.execute(WsManager.LoginRequest(LoginRequestData(username, password)))
                    }.await()
                    async(Dispatchers.Default) {
                        WsManager.execute(WsManager.GetAccountRequest())
                    }.await()
                    // The loading indicator is hidden before branching, on both success and
                    // failure.
                    hideLoading()
                    // This context can be null once the fragment is detached, but only the failure
                    // branch checks for that.
                    val context = this@SignInFragment.context
                    if (loginResult.success) {
                        val userSession = loginResult.data
                        // If the session data is null, it is treated like a password that has not
                        // expired, and the user goes to the home screen.
                        if (userSession != null && userSession.expiredPassword) {
                            val intent = Intent(context, ChangePasswordActivity::class.java).apply {
                                // The change-password screen receives the credentials under the
                                // keys "email" and "password".
                                putExtra("email", username)
                                putExtra("password", password)
                            }
                            this@SignInFragment.startActivity(intent)
                        } else {
                            val intent = Intent(context, HomeActivity::class.java).apply {
                                // NEW_TASK together with CLEAR_TASK clears the existing task, so
                                // pressing back from home does not return to sign-in.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            }
                            this@SignInFragment.startActivity(intent)
                        }
                    } else {
                        if (context != null) {
                            DialogUtils.showDialog(context, "", loginResult.message)
                        }
                    }
                }
            }
        }

        sign_in_forgot_password_label.setOnClickListener {
            val intent = Intent(context, RecoverPasswordActivity::class.java)
            startActivity(intent)
        }

        sign_in_username_field.addTextChangedListener(
            ValidationWatcher(sign_in_username_field)
        )
        sign_in_password_field.addTextChangedListener(
            ValidationWatcher(sign_in_password_field)
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        // If the password field has text, pausing sets its masking again, so any shown characters
        // are hidden.
        if (sign_in_password_field.text.toString().isNotEmpty()) {
            sign_in_password_field.transformationMethod = PasswordTransformationMethod()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling stops a login still in progress from starting activities or dialogs after the
        // fragment is destroyed.
        loginJob?.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion

    //region Helper classes

    inner class ValidationWatcher(private val view: View) : TextWatcher {
        /**
         * Only the edited field's rule runs again, so its error updates as the user types.
         */
        override fun afterTextChanged(editable: Editable) {
            when (view.id) {
                R.id.sign_in_username_field -> formValidator.isValid(sign_in_username_field)
                R.id.sign_in_password_field -> formValidator.isValid(sign_in_password_field)
            }
        }

        /**
         * Empty, because validation needs only the final text after the change.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    //endregion
}
