/*
 * Robolectric tests of the server-setup flow: helpers launch ServerSetupActivity, enter an
 * address, click connect and read the server_url extra of the next started activity, checking what
 * is saved, opened or reported.
 */
package com.selredor.finance

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private fun launch() = buildActivity(ServerSetupActivity::class.java).setup().get()

    private fun connect(address: String) = launch().apply {
        findViewById<EditText>(R.id.serverUrlInput).setText(address)
        val button = findViewById<View>(R.id.connectButton)
        button.performClick()
        // Idles the main looper until the button is enabled again, so assertions run after the
        // connect attempt finishes.
        while (!button.isEnabled) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun opened(setup: ServerSetupActivity) = shadowOf(setup).nextStartedActivity.getStringExtra("server_url")

    @Test
    fun reachableServerIsSavedAndOpened() {
        // Port 0 lets the system pick a free port; the handler replies 200 with no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/setup-status") { it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        val setup = connect("127.0.0.1:${server.address.port}/")
        server.stop(0)
        assertEquals("http://127.0.0.1:${server.address.port}", ServerSetupActivity.getServerUrl(setup))
        assertEquals(ServerSetupActivity.getServerUrl(setup), opened(setup))
    }

    @Test
    fun laterLaunchSkipsSetup() {
        // With a server already saved, a fresh launch opens the next activity directly.
        launch().getSharedPreferences(ServerSetupActivity.PREFS, Context.MODE_PRIVATE).edit().putString(ServerSetupActivity.KEY_SERVER, "http://s").commit()
        assertEquals("http://s", opened(launch()))
    }

    @Test
    fun unreachableServerShowsError() {
        // Nothing listens on port 1, so connecting fails.
        val setup = connect("http://127.0.0.1:1")
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.errorText).visibility)
        assertEquals(null, ServerSetupActivity.getServerUrl(setup))
    }

    @Test
    fun mainLoadsServer() {
        val main = buildActivity(MainActivity::class.java, Intent().putExtra("server_url", "http://s")).setup().get()
        assertEquals("http://s", shadowOf(shadowOf(main).contentView as WebView).lastLoadedUrl)
    }
}
