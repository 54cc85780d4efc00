/*
 * Static helpers reading the installed app's version code from its package info and the ANDROID_ID
 * from secure settings.
 */
package prime.james.online.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class Methods {

    /* The version code of the installed app, as the manifest gives it */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package can't be found; callers get 0 rather than an
            // exception.
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
