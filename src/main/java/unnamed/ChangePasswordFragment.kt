/*
 * Takes a new password, checks it, asks the web service to replace the password passed in the
 * arguments, and on success logs in with the argument email and the new password. Rules are
 * registered once on the shared validator in onViewCreated, and both the confirm button and the
 * text watcher consult it. Each network call runs on Dispatchers.Default inside a GlobalScope job
 * on the main thread, and onDestroyView cancels both jobs. The login job starts only after the
 * change request reports success.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import kotlinx.android.synthetic.main.fragment_reset_password.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ChangePasswordFragment : BaseFragment() {


    companion object {

        const val ARG_EMAIL = "email"
        const val ARG_PASSWORD = "password"
    }

    /**
     * Lazy, so the argument is first read in the click handler; it throws if the arguments are
     * missing or the value is not a String.
     */
    private val mEmail by lazy {
        arguments?.getSerializable(ARG_EMAIL) as? String ?: throw IllegalStateException("Email argument cannot be null!")
    }

    private val mPassword by lazy {
        arguments?.getSerializable(ARG_PASSWORD) as? String ?: throw IllegalStateException("Password argument cannot be null!")
    }

    private var changeJob: Job? = null
    private var loginJob: Job? = null

    private val validator = FormValidator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val passwordEditText = change_password_password_field
        val passwordTil = change_password_password_field_layout


        // Creation of validators
        val emptyCheck = NotEmptyValidator(createErrorCallback(passwordTil,
                getString(R.string.error_form_not_empty_field)))
        // Needs a digit, a lowercase letter, an uppercase letter and a non-word character or
        // underscore, with 8 to 30 characters in total. For example, "Abcdef1!" passes with
        // exactly 8 characters, while "abcdef1!" fails because it has no uppercase letter.
        val passwordFormatCheck = RegexValidator("^((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[\\W\\_]).{8,30})$",
                createErrorCallback(passwordTil, getString(R.string.error_form_invalid_password)))
        // Both checks are attached to this one field, and their error callbacks report on its
        // TextInputLayout.
        validator.addRule(passwordEditText, CompositeValidator(emptyCheck, passwordFormatCheck))


        change_password_confirm_button.setOnClickListener {

            // No request is sent unless every registered rule passes; otherwise only the error
            // callbacks run.
            if (validator.validateAll()){

                val newPassword = change_password_password_field.text.toString()

                changeJob = GlobalScope.launch(Dispatchers.Main) {

                    showLoading()

                    val request = WsManager.PasswordChangeRequest(passwordChangeRequestData = PasswordChangeRequestData(
                            currentPassword = mPassword,
                            newPassword = newPassword
                    ))
                    val changePasswordResponse =  async(Dispatchers.Default) {

                        WsManager.execute(request)

                    }.await()

                    hideLoading()

                    // The lazy email is read here on the main thread, before the nested login job
                    // captures it.
                    val email = mEmail
                    if (changePasswordResponse.success){
                        // Kept in its own field so onDestroyView can cancel the login separately
                        // from changeJob.
                        loginJob = GlobalScope.launch(Dispatchers.Main) {

                            showLoading()

                            val request = WsManager.LoginRequest(loginRequestData = LoginRequestData(
                                    username = email,
                                    password = newPassword))
                            val response = async(Dispatchers.Default) {

                                WsManager.execute(request)
                            }.await()

                            hideLoading()
                            // Stops here if the fragment has been detached while the login call
                            // was running, before it uses its context.
                            if (!isAdded) return@launch

                            if (response.success){
                                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing
                                // back does not return to this screen.
                                startActivity(Intent(this@ChangePasswordFragment.context, HomeActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            }else{
                                // A null message is shown as an empty dialog body.
                                DialogUtils.showDialog(this@ChangePasswordFragment.context, "", response.message ?: "")
                            }

                        }
                    }else
                        DialogUtils.showDialog(activity, "", changePasswordResponse.message)

                }

            }


        }

        change_password_password_field.addTextChangedListener(
                FieldWatcher(change_password_password_field))
    }


    override fun onDestroyView() {

        //CANCELING ALL JOBS
        changeJob?.cancel()
        // Cancelling takes effect at the next suspension point, such as the pending await.
        loginJob?.cancel()

        super.onDestroyView()
    }


    /**
     * Validates the field again after each edit, so its error message updates while the user
     * types.
     */
    inner class FieldWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Do nothing
        }

        override fun afterTextChanged(editable: Editable) {
            // Matches on the view id, so the watcher acts only when attached to the password
            // field.
            when (view.id) {
                R.id.change_password_password_field -> {

                    validator.isValid(change_password_password_field)
                }
            }
        }
    }
}
