/*
 * Webview_player that loads the movieurl extra instead of url.
 */
package prime.james.online.player.videowebview;

import prime.james.online.player.drive.Webview_player;

public class VideoWebActivity extends Webview_player {

    @Override
    protected String link() {
        return getIntent().getStringExtra("movieurl");
    }
}
