/*
 * Hosts the sign-up form: on a fresh launch it shows the step-2 fragment, which hands the
 * submitted fields back through onSignUp. That callback merges the fields and privacy flags with
 * the launch extras into one Bundle, builds a new-account request from it and runs the request off
 * the main thread while a wait dialog is shown. On success a dialog offers to log in with the
 * email and password just entered. A successful login opens home in a fresh task, and a failed one
 * closes this screen; onDestroy cancels both jobs.
 */
package it.zenvaza.unicabnl.ui.authentication.activity

import android.content.Intent
import android.os.Bundle
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import unnamed.AccountData
import unnamed.WsManager
import unnamed.AuthBaseActivity
import unnamed.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.DialogUtils
import unnamed.LoginRequestData
import unnamed.NewAccountRequestData
import unnamed.SignUpStep2Fragment

class SignUpActivity : AuthBaseActivity(), SignUpStep2Fragment.SignUpListener {

	companion object {

	}

	/**
	 * Jobs for the registration and login calls, kept so onDestroy can cancel them.
	 */
	private var registrationJob: Job? = null
	internal var loginJob: Job? = null

	private val formData = HashMap<String, Any>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_sign_up)
		setSupportActionBar(findViewById(R.id.toolbar))
		enableHomeUp()
		val bundle = intent.extras
		//get policy number from bundle extra, missing extras or a missing value give an empty string
		val policyNumber = bundle?.getString("policy_number") ?: ""
		formData["policy_number"] = policyNumber

		if (savedInstanceState == null) {
			showFragmentWithBackStack(SignUpStep2Fragment())
		}
	}

	override fun onDestroy() {
		registrationJob?.cancel()
		loginJob?.cancel()
		super.onDestroy()
	}

	override fun onSignUp(fragment: BaseFragment, data: HashMap<String, String>, privacyFlags: HashMap<String, Boolean>) {
		// the new intent carries the extras of the current one plus the submitted step data
		val intent = Intent(this@SignUpActivity, SignUpActivity::class.java)
		intent.putExtras(getIntent())
		data.forEach { entry -> intent.putExtra(entry.key, entry.value) }
		privacyFlags.forEach { entry -> intent.putExtra(entry.key, entry.value) }
		formData.putAll(data)
		when (fragment) {
			is SignUpStep2Fragment -> {
				// Values are read from this merged Bundle rather than from formData, so launch
				// extras such as policy_number are visible here too.
				val bundle = intent.extras!!
				registrationJob = GlobalScope.launch(Dispatchers.Main) {
					showDefaultWaitDialog(this@SignUpActivity)
					val accountData = AccountData(
							name = bundle.getString("name", ""),
							surname = bundle.getString("surname", ""),
							taxCode = bundle.getString("fiscal_code", ""),
							phone = bundle.getString("telephone", ""),
							email = bundle.getString("email", ""))
					val security = NewAccountRequestData.Security(
							password = bundle.getString("password", ""),
							secretQuestion = NewAccountRequestData.Security.SecretQuestion(
									question = bundle.getString("question", ""), answer = bundle.getString("answer", "")))
					val privacyList = ArrayList<NewAccountRequestData.PrivacyFlag>()
					// Only one flag is sent, read from the "id" and "value" keys, and it defaults
					// to an empty id and false when they are absent.
					val privacy = NewAccountRequestData.PrivacyFlag(
							bundle.getString("id", ""), bundle.getBoolean("value", false))
					privacyList.add(privacy)
					val newAccountRequestData = NewAccountRequestData(accountData = accountData, security = security, privacy = privacyList)
					val result = async(Dispatchers.Default) {

						WsManager.execute(WsManager.NewAccountRequest(newAccountRequestData))
					}.await()
					dismissWaitDialog()
					// The call may finish after the activity is gone; the wait dialog is dismissed
					// first, then no dialog is shown on a destroyed activity.
					if (isDestroyed) {
						return@launch
					}
					// The email doubles as the login username.
					val username = bundle.getString("email", "")
					val password = bundle.getString("password", "")
					if (result.success) {
						DialogUtils.showDialog(this@SignUpActivity, "", getString(R.string.success_sign_up), onPositive = {
							loginJob = GlobalScope.launch(Dispatchers.Main) {
								showDefaultWaitDialog(this@SignUpActivity)
								val loginRequest = WsManager.LoginRequest(LoginRequestData(username = username, password = password))
								val loginResult = async(Dispatchers.Default) {
									WsManager.execute(loginRequest)
								}.await()
								dismissWaitDialog()
								if (isDestroyed) {
									return@launch
								}
								if (loginResult.success) {
									// The two flags are distinct bits, so adding them equals
									// OR-ing them; home starts in a new task with the sign-up
									// screens cleared.
									startActivity(Intent(this@SignUpActivity, HomeActivity::class.java).addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK))
								} else {
									finish()
								}
							}
						})
					} else {
						// Falls back to the error detail; if data is null as well, toString() on
						// the null value shows "null".
						DialogUtils.showDialog(this@SignUpActivity, getString(R.string.error_error), result.message
								?: result.data?.errorDetail.toString())
					}
				}
			}
		}
	}
}
