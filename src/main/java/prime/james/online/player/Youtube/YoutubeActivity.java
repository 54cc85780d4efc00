package prime.james.online.player.Youtube;

import prime.james.online.player.drive.Webview_player;

/* Plays the YouTube video whose id is given */
public class YoutubeActivity extends Webview_player {

    @Override
    protected String link() {
        // A missing video_id extra appends the text "null" to the link.
        return "https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id");
    }
}
