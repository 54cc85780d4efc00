/*
 * Launch screen that shows only the app_name string, centred in a TextView set as the whole
 * content view; it starts nothing and reads no extras.
 */
package prime.james.online;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
    }
}
