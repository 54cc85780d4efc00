/*
 * Sends form-encoded POSTs through one Retrofit client built against the base_url string resource
 * and hands each reply back as raw text. getInstance creates that client once from the application
 * context, so later calls reuse it whatever Context they pass. getresponse enqueues the call and
 * returns at once; the listener later gets onSuccess with the body for a 2xx reply, or onfaild
 * with the HTTP status message or the exception's message.
 */
package prime.james.online.retrofit;

import android.content.Context;

import java.util.HashMap;

import prime.james.online.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/* Posts forms to the movie server named by the string base_url */
public class UrlService {

    interface Api {
        @FormUrlEncoded
        @POST
        Call<String> post(@Url String path, @FieldMap HashMap<String, String> params);
    }

    private static UrlService instance;
    private final Api api;

    private UrlService(Context context) {
        // The scalars converter yields the body as a plain String, so any decoding is left to the
        // listener.
        api = new Retrofit.Builder().baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(Api.class);
    }

    public static synchronized UrlService getInstance(Context context) {
        if (instance == null) {
            instance = new UrlService(context.getApplicationContext());
        }
        return instance;
    }

    public void getresponse(String path, HashMap<String, String> params, final ResponseInterface listener) {
        api.post(path, params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onfaild(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.onfaild(t.getMessage());
            }
        });
    }
}
