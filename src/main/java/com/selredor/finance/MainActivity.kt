/*
 * Fills the screen with a JavaScript-enabled WebView that opens the URL passed in the server_url
 * extra.
 */
package com.selredor.finance

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // The !! throws if the extra is absent.
            loadUrl(intent.getStringExtra("server_url")!!)
        })
    }
}
