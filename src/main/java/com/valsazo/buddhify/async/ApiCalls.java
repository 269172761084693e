/*
 * Fetches one named section of the remote JSON API on a background thread and, for the sections in
 * storedCalls, keeps a local copy in the app's files directory. doInBackground first seeds that
 * copy from the bundled initial_data asset when it is absent or when getDefault is set, then
 * downloads and parses the section. onPostExecute, on the main thread, compares revisions,
 * overwrites the local file and preloads tip images. Follow-up work goes through new instances
 * created by recur and setDefaultData, since an AsyncTask instance can be executed only once.
 */
package com.valsazo.buddhify.async;

import android.content.Context;
import android.os.AsyncTask;

import com.valsazo.buddhify.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCalls extends AsyncTask<String, Void, JSONObject> {
    /**
     * Both URLs take their host from the api.host system property when it is set, so only the path
     * suffix differs; for example, section stats is requested from the host plus /v2/api/stats.
     */
    private static String BASE_URL = System.getProperty("api.host", "https://app.service.example") + "/v2/api/";
    private static String MEDIA_URL = System.getProperty("api.host", "https://app.service.example") + "/v2/media/";
    /**
     * Sections in this list are mirrored to <section>.json in the files directory and have a
     * bundled fallback; any other section is fetched and returned but never stored.
     */
    public String[] storedCalls = new String[]{"advert", "stats", "tips", "revision"};
    private Context mContext;
    /**
     * When true, this instance is a fallback run: its asset copy overwrites the stored file, and
     * its own failures start no further fallback task.
     */
    public Boolean getDefault = false;
    /**
     * Set in doInBackground and read again in onPostExecute, so one instance handles exactly one
     * section.
     */
    public String currentSection;

    public ApiCalls(Context context) {
        mContext = context;
    }

    /**
     * Replaces any existing file at the destination; read returns -1 at end of stream, which ends
     * the loop.
     */
    public void copyAssetFile(String assetFilePath, String destinationFilePath) throws IOException {
        InputStream in = mContext.getAssets().open(assetFilePath);
        OutputStream out = new FileOutputStream(destinationFilePath);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    @Override
    protected JSONObject doInBackground(String... section) {
        JSONObject sectionJson = null;
        currentSection = section[0];

        String apiUrl = BASE_URL + section[0];
        // The tips section is served from a separate tipsandroid endpoint, while its local file
        // keeps the name tips.json.
        if ("tips".equals(currentSection)) {
            apiUrl = BASE_URL + "tipsandroid";
        }
        String responseText = "";
        HttpResponse response;

        HttpClient apiClient = new DefaultHttpClient();
        HttpGet apiConnection = new HttpGet(apiUrl);

        if (Arrays.asList(storedCalls).contains(currentSection)) {
            File myFile = new File(mContext.getFilesDir(), currentSection + ".json");
            // Seeding happens before the download, so a stored file exists even if the request
            // fails.
            if (!myFile.exists() || getDefault) {
                String InputFileString = "initial_data/" + currentSection + ".json";
                String OutputFileString = mContext.getFilesDir() + "/" + currentSection + ".json";
                try {
                    copyAssetFile(InputFileString, OutputFileString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Any request failure leaves responseText empty, and parsing an empty string fails below,
        // so the task returns null instead of throwing.
        try {
            response = apiClient.execute(apiConnection);
            responseText = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            sectionJson = new JSONObject(responseText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sectionJson;
    }

    @Override
    protected void onPostExecute(JSONObject sectionJson) {

        // The stored revision is read before the write further down replaces revision.json, so the
        // old local copy is compared with the fresh response. For example, stored 5 and fetched 7
        // refetch tips and advert; a null response leaves api_revision_number at 0, so nothing is
        // refetched.
        if (currentSection.equals("revision")) {
            int stored_revision_number = 0;
            int api_revision_number = 0;
            JsonReaders readJson = new JsonReaders(mContext);
            JSONObject stored_revision = readJson.getJsonObject("revision");
            if (stored_revision != null) {
                try {
                    stored_revision_number = stored_revision.getInt("revision_number");
                    api_revision_number = sectionJson.getInt("revision_number");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (stored_revision_number < api_revision_number) {
                    recur("tips");
                    recur("advert");
                }
            }
        }

        if (Arrays.asList(storedCalls).contains(currentSection)) {
            File myFile = new File(mContext.getFilesDir(), currentSection + ".json");
            try {
                // Opening the stream empties the file, so the text is taken first: when sectionJson
                // is null that throws before the file is opened, and the fallback task re-copies the
                // bundled asset over the file.
                String sectionText = sectionJson.toString();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.write(sectionText);
                myOutWriter.close();
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                // The getDefault check stops a fallback run from spawning another fallback, so
                // repeated failure ends after one extra task.
                if (!getDefault) {
                    setDefaultData(currentSection);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                if (!getDefault) {
                    setDefaultData(currentSection);
                }
            }

            // Each tips row holds an image path relative to the media URL, and every path is
            // requested now so later displays can be served from the disc cache.
            if (currentSection.equals("tips")) {
                JSONArray tipsList = null;

                if (sectionJson != null) {
                    try {
                        tipsList = sectionJson.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!getDefault) {
                            setDefaultData(currentSection);
                        }
                    } catch (NullPointerException e) {
                        if (!getDefault) {
                            setDefaultData(currentSection);
                        }
                    }

                }
                // Images are cached on disc and drawn through CircleBitmapDisplayer; this
                // configuration is built and passed to the shared ImageLoader each time a tips
                // task finishes.
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisc()
                        .displayer(new CircleBitmapDisplayer())
                        .build();

                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                        .defaultDisplayImageOptions(defaultOptions)
                        .build();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
                // preload the images for the tips list
                if (tipsList != null) {
                    JSONObject tipsRow;
                    String tipsRowImagePath;
                    for (int i = 0; i < tipsList.length(); i++) {
                        try {
                            tipsRow = tipsList.getJSONObject(i);
                            // Example: an image value of a.png resolves to the host plus
                            // /v2/media/a.png. A bad row skips only that row and, outside a
                            // fallback run, starts a fallback task.
                            tipsRowImagePath = MEDIA_URL + tipsRow.getString("image");
                            imageLoader.loadImage(tipsRowImagePath, new SimpleImageLoadingListener());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!getDefault) {
                                setDefaultData(currentSection);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (!getDefault) {
                                setDefaultData(currentSection);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The new task runs on its own and its result is not awaited here.
     */
    public void recur(String section) {
        new ApiCalls(mContext).execute(section);
    }

    /**
     * Besides re-copying the bundled asset over the stored file, the fallback run downloads again,
     * and if that succeeds its onPostExecute writes the fresh data back.
     */
    public void setDefaultData(String section) {
        ApiCalls apiCall = new ApiCalls(mContext);
        apiCall.getDefault = true;
        apiCall.execute(section);
    }

}
