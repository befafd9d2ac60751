/*
 * Launch screen with two buttons, each opening one ping screen: b_default opens ActivityDefault
 * for single pings and b_continuous opens ActivityContinuous for repeated ones.
 */
package com.belriren.game_booster

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_menu.*

class ActivityMenu : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        b_default.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The Intent names the target class directly, so no intent filter is needed to
                // reach it.
                startActivity(Intent(this@ActivityMenu, ActivityDefault::class.java))
            }
        })

        b_continuous.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(this@ActivityMenu, ActivityContinuous::class.java))
            }
        })
    }
}
