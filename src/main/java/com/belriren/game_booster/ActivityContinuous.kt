/*
 * Pings google.com repeatedly and shows each round-trip time, starting the next round two seconds
 * after every numeric result until the user stops. A start tap builds a DoPing. Its onPreExecute
 * calls beforePing to show the spinner, and its onPostExecute hands the parsed string to
 * onResultPing on the main thread. onResultPing colours the display and posts mRunnable, which
 * starts the next DoPing, so each round schedules the following one. Stopping and onDestroy cancel
 * the current task and drop any pending mRunnable, which breaks that chain.
 */
package com.belriren.game_booster

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_continuous.*
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ActivityContinuous : AppCompatActivity(), IfacePing {
    private val TAG = "ActivityContinuous"
    /**
     * Always the most recent task, so stop and onDestroy cancel the one that may still be running.
     */
    lateinit var mDoPing: DoPing
    lateinit var mHandler: Handler
    lateinit var mRunnable: Runnable

    var isPinging = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continuous)
        setTitle("Ping")
        // This task is never executed; it only makes mDoPing initialised before a stop tap or
        // onDestroy cancels it.
        mDoPing = DoPing(this)
        mHandler = Handler()
        mRunnable = object : Runnable {
            override fun run() {
                mDoPing = DoPing(this@ActivityContinuous)
                mDoPing.execute("google.com")
            }
        }

        b_ping.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isPinging) {
                    // A cancelled AsyncTask skips onPostExecute, so onResultPing cannot repost the
                    // runnable; removeCallbacks clears a round already waiting out its delay.
                    mDoPing.cancel(true)
                    mHandler.removeCallbacks(mRunnable)
                    // The cancelled task never reaches onResultPing, which would otherwise hide
                    // the spinner.
                    pb_loading.visibility = View.INVISIBLE
                    b_ping.text = "START PING"
                    isPinging = false
                } else {
                    // an AsyncTask can only be executed once
                    mDoPing = DoPing(this@ActivityContinuous)
                    mDoPing.execute("google.com")
                    b_ping.text = "STOP PING"
                    isPinging = true
                }
            }
        })


    }

    override fun beforePing() {
        pb_loading.visibility = View.VISIBLE
    }

    override fun onResultPing(result: String) {
        Log.d(TAG, result)
        pb_loading.visibility = View.INVISIBLE
        when (result) {
            "rto" -> {
                Toast.makeText(this, "Request time out", Toast.LENGTH_SHORT).show()
                // Returning skips the postDelayed below, so only a numeric result schedules
                // another round.
                return
            }

            "error" -> {
                var title = resources.getString(R.string.network_error)
                var message = resources.getString(R.string.network_error_msg)

                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .create().show()
                return
            }

            else -> {
                tv_ping.text = result

                // Thresholds in ms: below 100 is green, below 200 is yellow, 200 and above is red.
                if (result.toDouble() < 100) {
                    //green color
                    tv_ping
                        .setTextColor(ContextCompat.getColor(this, R.color.green));
                    tv_ms
                        .setTextColor(ContextCompat.getColor(this, R.color.green));
                    cv_bg
                        .setCardBackgroundColor(ContextCompat.getColor(this, R.color.green));
                } else if (result.toDouble() < 200) {
                    //yellow color
                    tv_ping
                        .setTextColor(ContextCompat.getColor(this, R.color.yellow));
                    tv_ms
                        .setTextColor(ContextCompat.getColor(this, R.color.yellow));
                    cv_bg
                        .setCardBackgroundColor(ContextCompat.getColor(this, R.color.yellow));
                } else if (result.toDouble() >= 200) {
                    //red color
                    tv_ping
                        .setTextColor(ContextCompat.getColor(this, R.color.red));
                    tv_ms
                        .setTextColor(ContextCompat.getColor(this, R.color.red));
                    cv_bg
                        .setCardBackgroundColor(ContextCompat.getColor(this, R.color.red));
                }
            }
        }


        // The delay counts from this result, so rounds are two seconds plus the ping's own time
        // apart.
        mHandler.postDelayed(mRunnable, 2000)
    }


    /**
     * Runs one ping of the first execute argument off the main thread; onPreExecute and
     * onPostExecute run on the main thread, so both IfacePing callbacks may touch views.
     */
    class DoPing(val ifacePing: IfacePing) : AsyncTask<String, Void, String>() {
        val TAG = "DoPing"
        override fun onPreExecute() {
            super.onPreExecute()
            ifacePing.beforePing()
        }

        override fun doInBackground(vararg param: String): String {
            try {
                // "-c 1" sends one request, so the process exits and the read loop reaches end of
                // stream.
                val p = Runtime.getRuntime().exec("ping -c 1 ${param[0]}")
                val bufferedReader = BufferedReader(InputStreamReader(p.inputStream))
                val buffer = CharArray(4096)
                val output = StringBuffer()
                var length = bufferedReader.read(buffer)
                while (length > 0) {
                    output.append(buffer, 0, length)
                    length = bufferedReader.read(buffer)
                }
                bufferedReader.close()
                val lines = output.toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (line in lines)
                    Log.d(TAG, "op = $line")
                // One line of output or none yields "error"; a second line without "time=" yields
                // "rto".
                if (lines.size > 1) {
                    if (lines[1].contains("time=")) {
                        val splittedLine =
                            lines[1].split("time=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        return splittedLine[1].substring(
                            /* startIndex = */ 0,
                            /* endIndex = */ splittedLine[1].indexOf(" ")
                        )
                    } else return "rto"
                } else {
                    return "error"
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return "error"
            }

        }

        override fun onPostExecute(result: String) {
            ifacePing.onResultPing(result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the runnable keeps a queued round from starting a task after the activity is
        // gone.
        mDoPing.cancel(true)
        mHandler.removeCallbacks(mRunnable)
    }
}
