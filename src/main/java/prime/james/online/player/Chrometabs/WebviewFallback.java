/*
 * Fallback that opens the link in the app's Webview_player, passing it under the url extra that
 * Webview_player.link reads, so both keys must match.
 */
package prime.james.online.player.Chrometabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import prime.james.online.player.drive.Webview_player;

/* Opens the link in the app's own WebView screen */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, Webview_player.class);
        intent.putExtra("url", uri.toString());
        activity.startActivity(intent);
    }
}
