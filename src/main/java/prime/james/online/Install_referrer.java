/*
 * Receives an install broadcast, stores its "referrer" extra in the "saveddata" preferences that
 * DetailActivity later reads, then reports device id, version code and referrer to "referrer.php"
 * through UrlService.
 */
package prime.james.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

import prime.james.online.retrofit.ResponseInterface;
import prime.james.online.retrofit.UrlService;
import prime.james.online.util.Methods;

public class Install_referrer extends BroadcastReceiver {

    //preference
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    Context con;

    /**
     * Any exception, including missing extras, is caught and printed, so a bad broadcast does not
     * crash the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            con = context;
            //preferance
            sharedpreferences = context.getSharedPreferences("saveddata", Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();
            //referrer url
            Bundle extra = intent.getExtras();
            Install_referrer(con, extra.getString("referrer"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void Install_referrer(Context context,String referrer){
        // Put the referrer string into a Shared Pref store where other activities can retrieve them
        editor.putString("referrer", referrer);
        editor.commit();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id",MainActivity.getDeviceId(context));
        params.put("version",""+ Methods.getVersionCode(context));
        params.put("referrer",referrer);
        // The call is asynchronous; onfaild does nothing, so a failed report is not retried.
        UrlService.getInstance(context).getresponse("referrer.php", params, new ResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    new JSONObject(result).getString("status").equals("200");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onfaild(String result) {
            }
        });
    }
}
