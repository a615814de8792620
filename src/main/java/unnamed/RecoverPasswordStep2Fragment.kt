/*
 * Shows the secret question and sends the e-mail from the first step, together with the typed
 * answer, as a password reset. Both values come as arguments. The request runs on
 * Dispatchers.Default inside a main-thread coroutine held in resetJob, which onDestroyView
 * cancels.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.fragment_recover_password_step_2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Second recovery step: shows the secret question and sends the answer. A reset closes the
 * recovery screen, back to sign-in; a wrong answer is reported and can be typed again.
 */
class RecoverPasswordStep2Fragment : BaseFragment() {

    // Put by RecoverPasswordActivity.onEmailSubmitted.
    private val mEmail by lazy {
        // Read on the first send, not when the fragment is made: a missing or non-String argument
        // throws at that point.
        arguments?.getSerializable("email") as? String ?: throw IllegalStateException("Email argument cannot be null!")
    }

    /**
     * Null when missing, and the label then shows nothing.
     */
    private val mSecretQuestion by lazy { arguments?.getSerializable("secretQuestion") as? String }

    private var resetJob: Job? = null

    private val validator = FormValidator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recover_password_step_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recover_password_question_label.text = mSecretQuestion
        // Only emptiness is checked here; whether the answer is right is left to the server.
        validator.addRule(recover_password_answer_field, NotEmptyValidator(createErrorCallback(
                recover_password_answer_field_layout, getString(R.string.error_form_not_empty_field))))

        recover_password_confirm_button.setOnClickListener {
            if (validator.validateAll()) {
                // Taken before the launch, so the answer that is sent is the one that was
                // validated.
                val answer = recover_password_answer_field.text.toString()
                resetJob = GlobalScope.launch(Dispatchers.Main) {
                    showLoading()
                    val response = async(Dispatchers.Default) {
                        WsManager.execute(WsManager.PasswordResetRequest(PasswordResetRequestData(mEmail, answer)))
                    }.await()
                    hideLoading()
                    if (!isAdded) return@launch

                    if (response.success) {
                        // The activity closes only once the dialog's positive button is pressed.
                        DialogUtils.showDialog(context, "", getString(R.string.success_recover_password), onPositive = {
                            activity?.finish()
                        })
                    } else {
                        // The field keeps its text, so the user can fix the answer and confirm
                        // again.
                        DialogUtils.showDialog(context, "", response.message)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        resetJob?.cancel()
        super.onDestroyView()
    }
}
