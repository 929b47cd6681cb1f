/*
 * Asks once for a server base URL, checks that the server answers, stores the URL in private
 * shared preferences and passes it to MainActivity. On later launches a stored URL skips the form
 * entirely. A connect tap normalises the input, probes "/api/setup-status" on a background thread,
 * then returns to the UI thread to restore the button and either save and navigate or show an
 * error.
 */
package com.selredor.finance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class ServerSetupActivity : AppCompatActivity() {

    companion object {
        const val PREFS = "selredor_prefs"
        const val KEY_SERVER = "server_url"

        /**
         * Returns null until a successful connect has saved a URL.
         */
        fun getServerUrl(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)

        // Skip setup if server already configured
        val saved = getServerUrl(this)
        if (saved != null) {
            openMain(saved)
            return
        }

        val input      = findViewById<EditText>(R.id.serverUrlInput)
        val button     = findViewById<Button>(R.id.connectButton)
        val errorText  = findViewById<TextView>(R.id.errorText)

        button.setOnClickListener {
            var url = input.text.toString().trim()
            if (url.isEmpty()) return@setOnClickListener

            // Auto-complete: add http if missing
            if (!url.contains(Regex("^https?://"))) url = "http://$url"
            // Strip trailing slash
            url = url.trimEnd('/')

            // Disabling the button stops repeated taps from starting parallel probes until the
            // result is handled.
            button.isEnabled = false
            button.text = "连接中..."
            errorText.visibility = View.GONE

            thread {
                var ok = false
                // Malformed URLs, timeouts and refused connections throw, leaving ok false; any
                // status from 200 to 399 counts as reachable.
                try {
                    val conn = (URL("$url/api/setup-status").openConnection() as HttpURLConnection).apply {
                        connectTimeout = 5000
                        readTimeout = 5000
                    }
                    ok = conn.responseCode in 200..399
                    conn.disconnect()
                } catch (_: Exception) {}

                // Views may only be changed on the main thread.
                runOnUiThread {
                    button.isEnabled = true
                    button.text = getString(R.string.setup_connect)
                    if (ok) {
                        // The saved value is what lets the next launch skip setup.
                        getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .edit().putString(KEY_SERVER, url).apply()
                        openMain(url)
                    } else {
                        errorText.text = getString(R.string.error_unreachable)
                        errorText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun openMain(url: String) {
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("server_url", url)
        })
        // Finishing removes setup from the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }
}
