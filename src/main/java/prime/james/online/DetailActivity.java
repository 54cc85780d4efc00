/*
 * Shows a movie's detail screen from intent extras: title, header image and HTML description. When
 * the "banner" extra is set, it also posts an encrypted device, version and referrer message to
 * postUrl to learn how to play the movie. The asynchronous ResponseHandling callbacks fill
 * play_url, view_type, fab_message and r_flag, which the play button's listener and onBackPressed
 * read later. play_flag stays false until a reply or failure arrives, so earlier taps only ask the
 * user to wait. Leaving the screen may show a rating dialog or an interstitial ad, and each closed
 * or skipped interstitial is replaced by a newly loaded one.
 */
package prime.james.online;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import prime.james.online.player.Chrometabs.CustomTabActivityHelper;
import prime.james.online.player.Chrometabs.WebviewFallback;
import prime.james.online.player.Youtube.YoutubeActivity;
import prime.james.online.player.drive.Webview_player;
import prime.james.online.player.videowebview.VideoWebActivity;
import prime.james.online.util.MCrypt;
import prime.james.online.util.Methods;

public class DetailActivity extends AppCompatActivity{

    /*
    File Description :

    Product details activity
     */

    //Initilization declaration
    private String postUrl ="", img="", title="",description="";
    //Boolean
    private Boolean play_flag = false;
    //string
    private String play_url = "",view_type = "";
    //layout widget component declaration
    private TextView txt_desc;
    /**
     * Spinner shown while the play data request runs; both the success and failure callbacks hide
     * it.
     */
    private ProgressBar progressBar;
    private ImageView imgHeader;
    private FloatingActionButton fab;
    //boolean
    private boolean webflag = true;
    /**
     * Set from the "FROM_ACTIVITY" extra; Bundle.getString returns null for a missing key, which
     * is why onBackPressed null-checks it.
     */
    private String FROM_ACTIVITY = "";
    /**
     * Shared by both back-press paths: the first back press that shows the rating dialog or a
     * notification interstitial sets it, so a later press takes the other route.
     */
    private boolean flag = false;
    /**
     * SystemClock.elapsedRealtime of the last play-button tap; stays 0 until the first tap, which
     * the rating window in onBackPressed measures from.
     */
    private long lastClickMillis = 0l;
    /**
     * Mirrors the persisted "rate_flag" preference; it becomes true once the user taps OK in the
     * rating dialog.
     */
    private boolean rate_flag = false;
    /**
     * Set only from the optional "r_flag" field of a successful server reply, so it stays false
     * when that field is absent.
     */
    private boolean r_flag = false;
    //string
    String rateapp_url = "http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    //preferance
    private SharedPreferences sharedpreferences;
    /**
     * Editor kept for the rating dialog's OK handler, which writes and commits through it.
     */
    private SharedPreferences.Editor editor;
    //banner
    private boolean banner = false;
    //String
    private String encrypted_answer = "", fab_message = "Server Down. Kindly please try later.";
    //AdMob +  interstitial
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity_main);
        //preferance
        sharedpreferences = getSharedPreferences("saveddata", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // Read once here; later in this screen only the dialog's OK handler changes it, updating
        // both the preference and this field.
        rate_flag = sharedpreferences.getBoolean("rate_flag", false);
        //widget declaration
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //layout widget component ID
        txt_desc = findViewById(R.id.description);
        progressBar = findViewById(R.id.progressBar);
        imgHeader = findViewById(R.id.backdrop);
        fab = findViewById(R.id.fab);
        //data received from intent
        Bundle extras = getIntent().getExtras();
        //encrypts the request message
        MCrypt crypt = new MCrypt();
        // Extras are used only when postUrl is non-empty. Otherwise every field keeps its default,
        // banner stays false, no request is sent and play_flag never turns true, so any play tap
        // shows the wait message.
        if (extras != null && !TextUtils.isEmpty(extras.getString("postUrl"))) {
            postUrl = extras.getString("postUrl");
            title = extras.getString("title");
            img = extras.getString("img");
            description = extras.getString("description");
            webflag = extras.getBoolean("webflag");//for web store data
            banner = extras.getBoolean("banner");//AD
            FROM_ACTIVITY = extras.getString("FROM_ACTIVITY");
        }
        //AdMob
        // Create the InterstitialAd and set the adUnitId (defined in values/values.xml).
        mInterstitialAd = newInterstitialAd();
        // The interstitial starts loading at creation so it has time to be ready by the time the
        // user presses back.
        loadInterstitial();
        //set description in textView
        txt_desc.setText(Html.fromHtml(description));
        //initate collapsing toolbar
        initCollapsingToolbar();
        // Load ads into Banner Ads
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);
        // show play button and request the play data
        if (banner) {
            fab.setVisibility(View.VISIBLE);
            String referrer = sharedpreferences.getString("referrer", "");
            // The plaintext joins three values with "||". For example, referrer "abc", version 5
            // and device id "x" give "abc||5||x"; an unset referrer gives an empty first part.
            String data_parse = referrer + "||" + Methods.getVersionCode(DetailActivity.this) + "||" + Methods.getDeviceId(getApplicationContext());
            String encryp_data = "";

            // If encryption throws, encryp_data stays "" and the request is still sent with an
            // empty message.
            try {
                encryp_data = crypt.encrypt(data_parse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getdata(postUrl, encryp_data);
        }
        //play movies
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp is taken before any check, so even a tap that only shows the wait
                // message restarts the rating window.
                lastClickMillis = SystemClock.elapsedRealtime();
                // There are three outcomes. A reply with a URL dispatches on view_type. No reply
                // yet shows the wait message. A reply without a URL (empty body, failure, decrypt
                // error or non-200 status) shows fab_message, which holds the server's text only
                // in the non-200 case.
                if (play_flag && !play_url.isEmpty()) {
                    // view_type is compared ignoring case; an empty or unrecognised value falls
                    // through to the generic ACTION_VIEW branch at the end.
                    if (view_type.equalsIgnoreCase("chrometabs")) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        //set toolbar colors
                        builder.setToolbarColor(ContextCompat.getColor(DetailActivity.this, R.color.colorPrimary));
                        builder.setShowTitle(true);
                        Bitmap viewDetailsIcon = BitmapFactory.decodeResource(DetailActivity.this.getResources(), R.drawable.ic_arrow_back);
                        builder.setCloseButtonIcon(viewDetailsIcon);
                        //send to custom tabs screen
                        CustomTabsIntent customTabsIntent = builder.build();
                        // Opens play_url in a custom tab styled with the app's primary color and a
                        // back-arrow close icon, passing a WebviewFallback for the helper to use.
                        CustomTabActivityHelper.openCustomTab(DetailActivity.this, customTabsIntent, Uri.parse(play_url), new WebviewFallback());
                    }else if(view_type.equalsIgnoreCase("drive")){
                        Intent intent = new Intent(DetailActivity.this, Webview_player.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url",play_url);
                        startActivity(intent);
                    }else if(view_type.equalsIgnoreCase("open")){
                        Intent intent = new Intent(DetailActivity.this, VideoWebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("movieurl", play_url);
                        intent.putExtra("flag", false);
                        intent.putExtra("banner", false);
                        startActivity(intent);
                    }else if(view_type.equalsIgnoreCase("youtube")){
                        //video_id
                        Intent intent = new Intent(DetailActivity.this, YoutubeActivity.class);
                        // For "youtube", play_url carries a video id rather than a URL and is
                        // passed as "video_id".
                        intent.putExtra("video_id",play_url);
                        startActivity(intent);
                    }else {
                        // Any other view_type hands the URI to whatever app handles ACTION_VIEW;
                        // if none exists, a Snackbar reports it instead of crashing.
                        Uri uri = Uri.parse(play_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Snackbar.make(view, "No app can play this movie.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else if(!play_flag){
                    Snackbar.make(view, "Please wait while loading data...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {
                    Snackbar.make(view, fab_message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
    }
    /**
     * Posts form parameters asynchronously and returns at once; results arrive later in
     * ResponseHandling. Device id, version and referrer go both in plain parameters and inside the
     * encrypted message, and a fixed browser User-Agent header is added.
     */
    public void getdata(String postUrl, String message){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36");
        RequestParams send_params = new RequestParams();
        send_params.put("device_id", Methods.getDeviceId(getApplicationContext()));
        send_params.put("version", ""+ Methods.getVersionCode(DetailActivity.this));
        send_params.put("referrer",sharedpreferences.getString("referrer", ""));
        send_params.put("message", message);
        client.post(postUrl, send_params, new ResponseHandling());
    }
    /**
     * Initializing collapsing toolbar
     * Sets the toolbar title when the toolbar is expanded or collapsed
     */
    private void initCollapsingToolbar() {
        // Sets the title on the collapsing toolbar and loads the header image; it must run after
        // the title and img fields are filled from the extras.
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(title);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // setting the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks "not yet read"; the total scroll range is cached on the first offset
                // callback.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset grows more negative as the bar collapses, so a sum of zero means
                // fully collapsed. For example, a range of 300 and an offset of -300 give 0.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(title);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(title);
                    isShow = false;
                }
            }
        });
        // Glide shows a half-size thumbnail first and caches both the source and transformed
        // images on disk.
        Glide.with(getApplicationContext()).load(img).thumbnail(0.5f).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(imgHeader);
    }
    /**
     * Creates a new interstitial ad that reloads itself when closed
     */
    private InterstitialAd newInterstitialAd() {
        // Each call builds a new ad object whose close callback calls goToNextLevel, which swaps
        // in and loads the next ad.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                goToNextLevel();
            }
        });
        return interstitialAd;
    }
    /* Called when leaving the activity */
    private void showInterstitial() {
        // If no ad is loaded yet, goToNextLevel still runs, replacing the pending ad with a new
        // one and starting a new load.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            goToNextLevel();
        }
    }
    /* Loads the interstitial ad */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Replaces mInterstitialAd, so the next showInterstitial uses a freshly requested ad.
     */
    private void goToNextLevel() {
        // Recreate and reload the ad for the next time.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }
    @Override
    public void onBackPressed() {
        // Milliseconds since the last play tap; if the button was never tapped, the whole time
        // since boot.
        long elapsedMillis = SystemClock.elapsedRealtime() - lastClickMillis;
        // The rating dialog shows only between 15 minutes and 3 hours after the last tap, only if
        // the user has not rated, the server set r_flag, and no earlier back press set flag.
        if(elapsedMillis > 15 * DateUtils.MINUTE_IN_MILLIS && elapsedMillis < 3 * DateUtils.HOUR_IN_MILLIS && !rate_flag && r_flag && !flag) {
            // flag is set before the dialog is shown, so the dialog appears at most once per
            // activity instance.
            flag = true;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Rate app 5*");
            // The dialog is cancelable and has no negative button; dismissing it leaves rate_flag
            // false, and the next back press takes the else branch with flag already true.
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder
                    .setMessage("Please give rate app 5* to play more movies")
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // commit writes synchronously, so the preference is stored before the
                            // store is opened.
                            editor.putBoolean("rate_flag", true);
                            editor.commit();
                            rate_flag = true;
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent_app = new Intent(Intent.ACTION_VIEW, uri);
                            intent_app.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(intent_app);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateapp_url)));
                            }
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else {
            // When opened from a notification, the first press shows an interstitial and stays
            // here, and a second press finishes and opens SplashActivity. If the rating dialog
            // already set flag, the first press goes straight to SplashActivity.
            if (FROM_ACTIVITY != null && FROM_ACTIVITY.equals("Notification")) {
                if (!flag) {
                    flag = true;
                    showInterstitial();
                } else {
                    finish();
                    startActivity(new Intent(this, SplashActivity.class));
                }
            }else {
                // super.onBackPressed finishes the activity first, then the interstitial is shown
                // if one is loaded.
                super.onBackPressed();// call super onBackPressed
                showInterstitial();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Callbacks for getdata's POST; they fill the shared play fields that the play button reads.
     */
    class ResponseHandling extends AsyncHttpResponseHandler implements ResponseHandlerInterface {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressBar.setVisibility(View.GONE);
            play_flag = true;
            // An empty body sets play_flag but leaves play_url empty, so taps show the default
            // fab_message.
            if(new String(response).equals("")) {
                Toast.makeText(DetailActivity.this, "Server Down. Kindly please try later.",Toast.LENGTH_SHORT).show();
            }else {
                progressBar.setVisibility(View.GONE);
                play_flag = true;
                //MCrypt
                MCrypt crypt = new MCrypt();
                try{
                    // Line breaks are stripped from the body before decrypting.
                    encrypted_answer = new String(response).replace("\n","").replace("\r","");
                    String app_data = new String(crypt.decrypt(encrypted_answer));
                    JSONObject main_data = new JSONObject(app_data);
                    // status is compared as the string "200"; any other value stores the server's
                    // message and returns before r_flag is read.
                    if (main_data.getString("status").equals("200")) {
                        play_url = main_data.getString("play_url");
                        view_type = main_data.getString("view_type");
                    }else {
                        fab_message = main_data.getString("message");
                        Toast.makeText(DetailActivity.this, main_data.getString("message"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // r_flag is optional; a missing key throws here, the exception is swallowed
                    // and r_flag keeps its previous value.
                    try{
                        r_flag = main_data.getBoolean("r_flag");
                    }catch (Exception r){}

                }catch (Exception jex){jex.printStackTrace();}
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // A failed request still sets play_flag, so taps stop showing the wait message and
            // show fab_message instead.
            progressBar.setVisibility(View.GONE);
            play_flag = true;
        }
    }
}
