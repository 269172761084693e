/*
 * Sends one form-encoded POST to the API on a background thread, with the section name as the path
 * and the given name-value pairs as the body. The response is never read, and a failed request is
 * only logged. For the app_user section it then stores a device-based user id in the USER_PREFS
 * preferences, whether or not the POST succeeded.
 */
package com.valsazo.buddhify.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApiPosts extends AsyncTask<Void, Void, Void> {
    private static String BASE_URL = System.getProperty("api.host", "https://app.service.example") + "/v2/api/";
    private Context mContext;
    private String section;
    private ArrayList<NameValuePair> data;

    // Class constructor
    public ApiPosts(Context context, String apiSection, ArrayList<NameValuePair> apiData) {
        mContext = context;
        section = apiSection;
        data = apiData;
    }

    /**
     * Without an active network getActiveNetworkInfo returns null, which yields false here.
     */
    public boolean isConnectedToNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Unlike ApiCalls, the URL ends with a slash, so section app_user posts to the host plus
        // /v2/api/app_user/.
        String apiUrl = BASE_URL + section + '/';
        HttpClient apiClient = new DefaultHttpClient();
        HttpPost apiConnection = new HttpPost(apiUrl);

        try {
            apiConnection.setEntity(new UrlEncodedFormEntity(data));
            apiClient.execute(apiConnection);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if ("app_user".equals(section)) {
            // store a device-based user id
            SharedPreferences settings = mContext.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
            String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = settings.edit();
            // The stored value is the ANDROID_ID with an ANDROID-- prefix; commit writes
            // synchronously, which is acceptable because this runs off the main thread.
            editor.putString("UUID", "ANDROID--" + android_id);
            editor.commit();
        }

        return null;

    }
}
