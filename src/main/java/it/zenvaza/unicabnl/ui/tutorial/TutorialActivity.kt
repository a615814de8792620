/*
 * Shows the tutorial layout, and its enter button opens TutorialCardifActivity and finishes this
 * one, so Back from the next screen does not return here.
 */
package it.zenvaza.unicabnl.ui.tutorial

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import unnamed.AuthBaseActivity
import it.zenvaza.unicabnl.R

class TutorialActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        findViewById<Button>(R.id.tutorial_enter_button).setOnClickListener {
            startActivity(Intent(this@TutorialActivity, TutorialCardifActivity::class.java))
            finish()
        }
    }
}
