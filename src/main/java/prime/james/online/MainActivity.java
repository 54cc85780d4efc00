/*
 * Activity whose only member is a static helper returning the device's ANDROID_ID via
 * Methods.getDeviceId.
 */
package prime.james.online;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import prime.james.online.util.Methods;

public class MainActivity extends AppCompatActivity {

    public static String getDeviceId(Context context) {
        return Methods.getDeviceId(context);
    }
}
