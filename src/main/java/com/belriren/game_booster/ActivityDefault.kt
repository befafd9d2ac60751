/*
 * Runs one ping of google.com per button tap and shows the reply time with a colour band, a
 * timeout toast or an error dialog. The tap creates a DoPing. Its onPreExecute calls beforePing to
 * show the progress bar, and its onPostExecute passes the parsed result to onResultPing, which
 * hides the bar again. The bar's visibility therefore doubles as the busy flag: a tap starts a new
 * task only while the bar is INVISIBLE. Nothing repeats; each result ends the round.
 */
package com.belriren.game_booster

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_default.*
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ActivityDefault : AppCompatActivity(), IfacePing {
    private val TAG = "MainActivity"
    /**
     * Null until the first tap; it holds the latest task only so onDestroy can cancel it.
     */
    var mDoPing: DoPing? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        setTitle("Default Ping")

        b_ping.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // beforePing makes the bar VISIBLE and onResultPing makes it INVISIBLE, so taps
                // during a running ping are ignored. A new DoPing is built each time because an
                // AsyncTask executes once.
                if (pb_loading.visibility == View.INVISIBLE)
                    mDoPing = DoPing(this@ActivityDefault).apply { execute("google.com") }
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
            }

            "error" -> {
                var title = resources.getString(R.string.network_error)
                var message = resources.getString(R.string.network_error_msg)

                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .create().show()

            }

            else -> {
                tv_ping.text = result

                // Same colour bands as the continuous screen: below 100 green, below 200 yellow,
                // 200 and above red.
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


    }


    /**
     * Same task as on the continuous screen: one ping of the first execute argument on a
     * background thread, with both IfacePing callbacks made on the main thread.
     */
    class DoPing(val ifacePing: IfacePing) : AsyncTask<String, Void, String>() {
        val TAG = "DoPing"
        override fun onPreExecute() {
            super.onPreExecute()
            ifacePing.beforePing()
        }

        override fun doInBackground(vararg param: String): String {
            try {
                // "-c 1" makes ping send a single request and exit, so the read loop below reaches
                // end of stream.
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
                // Output of one line or less yields "error"; a second line lacking "time=" yields
                // "rto".
                if (lines.size > 1) {
                    if (lines[1].contains("time=")) {
                        val splittedLine =
                            lines[1].split("time=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // For a reply line ending "time=23.4 ms", the split leaves "23.4 ms", and
                        // the substring up to its first space returns "23.4".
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
                // An IOException from exec or reading, as when ping is missing, also yields "error".
                return "error"
            }

        }

        override fun onPostExecute(result: String) {
            ifacePing.onResultPing(result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A result arriving after destroy would show its dialog on a window that is gone.
        mDoPing?.cancel(true)
    }
}
