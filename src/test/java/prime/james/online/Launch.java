/*
 * Runs the app under Robolectric as scripted by system properties and prints what each screen
 * shows. extras becomes intent extras, start opens each listed screen or sends each dotted name as
 * a broadcast, and steps then acts on the last opened screen, with show printing views, dialog,
 * new toast, Ads lines and the next started activity after each step.
 */
package prime.james.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, with Robolectric as the host: starts the app as the README's start command asks and
 * prints what the screens show and what is started next.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    /**
     * Last toast printed, so show reports each toast once although ShadowToast keeps returning the
     * latest.
     */
    private String toast;

    @Test
    public void launch() throws Exception {
        // A device has an id; Robolectric leaves it unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e8b7d3c40");
        Intent intent = new Intent();
        // Pairs split on ; and then at the first =, so referrer=utm_source=ad keeps utm_source=ad
        // as the value; true and false become booleans and a pair without = is skipped.
        for (String extra : System.getProperty("extras", "").split(";")) {
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) continue;
            if (pair[1].matches("true|false")) intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            else intent.putExtra(pair[0], pair[1]);
        }
        for (String start : System.getProperty("start", "SplashActivity").split(",")) {
            // A dotted name such as com.android.vending.INSTALL_REFERRER is a broadcast action,
            // sent on a copy with the same extras; other names are activity classes in
            // prime.james.online.
            if (start.contains(".")) {
                app.sendBroadcast(new Intent(intent).setAction(start));
                settle();
                Thread.sleep(2000); // lets the receiver's request reach the server
                System.out.println("saveddata: " + app.getSharedPreferences("saveddata", 0).getAll());
            } else {
                // Only the last opened screen is kept; screens that show later opens are printed
                // but steps still act on this one.
                activity = open(intent.setClassName(app, "prime.james.online." + start));
            }
        }
        for (String step : System.getProperty("steps", "wait").split(" ")) {
            // Steps run only once a screen has opened; a doubled space gives an empty step, which
            // is skipped.
            if (step.isEmpty() || activity == null) continue;
            System.out.println("> " + step);
            if (step.startsWith("tap:")) {
                // tap:fab looks up R.id.fab by reflection; an unknown name throws
                // NoSuchFieldException.
                activity.findViewById(R.id.class.getField(step.substring(4)).getInt(null)).performClick();
            } else if (step.equals("wait")) {
                // Lets the main looper run until the network has answered (the progress bar is gone).
                View progress = activity.findViewById(R.id.progressBar);
                // At most 200 rounds of 50 ms, about 10 s; a screen without progressBar doesn't
                // wait.
                for (int i = 0; i < 200 && progress != null && progress.isShown(); i++) {
                    settle();
                    Thread.sleep(50);
                }
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.equals("ok")) {
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            } else if (step.startsWith("clock:")) {
                // clock:16 moves the main looper 16 minutes on, running the tasks delayed up to
                // then.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(step.substring(6))));
            } else continue;
            // Unknown step words reach the continue above, so they print only their > line.
            settle();
            show(activity);
        }
    }

    /* Starts a screen and prints it */
    private Activity open(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName());
        show(screen);
        return screen;
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears ShadowLog after printing so each Ads line appears once, and takes the next started
     * intent off the queue; app screens are opened and printed in turn, other intents only
     * printed.
     */
    private void show(Activity screen) throws Exception {
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView(), "  dialog: ");
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
            toast = ShadowToast.getTextOfLatestToast();
            System.out.println("  toast: " + toast);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) System.out.println("  ad: " + item.msg);
        ShadowLog.clear();
        if (screen.isFinishing()) System.out.println("  (finished)");
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return;
        System.out.println("started: " + next.toUri(0));
        if (next.getComponent() != null && next.getComponent().getClassName().startsWith("prime.")) open(next);
    }

    /**
     * Walks the view tree, skipping hidden views with their subtrees; children keep the same
     * prefix, so the list is flat.
     */
    private void print(View view, String prefix) {
        if (!view.isShown()) return;
        // Ids above 0 outside the android package are the app's own; -1 means no id.
        boolean own = view.getId() > 0 && !view.getResources().getResourcePackageName(view.getId()).equals("android");
        String id = own ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
        // One line per view: text first, else toolbar title, loaded URL, or shown for an app id
        // without text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + id + "\"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof CollapsingToolbarLayout) {
            System.out.println(prefix + id + "title \"" + ((CollapsingToolbarLayout) view).getTitle() + "\"");
        } else if (view instanceof WebView) {
            System.out.println(prefix + id + "loads " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (own) {
            System.out.println(prefix + id + "shown");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), prefix);
        }
    }
}
