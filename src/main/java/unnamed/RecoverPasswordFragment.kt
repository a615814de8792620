/*
 * Checks the e-mail on the form, asks the server for that account's secret question, and hands
 * both to the host activity. The request runs on Dispatchers.Default inside a main-thread
 * coroutine kept in questionJob, and onDestroyView cancels that job.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.fragment_recover_password.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * First recovery step: the e-mail is sent to the server, and the account's secret question goes
 * to the host activity together with the e-mail.
 */
class RecoverPasswordFragment : BaseFragment() {

    /**
     * The host activity must implement this; otherwise a question that was found goes nowhere.
     */
    interface RecoverPasswordListener {
        fun onEmailSubmitted(fragment: BaseFragment, email: String, secretQuestion: String)
    }

    private var questionJob: Job? = null

    private val validator = FormValidator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recover_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pattern must match the whole text, so a name with no @, or a domain whose last part
        // has one letter, fails with the invalid address error.
        validator.addRule(recover_password_email_field, CompositeValidator(
                NotEmptyValidator(createErrorCallback(recover_password_email_field_layout,
                        getString(R.string.error_form_not_empty_field))),
                RegexValidator("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}",
                        createErrorCallback(recover_password_email_field_layout,
                                getString(R.string.error_form_invalid_mail_address)))))

        recover_password_next_button.setOnClickListener {
            if (validator.validateAll()) {
                // Read before the launch, so the text that is sent and passed to the listener is
                // the text that was validated.
                val email = recover_password_email_field.text.toString()
                questionJob = GlobalScope.launch(Dispatchers.Main) {
                    showLoading()
                    val response = async(Dispatchers.Default) {
                        WsManager.execute(WsManager.GetUserSecretQuestionRequest(UserSecretQuestionRequestData(email)))
                    }.await()
                    hideLoading()
                    // Loading is hidden even when the fragment has left; nothing after this runs
                    // in that case.
                    if (!isAdded) return@launch

                    val secretQuestion = response.data?.secretQuestion
                    // A success with no question counts as a failure and shows the server's
                    // message.
                    if (response.success && secretQuestion != null) {
                        (activity as? RecoverPasswordListener)?.onEmailSubmitted(this@RecoverPasswordFragment, email, secretQuestion)
                    } else {
                        // Unknown user, or no network.
                        DialogUtils.showDialog(context, "", response.message)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        questionJob?.cancel()
        super.onDestroyView()
    }
}
