/*
 * Drives the sign-in, sign-up, recovery and password-change screens under Robolectric, and asserts
 * both what the screens show and what the server accepts afterward. start builds an activity
 * through setup and then runs the main looper. awaitStarted and awaitAlert poll with
 * TestSupport.idleUntil, because answers come from requests off the main thread. Intents caught by
 * awaitStarted are passed back to start, so each screen opens with the extras the previous one
 * gave. newAccount and logsIn call WsManager directly, with no screen, to prepare an account or
 * check a password.
 */
package it.zenvaza.unicabnl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.authentication.activity.ChangePasswordActivity
import it.zenvaza.unicabnl.ui.authentication.activity.RecoverPasswordActivity
import it.zenvaza.unicabnl.ui.authentication.activity.SignUpActivity
import it.zenvaza.unicabnl.ui.authentication.activity.SignUpSecretQuestionActivity
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialCardifActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialPagerActivity
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountData
import unnamed.AuthenticationFragment.Companion.AuthenticationMode
import unnamed.LoginRequestData
import unnamed.NewAccountRequestData
import unnamed.PasswordChangeRequestData
import unnamed.WsManager

/**
 * Tutorial screens, sign in, sign up in two steps, recover and change password run
 * through the app's screens against the stub server. Seeded accounts are only read, but for the one
 * set aside for the reset; an account whose password changes is made by its test.
 */
@RunWith(RobolectricTestRunner::class)
class AuthTest {

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each test talks to a started server.
     */
    @Before
    fun server() = TestSupport.startServer()

    //region helpers

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setClass also sets the component on the given intent; setup runs create, start and resume,
     * and idle then runs what those steps posted to the main looper.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
            Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get().also { idle() }

    private fun awaitStarted(type: Class<*>): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each start is read once and a
        // later call waits for the next one.
        TestSupport.idleUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        // Fails the test when some other screen was started first.
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** Waits for an alert, dismisses it with its positive button and returns its message. */
    private fun awaitAlert(): String {
        var dialog: AlertDialog? = null
        // A dismissed dialog stays the latest one, so only a dialog still showing counts; this
        // keeps one alert from being read twice.
        TestSupport.idleUntil { dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }; dialog != null }
        val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The positive button runs the dialog's handler, such as the recovery screen closing
        // itself.
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    /**
     * setText fires the field's text watchers, so validation can react without a click, as the
     * signIn test shows.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Null when the layout shows no error.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun s(id: Int) = app.getString(id)

    /**
     * nanoTime keeps the addresses apart, which makes a clash with an account made by another test
     * unlikely.
     */
    private fun freshEmail() = "auth.${System.nanoTime()}@example.com"

    /** An account of its own for a test, on the seeded policy holder who has none. */
    private fun newAccount(email: String, password: String) {
        // Runs the sign-up request on the test thread and uses its answer directly, with an empty
        // privacy list and no screens.
        val response = WsManager.execute(WsManager.NewAccountRequest(NewAccountRequestData(
                AccountData("Anna", "Neri", "NREFNC85T10A662Z", "3330001111", email),
                NewAccountRequestData.Security(password, NewAccountRequestData.Security.SecretQuestion("Colore preferito?", "Blu")),
                arrayListOf())))
        // The server's message becomes the failure text.
        assertTrue(response.message, response.success)
    }

    private fun logsIn(email: String, password: String) =
            WsManager.execute(WsManager.LoginRequest(LoginRequestData(email, password))).success

    //endregion

    @Test
    fun tutorialScreensOpenAuthenticationInTheirModes() {
        val tutorial = start(TutorialActivity::class.java)
        tutorial.click(R.id.tutorial_enter_button)
        // The enter button finishes the tutorial, and the next screen is built from the intent it
        // started.
        assertTrue(tutorial.isFinishing)
        val cardif = start(TutorialCardifActivity::class.java, awaitStarted(TutorialCardifActivity::class.java))

        cardif.click(R.id.tutorial_cardif_create_account_button)
        val signUp = start(AuthenticationActivity::class.java, awaitStarted(AuthenticationActivity::class.java))
        // The create-account button opens the pager on page 1, and the other button opens it on
        // page 0.
        assertEquals(1, signUp.findViewById<ViewPager>(R.id.login_view_pager).currentItem)

        // The same tutorial screen serves the second button; awaitStarted has already taken the
        // first start off the queue.
        cardif.click(R.id.tutorial_cardif_have_already_account)
        val signIn = start(AuthenticationActivity::class.java, awaitStarted(AuthenticationActivity::class.java))
        assertEquals(0, signIn.findViewById<ViewPager>(R.id.login_view_pager).currentItem)
    }

    @Test
    fun tutorialPagesShowTheirTitleAndText() {
        val pager = start(TutorialPagerActivity::class.java)
        // The first page's title and text must both appear among the window's texts, and the whole
        // list is printed on failure.
        val first = WsManager.getTutorial()[0]
        val texts = TestSupport.texts(pager.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf(first.title, first.content)))
    }

    @Test
    fun signIn() {
        val auth = start(AuthenticationActivity::class.java)
        // An empty form marks both fields with the not-empty error.
        auth.click(R.id.sign_in_login_button)
        assertEquals(s(R.string.error_form_not_empty_field), auth.error(R.id.sign_in_username_layout_field))
        assertEquals(s(R.string.error_form_not_empty_field), auth.error(R.id.sign_in_password_layout_field))
        auth.type(R.id.sign_in_username_field, "mario.rossi")
        // The error changes on typing alone, since no click follows.
        assertEquals(s(R.string.error_form_invalid_mail_address), auth.error(R.id.sign_in_username_layout_field))

        fun signIn(username: String, password: String) {
            auth.type(R.id.sign_in_username_field, username)
            auth.type(R.id.sign_in_password_field, password)
            auth.click(R.id.sign_in_login_button)
        }
        // Each awaitAlert dismisses its alert, so the next sign-in shows a fresh one. An unknown
        // user gets the invalid credentials text.
        signIn("nessuno@example.com", "Passw0rd!")
        assertEquals(s(R.string.error_sign_in_invalid_credentials), awaitAlert())
        signIn("giuseppe.verdi@example.com", "Bloccat0!")
        // A locked account gets its message with a code appended in parentheses.
        assertEquals(s(R.string.error_sign_in_locked_user) + " (100014)", awaitAlert())

        signIn("lucia.bianchi@example.com", "Scaduta1!")
        // An expired password opens the change screen with the e-mail and the old password as
        // extras.
        val change = awaitStarted(ChangePasswordActivity::class.java)
        assertEquals("lucia.bianchi@example.com", change.getStringExtra("email"))
        assertEquals("Scaduta1!", change.getStringExtra("password"))

        signIn("mario.rossi@example.com", "Passw0rd!")
        val home = awaitStarted(HomeActivity::class.java)
        // CLEAR_TASK on the home intent removes the sign-in screens from the task, and the session
        // now holds the signed-in account.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("mario.rossi@example.com", WsManager.userSession?.accountData?.email)
    }

    @Test
    fun signUpStep1ChecksThePolicy() {
        val auth = start(AuthenticationActivity::class.java,
                Intent().also { AuthenticationActivity.putModeExtras(it, false, AuthenticationMode.SIGN_UP) })
        // The policy field opens already filled with its prefix.
        assertEquals(s(R.string.sign_up_policy_number_prefix), auth.findViewById<EditText>(R.id.sign_up_insurance_number_field).text.toString())

        auth.type(R.id.sign_up_insurance_number_field, "12345/678/0005")
        auth.type(R.id.sign_up_tax_code_field, "NREFNC85T10")
        auth.click(R.id.sign_up_next_button)
        assertEquals(s(R.string.error_form_invalid_policy_number), auth.error(R.id.sign_up_insurance_number_field_layout))
        assertEquals(s(R.string.error_form_invalid_tax_code), auth.error(R.id.sign_up_tax_code_field_layout))
        // These are field errors only: after idling, no screen has been started.
        idle()
        assertNull(shadowOf(app).nextStartedActivity)

        auth.type(R.id.sign_up_insurance_number_field, "12345/678/00000000005")
        auth.type(R.id.sign_up_tax_code_field, "RSSMRA80AN1H501U") // well formed (day 21, its 2 as N), but not this policy's holder
        auth.click(R.id.sign_up_next_button)
        // A well-formed pair that the server does not match is refused with an alert.
        assertEquals(s(R.string.error_sign_up_invalid_policy_number), awaitAlert())

        auth.type(R.id.sign_up_tax_code_field, "NREFNC85T10A662Z")
        auth.click(R.id.sign_up_next_button)
        val step2 = awaitStarted(SignUpActivity::class.java)
        // Step two receives both values as extras under these keys.
        assertEquals("12345/678/00000000005", step2.getStringExtra("policy_number"))
        assertEquals("NREFNC85T10A662Z", step2.getStringExtra("fiscal_code"))
    }

    @Test
    fun signUpStep2CreatesAnAccountThatLogsIn() {
        // These are the extras that step one passes, as the previous test checks.
        val act = start(SignUpActivity::class.java, Intent()
                .putExtra("policy_number", "12345/678/00000000005").putExtra("fiscal_code", "NREFNC85T10A662Z"))
        val privacy = act.findViewById<View>(R.id.sign_up_privacy_agree)
        // An empty submit marks the required fields and writes the privacy error into the checkbox
        // row's own text view.
        act.click(R.id.sign_up_register_button)
        assertEquals(s(R.string.error_form_not_empty_field), act.error(R.id.sign_up_name_field_layout))
        assertEquals(s(R.string.error_form_not_empty_field), act.error(R.id.sign_up_question_field_layout))
        assertEquals(s(R.string.erorr_form_invalid_privacy_check), privacy.findViewById<TextView>(R.id.form_checkbox_error).text.toString())

        val email = freshEmail()
        act.type(R.id.sign_up_name_field, "Anna")
        act.type(R.id.sign_up_surname_field, "Neri")
        act.type(R.id.sign_up_telephone_field, "3330001111")
        act.type(R.id.sign_up_username_field, email)
        act.type(R.id.sign_up_username_confirm_field, "altra@example.com")
        act.type(R.id.sign_up_password_field, "password1")
        act.type(R.id.sign_up_response_field, "Fido")
        act.click(R.id.sign_up_register_button)
        // The name is now filled, so its error clears, while the mismatched confirmation and the
        // weak password keep theirs.
        assertNull(act.error(R.id.sign_up_name_field_layout))
        assertEquals(s(R.string.error_form_mail_address_not_equals_to_confim), act.error(R.id.sign_up_username_field_layout))
        assertEquals(s(R.string.error_form_invalid_password), act.error(R.id.sign_up_password_field_layout))

        act.type(R.id.sign_up_username_confirm_field, email)
        act.type(R.id.sign_up_password_field, "Anna2025!")
        // The question comes from the picker screen.
        act.click(R.id.sign_up_question_field)
        // Clicking the field starts the picker for a result.
        val pick = shadowOf(act).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity // the same start, in the list awaitStarted reads
        val picker = start(SignUpSecretQuestionActivity::class.java, pick.intent)
        val group = picker.findViewById<RadioGroup>(R.id.sign_up_secret_question_radio_group)
        // The first option is checked, and its text is kept to compare with the field later.
        val question = (group.getChildAt(0) as RadioButton).also { group.check(it.id) }.text.toString()
        picker.click(R.id.sign_up_secret_question_confirm)
        // The picker's result is handed to the sign-up screen's onActivityResult here, since the
        // two activities were built separately.
        shadowOf(act).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        assertEquals(question, act.findViewById<EditText>(R.id.sign_up_question_field).text.toString())
        privacy.findViewById<CheckBox>(R.id.form_checkbox_checkbox).isChecked = true
        // Checking the box clears the error text at once, with no submit.
        assertEquals("", privacy.findViewById<TextView>(R.id.form_checkbox_error).text.toString())

        act.click(R.id.sign_up_register_button)
        // A successful sign-up shows an alert first, then home starts with the new account in the
        // session.
        assertEquals(s(R.string.success_sign_up), awaitAlert())
        awaitStarted(HomeActivity::class.java)
        assertEquals(email, WsManager.userSession?.accountData?.email)
    }

    @Test
    fun signUpRefusalsCarryTheServersReason() {
        val email = freshEmail()
        // The account exists before the refusals, so the same e-mail is refused as already
        // registered.
        newAccount(email, "Anna2025!")
        fun signUp(phone: String) = WsManager.execute(WsManager.NewAccountRequest(NewAccountRequestData(
                AccountData("Anna", "Neri", "NREFNC85T10A662Z", phone, email),
                NewAccountRequestData.Security("Anna2025!", NewAccountRequestData.Security.SecretQuestion("Colore preferito?", "Blu")),
                arrayListOf())))
        assertEquals(s(R.string.error_sign_up_already_registered), signUp("3330001111").message)
        // Invalid fields come back as the invalid-data text followed by one line per field, each
        // line starting with a newline and a dash.
        assertEquals(s(R.string.error_sign_up_invalid_data) + "\n- " + s(R.string.invalid_field_phone), signUp("abc").message)
    }

    @Test
    fun refusalsWithAnEmptyOrUnreadableBodyKeepTheirGenericMessage() {
        // A response built by hand and never sent, so parseResponse sees exactly this code and
        // body.
        fun response(code: Int, body: String) = Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("").body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
        val account = NewAccountRequestData(AccountData("Anna", "Neri", "NREFNC85T10A662Z", "3330001111", freshEmail()),
                NewAccountRequestData.Security("Anna2025!", NewAccountRequestData.Security.SecretQuestion("Colore preferito?", "Blu")), arrayListOf())
        // An empty body and a body that is not JSON must both keep the fallback text: login on 403
        // and sign-up on 400 show the network error, and password change on 400 shows its own
        // invalid-data text.
        for (body in listOf("", "<html>")) {
            assertEquals(s(R.string.error_network_unknown),
                    WsManager.LoginRequest(LoginRequestData("mario.rossi@example.com", "x")).parseResponse(app, response(403, body)).message)
            assertEquals(s(R.string.error_network_unknown), WsManager.NewAccountRequest(account).parseResponse(app, response(400, body)).message)
            assertEquals(s(R.string.error_change_password_invalid_data),
                    WsManager.PasswordChangeRequest(PasswordChangeRequestData("Anna2025!", "Nuova2026!")).parseResponse(app, response(400, body)).message)
        }
    }

    @Test
    fun recoverPassword() {
        val email = "paolo.gialli@example.com" // seeded for this test, secret answer "Blu"
        // An address with no account gets the user-not-found alert.
        val act = start(RecoverPasswordActivity::class.java)
        act.type(R.id.recover_password_email_field, "nessuno@example.com")
        act.click(R.id.recover_password_next_button)
        assertEquals(s(R.string.error_recover_password_user_not_found), awaitAlert())

        act.type(R.id.recover_password_email_field, email)
        act.click(R.id.recover_password_next_button)
        // Step two is showing once the server's question is on screen, and the poll waits for that
        // label.
        TestSupport.idleUntil { act.findViewById<TextView>(R.id.recover_password_question_label)?.text?.toString() == "Qual è il tuo colore preferito?" }

        act.type(R.id.recover_password_answer_field, "Rosso")
        act.click(R.id.recover_password_confirm_button)
        // A wrong answer leaves the password as it was, as the successful login afterward checks.
        assertEquals(s(R.string.error_recover_password_invalid_secret_answer), awaitAlert())
        assertTrue(logsIn(email, "Passw0rd!"))

        act.type(R.id.recover_password_answer_field, "Blu")
        act.click(R.id.recover_password_confirm_button)
        assertEquals(s(R.string.success_recover_password), awaitAlert())
        // Dismissing the success alert closes the recovery screen, and the old password stops
        // working.
        assertTrue(act.isFinishing)
        assertFalse(logsIn(email, "Passw0rd!"))
    }

    @Test
    fun changePassword() {
        val email = freshEmail()
        // The account is made here so that changing its password leaves the seeded ones alone, and
        // it is signed in before the screen opens.
        newAccount(email, "Anna2025!")
        TestSupport.login(email, "Anna2025!")
        val act = start(ChangePasswordActivity::class.java, Intent().putExtra("email", email).putExtra("password", "Anna2025!"))

        act.type(R.id.change_password_password_field, "debole")
        act.click(R.id.change_password_confirm_button)
        // A weak password fails on the form with a field error.
        assertEquals(s(R.string.error_form_invalid_password), act.error(R.id.change_password_password_field_layout))

        act.type(R.id.change_password_password_field, "Anna2025!") // the server's 103031: not a new password
        act.click(R.id.change_password_confirm_button)
        assertEquals(s(R.string.error_change_password_invalid_password), awaitAlert())

        act.type(R.id.change_password_password_field, "Nuova2026!")
        act.click(R.id.change_password_confirm_button)
        // A new password leads home, and from then on only the new password signs in.
        awaitStarted(HomeActivity::class.java)
        assertTrue(logsIn(email, "Nuova2026!"))
        assertFalse(logsIn(email, "Anna2025!"))
    }
}
