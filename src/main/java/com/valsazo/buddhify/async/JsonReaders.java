/*
 * Loads a section's JSON, preferring the copy ApiCalls stores in the files directory and falling
 * back to the bundled initial_data asset. getJsonObject reads whichever source is present and, if
 * reading or parsing fails, retries once from the asset. getJsonArray builds on it to pull out the
 * section's main array.
 */
package com.valsazo.buddhify.async;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReaders {

    private Context mContext;

    public JsonReaders(Context context) {
        mContext = context;
    }

    /**
     * Returns null only when the stored file and the asset both fail to read or parse; a corrupt
     * stored file is masked by the asset but not repaired.
     */
    public JSONObject getJsonObject(String file) {
        JSONObject sectionJson = null;
        String aDataRow = "";
        AssetManager am;
        InputStream fIn;
        BufferedReader myReader;

        try {
            File myFile = new File(mContext.getFilesDir(), file + ".json");
            if (myFile.exists()) {
                FileInputStream fIn2 = new FileInputStream(myFile);
                myReader = new BufferedReader(new InputStreamReader(fIn2));
            } else {
                am = mContext.getAssets();
                fIn = am.open("initial_data/" + file + ".json");
                myReader = new BufferedReader(new InputStreamReader(fIn));
            }
            String aBuffer = "";
            // converting the file to a string object readable as JSON
            while ((aDataRow = myReader.readLine()) != null) {
                // Lines are joined without separators; JSON treats newlines as whitespace and a
                // string value cannot hold a raw newline, so the parsed result is unchanged.
                aBuffer += aDataRow;
            }
            myReader.close();
            sectionJson = new JSONObject(aBuffer);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // falling back to the bundled asset file
            am = mContext.getAssets();
            try {
                fIn = am.open("initial_data/" + file + ".json");
                myReader = new BufferedReader(new InputStreamReader(fIn));
                String aBuffer = "";
                while ((aDataRow = myReader.readLine()) != null) {
                    aBuffer += aDataRow;
                }
                myReader.close();
                sectionJson = new JSONObject(aBuffer);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return sectionJson;
    }

    /**
     * Returns null when no object could be loaded or when the key is missing or not an array; for
     * example, getJsonArray("tips") returns the array under data.
     */
    public JSONArray getJsonArray(String file) {
        JSONArray sectionData = null;
        JSONObject sectionJson = getJsonObject(file);
        String dataKey = "data";
        // the revision file keeps its array under "update_times" instead of "data"
        if (sectionJson != null) {
            if (file.equals("revision")) {
                dataKey = "update_times";
            }
            try {
                sectionData = sectionJson.getJSONArray(dataKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sectionData;
    }
}
