/*
 * Offers two ways into AuthenticationActivity: the create-account button starts it in SIGN_UP
 * mode, and the already-have-account text starts it in SIGN_IN mode. Both pass false as the other
 * mode extra and slide the new screen in from the bottom while this one fades. Neither calls
 * finish().
 */
package it.zenvaza.unicabnl.ui.tutorial

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import unnamed.AuthBaseActivity
import unnamed.AuthenticationFragment.Companion.AuthenticationMode
import it.zenvaza.unicabnl.R

class TutorialCardifActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_cardif)

        findViewById<Button>(R.id.tutorial_cardif_create_account_button).setOnClickListener {
            val intent = Intent(this@TutorialCardifActivity, AuthenticationActivity::class.java)
            AuthenticationActivity.putModeExtras(intent, false, AuthenticationMode.SIGN_UP)
            startActivity(intent)
            // Called right after startActivity so the animation applies to that transition.
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }

        findViewById<TextView>(R.id.tutorial_cardif_have_already_account).setOnClickListener {
            val intent = Intent(this@TutorialCardifActivity, AuthenticationActivity::class.java)
            AuthenticationActivity.putModeExtras(intent, false, AuthenticationMode.SIGN_IN)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }
    }
}
