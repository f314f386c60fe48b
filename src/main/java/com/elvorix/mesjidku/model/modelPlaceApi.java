/*
 * Fetches autocomplete results over HTTP from an address built on APIList.placesLink and reduces
 * the JSON reply to a list of description strings. The body is read fully first, then parsed in a
 * separate step, so an IOException or JSONException yields a shorter or empty list rather than a
 * thrown error.
 */
package com.elvorix.mesjidku.model;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.elvorix.mesjidku.string.APIList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class modelPlaceApi {
    /**
     * The request runs synchronously on the calling thread, so on Android this must be called off
     * the main thread.
     */
    public ArrayList<String> autoComplete(String input) {
        ArrayList<String> resultList = new ArrayList<>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // String.valueOf turns a null input into the text "null" before URL encoding, so a
            // null query is sent rather than rejected.
            String in = "input=" + URLEncoder.encode(String.valueOf(input), "UTF-8");
            StringBuilder sb = new StringBuilder(APIList.placesLink + "autocomplete/json?");
            sb.append(in);
            sb.append("&key=YOUR_PLACES_API_KEY");

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buffer = new char[1024];
            while ((read = isr.read(buffer)) != -1) {
                jsonResults.append(buffer, 0, read);
            }
            Log.d("JSon", jsonResults.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // If the request failed, jsonResults is empty and new JSONObject("") throws JSONException,
        // which is caught below, so the method returns an empty list.
        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                // Descriptions are appended in reply order; if one entry lacks the key, getString
                // throws and the entries already added are still returned.
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
