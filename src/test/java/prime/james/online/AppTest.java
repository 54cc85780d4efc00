/*
 * Robolectric tests for the movie detail screen, the players it starts, the splash launcher and
 * the install-referrer broadcast. Most tests call start, which queues one canned MockWebServer
 * reply and launches DetailActivity with postUrl pointing at that server, then tapPlay to press
 * play and catch the started intent, which loadedLink opens to read what its WebView loaded.
 * Within a test the server, package manager shadow and Ads log lines carry over between calls,
 * while each start replaces activity.
 */
package prime.james.online;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsService;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import prime.james.online.util.MCrypt;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Play link in every canned 200 reply; players are checked against it.
     */
    private static final String URL = "https://movies.example/1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private DetailActivity activity;

    /**
     * Gives the device id dev1, which must appear as device_id=dev1 and at the end of the
     * encrypted message.
     */
    @Before
    public void deviceId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    /**
     * Wraps JSON as the MCrypt hex the app expects; the fixed key and IV make equal text always
     * give equal hex.
     */
    private static MockResponse answer(String json) throws Exception {
        return new MockResponse().setBody(new MCrypt().encrypt(json));
    }

    private static MockResponse play(String viewType) throws Exception {
        return answer("{\"status\":\"200\",\"view_type\":\"" + viewType + "\",\"play_url\":\"" + URL + "\",\"r_flag\":true}");
    }

    /* Opens a movie whose request gets the response, and waits for it when banner is set */
    private void start(MockResponse response, String from, boolean banner) throws Exception {
        server.enqueue(response);
        Intent intent = new Intent().putExtra("postUrl", server.url("/movie/1").toString()).putExtra("title", "Inception")
                .putExtra("description", "<b>A thief</b>").putExtra("banner", banner).putExtra("FROM_ACTIVITY", from);
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // With banner set the screen fetches the movie, so this idles the main looper every 20 ms
        // for up to 200 rounds, about 4 s, until progressBar stops being VISIBLE; without banner
        // it doesn't wait.
        for (int i = 0; i < 200 && banner && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Presses play and returns the intent it started, or null when it started nothing.
     */
    private Intent tapPlay() {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the last URL loaded by the started activity's WebView, which must be the first child
     * of android.R.id.content, as in Webview_player.
     */
    private static String loadedLink(Intent intent) throws Exception {
        ViewGroup content = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Registers an activity for http ACTION_VIEW links only, so with checkActivities(true) https
     * and market: links still fail to resolve.
     */
    private void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("org.browser", "Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, links);
    }

    @Test
    public void showsTheMovieAndPlaysTheLinkTheServerSends() throws Exception {
        start(play("drive"), null, true);
        assertEquals("Inception", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
        // The description's HTML tags are dropped on screen: <b>A thief</b> shows as A thief.
        assertEquals("A thief", shown(R.id.description));
        // The form holds message, the MCrypt hex of ||12||dev1; hex needs no URL-encoding, so
        // contains can match it as is.
        String request = server.takeRequest().getBody().readUtf8();
        assertTrue(request, request.contains("device_id=dev1") && request.contains("version=12")
                && request.contains("message=" + new MCrypt().encrypt("||12||dev1")));
        assertEquals(URL, loadedLink(tapPlay()));
    }

    @Test
    public void tapsSayWhyNothingPlays() throws Exception {
        // A 404 reply's message is toasted at once and shown again in a snackbar when play is
        // tapped.
        start(answer("{\"status\":\"404\",\"message\":\"Not available\"}"), null, true);
        assertEquals("Not available", ShadowToast.getTextOfLatestToast());
        assertNull(tapPlay());
        assertEquals("Not available", shown(R.id.snackbar_text));

        start(new MockResponse().setBody(""), null, true);
        assertEquals("Server Down. Kindly please try later.", ShadowToast.getTextOfLatestToast());

        start(new MockResponse().setResponseCode(500), null, true);
        assertNull(tapPlay());
        assertEquals("Server Down. Kindly please try later.", shown(R.id.snackbar_text));

        // Without banner no request goes out: three earlier starts made three requests and the
        // count stays 3; performClick still reaches the hidden play button, which asks the user to
        // wait.
        start(play("drive"), null, false);
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(3, server.getRequestCount());
        assertNull(tapPlay());
        assertEquals("Please wait while loading data...", shown(R.id.snackbar_text));
    }

    @Test
    public void viewTypesOpenTheirPlayers() throws Exception {
        // With no browser yet, chrometabs falls back to Webview_player; once a browser activity
        // and a Custom Tabs service exist, the intent targets that browser's package.
        start(play("chrometabs"), null, true);
        assertEquals(URL, loadedLink(tapPlay()));
        installBrowser();
        ComponentName tabs = new ComponentName("org.browser", "Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        assertEquals("org.browser", tapPlay().getPackage());

        start(play("youtube"), null, true);
        // The youtube type passes play_url as the video id, so the embed prefix goes before the
        // whole URL.
        assertEquals("https://www.youtube.com/embed/" + URL, loadedLink(tapPlay()));
        start(play("open"), null, true);
        assertEquals(URL, loadedLink(tapPlay()));
        // stream starts a plain ACTION_VIEW; with activity checks on and no https handler it fails
        // and the snackbar says so.
        start(play("stream"), null, true);
        Intent view = tapPlay();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
        shadowOf(app).checkActivities(true); // the browser opens only http links
        assertNull(tapPlay());
        assertEquals("No app can play this movie.", shown(R.id.snackbar_text));
    }

    /**
     * From a notification the first back shows the interstitial and stays, the second finishes and
     * restarts at the splash; otherwise one back finishes, adding the second Ads line of this
     * test.
     */
    @Test
    public void backShowsTheInterstitialAndFromANotificationRestarts() throws Exception {
        start(play("drive"), "Notification", true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        start(play("drive"), null, true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }

    /* Leaves a movie the given minutes after tapping play */
    private void backAfter(int minutes) throws Exception {
        start(play("drive"), null, true);
        tapPlay();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        activity.onBackPressed();
    }

    /**
     * Presses the latest dialog's positive button and returns the data URI of what it started.
     */
    private String rate() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * 14 and 181 minutes give no dialog while 16 does, so the window opens after 14 and closes
     * before 181. Accepting sets rate_flag, after which back just finishes; with market links
     * unresolvable, rating opens rateapp_url.
     */
    @Test
    public void ratingDialogOnlyInItsWindowOpensTheStore() throws Exception {
        backAfter(14);
        backAfter(181);
        assertNull(ShadowDialog.getLatestDialog());
        backAfter(16);
        assertEquals("market://details?id=dsk.online.movies", rate());
        assertTrue(activity.getSharedPreferences("saveddata", 0).getBoolean("rate_flag", false));
        backAfter(16);
        assertTrue(activity.isFinishing());

        // Without a market app the store opens on the web.
        activity.getSharedPreferences("saveddata", 0).edit().clear().commit();
        shadowOf(app).checkActivities(true);
        installBrowser();
        backAfter(16);
        assertEquals(activity.rateapp_url, rate());
    }

    @Test
    public void launcherShowsTheSplash() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get().findViewById(android.R.id.content);
        assertEquals("Online Movies", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void installReferrerIsStoredAndReported() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"200\"}"));
        // The receiver posts through UrlService, whose base is base_url, so the mock server must
        // listen on that URL's port.
        server.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        SharedPreferences saved = app.getSharedPreferences("saveddata", 0);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        shadowOf(getMainLooper()).idle();
        assertEquals("utm_source=ad", saved.getString("referrer", null));
        // Retrofit sends on its own thread, so this waits up to 5 s; null here means no request
        // arrived.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String form = request.getBody().readUtf8();
        assertEquals("/referrer.php", request.getPath());
        // The referrer value is form-encoded, so its = appears as %3D.
        assertTrue(form, form.contains("device_id=dev1") && form.contains("version=12") && form.contains("referrer=utm_source%3Dad"));

        saved.edit().clear().commit();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(getMainLooper()).idle();
        assertFalse(saved.contains("referrer"));
    }
}
