package com.telnolin.android.internal.privacycontrol;

import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for converting the json received from the backend into different types
 */

public class JSONConverter {

    /**
     * Extracts the value of thresh_low from the json string
     *
     * @param json
     * @return value of thresh_low or "0.0" if something went wrong
     */
    public static double extractThreshLow(String json) {
        // The 0.0 default is returned both on malformed JSON and on a missing key. Callers cannot
        // tell this apart from a real zero.
        double extractedValue = 0.0;
        try {
            JSONObject jsobj = new JSONObject(json);
            extractedValue = jsobj.getDouble("thresh_low");
        } catch (JSONException e) {
            Log.e("JSON parsing failed, thresh_low could not be extracted");
        }
        return extractedValue;
    }

    /**
     * Extracts the value of thres_high value from the json string
     *
     * @param json
     * @return value of thres_high or "0.0" if something went wrong
     */
    public static double extractThreshHigh(String json) {
        double extractedValue = 0.0;
        try {
            JSONObject jsobj = new JSONObject(json);
            extractedValue = jsobj.getDouble("thres_high");
        } catch (JSONException e) {
            Log.e("JSON parsing failed, thres_high could not be extracted");
        }
        return extractedValue;
    }

    /**
     * Extracts the value of timestamp object from the json string
     *
     * @param json
     * @return value of the timestamp object or "0" if something went wrong
     */
    public static long extractTimestamp(String json) {
        // A failed parse yields 0. That is also the stored value meaning no update has been made
        // yet.
        long extractedValue = 0;
        try {
            JSONObject jsobj = new JSONObject(json);
            extractedValue = jsobj.getLong("timestamp");
        } catch (JSONException e) {
            Log.e("JSON parsing failed, timestamp could not be extracted");
        }
        return extractedValue;
    }

    /**
     * @param json
     * @return an ArrayList of WeightedPermission objects created from the weighted permissions json
     */
    public static ArrayList<WeightedPermission> convertJSONtoWeightedPermission(String json) {
        // Entries parsed before a JSONException stay in the list, so a bad value partway through
        // gives a partial list, not an empty one. The order follows the key iteration of
        // JSONObject and is not specified.
        ArrayList<WeightedPermission> weightedPermissions = new ArrayList<WeightedPermission>();
        try {
            JSONObject jsObj = new JSONObject(json);
            JSONObject jsWeights = jsObj.getJSONObject("weights");
            Iterator<String> iterator = jsWeights.keys();
            //creates for every permission found in the json a WeightedPermission Object and adds it to weightedPermissions ArrayList
            while (iterator.hasNext()) {
                String key = iterator.next();
                double k = jsWeights.getDouble(key);
                WeightedPermission wp = new WeightedPermission(key, k);
                weightedPermissions.add(wp);
            }
        } catch (JSONException e) {
            Log.e("JSON parsing failed, weighted permissions could not be extracted");
        }
        return weightedPermissions;
    }

}
