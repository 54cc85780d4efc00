/*
 * Activity whose whole screen is a JavaScript-enabled WebView loading the address link() returns;
 * by default that is the url extra, and subclasses override link() to build it from other extras.
 */
package prime.james.online.player.drive;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/* Plays a link in a WebView */
public class Webview_player extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(link());
    }

    protected String link() {
        return getIntent().getStringExtra("url");
    }
}
