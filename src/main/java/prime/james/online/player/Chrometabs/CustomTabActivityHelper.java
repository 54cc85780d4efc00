package prime.james.online.player.Chrometabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabActivityHelper {

    /* Opens the uri in a Custom Tab, or hands it to the fallback when no browser supports them */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        // Null means no Custom Tabs service was found for the browser, so the uri goes to the
        // fallback instead.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            // With a null fallback, nothing opens at all.
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package makes the tab open in the browser that offers the service.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
