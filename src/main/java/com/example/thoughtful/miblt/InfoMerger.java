/*
 * Reshapes a JSON object keyed by day offsets "-1", "0", "1", "2" and "3" into one object with a
 * "weather" part, holding past24 and current G, S and R scale labels, and a "forecast" part,
 * holding three days of G labels and R MinorProb and MajorProb values as mclass and xclass. All
 * work happens in the constructor, so the result is ready as soon as the object exists and
 * getMergedData just returns it. Scale numbers become labels such as "g2" or "none" through three
 * matching helpers.
 */
package com.example.thoughtful.miblt;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//////////////////////////////////////////////////////////////////////
// Description: JSON Data merger class.
//////////////////////////////////////////////////////////////////////

public class InfoMerger {
    private static final String TAG = "InfoMerger";

    /**
     * Starts as an empty object and is filled in place by the constructor; on any JSON failure it
     * is replaced with null.
     */
    JSONObject mergedData = new JSONObject();

    public InfoMerger(JSONObject jObject){
        try {
//            process "weather" info. Get data from "-1" and "0"(current) fields
            JSONObject past24 = jObject.getJSONObject("-1");
            JSONObject current = jObject.getJSONObject("0");

            JSONObject weather = new JSONObject();
//            g-storm weather info
            JSONObject gstorm = new JSONObject();
            gstorm.put("past24", getGstormVal(past24.getJSONObject("G").getString("Scale")));
            gstorm.put("current", getGstormVal(current.getJSONObject("G").getString("Scale")));
            weather.put("gstorm", gstorm);

//            s-storm weather info
            JSONObject sstorm = new JSONObject();
            sstorm.put("past24", getSstormVal(past24.getJSONObject("S").getString("Scale")));
            sstorm.put("current", getSstormVal(current.getJSONObject("S").getString("Scale")));
            // Stored under the key "sstrotm", which readers of the merged data must use exactly.
            weather.put("sstrotm", sstorm);

//            r-blockout weather info
            JSONObject rblockouts = new JSONObject();
            rblockouts.put("past24", getRblockoutVal(past24.getJSONObject("R").getString("Scale")));
            rblockouts.put("current", getRblockoutVal(current.getJSONObject("R").getString("Scale")));
            weather.put("rblockouts", rblockouts);

//            append weather info to mergedDataObj
            mergedData.put("weather", weather);


//            process "forecast" info. Get data from "1","2","3" fields
//            3 day forecast
            JSONObject day1Data = jObject.getJSONObject("1");
            JSONObject day2Data = jObject.getJSONObject("2");
            JSONObject day3Data = jObject.getJSONObject("3");

            JSONObject forecast = new JSONObject();

//            3-day forecast: Geomagnetic Storms info
            JSONObject gstorm_forecast = new JSONObject();
            gstorm_forecast.put("day1", getGstormVal(day1Data.getJSONObject("G").getString("Scale")));
            gstorm_forecast.put("day2", getGstormVal(day2Data.getJSONObject("G").getString("Scale")));
            gstorm_forecast.put("day3", getGstormVal(day3Data.getJSONObject("G").getString("Scale")));

            forecast.put("gstorm", gstorm_forecast);

//            3-day forecast: Solar Flare Risk info
            JSONObject solar_flare_risk = new JSONObject();

//            solar_flare_risk.mclass info
            JSONObject mclass = new JSONObject();
            // Probabilities are copied as strings with " %" appended, so "25" becomes "25 %"; no
            // number check is made.
            mclass.put("day1", day1Data.getJSONObject("R").getString("MinorProb") + " %");
            mclass.put("day2", day2Data.getJSONObject("R").getString("MinorProb") + " %");
            mclass.put("day3", day3Data.getJSONObject("R").getString("MinorProb") + " %");

            solar_flare_risk.put("mclass", mclass);

//            solar_flare_risk.xclass info
            JSONObject xclass = new JSONObject();
            xclass.put("day1", day1Data.getJSONObject("R").getString("MajorProb") + " %");
            xclass.put("day2", day2Data.getJSONObject("R").getString("MajorProb") + " %");
            xclass.put("day3", day3Data.getJSONObject("R").getString("MajorProb") + " %");

            solar_flare_risk.put("xclass", xclass);

            forecast.put("solar_flare_risk", solar_flare_risk);

            mergedData.put("forecast", forecast);
        }
        catch (JSONException e) {
            // Any missing key anywhere discards the whole result, so getMergedData returns null
            // rather than partial data, and callers must check for that.
            mergedData = null;
            e.printStackTrace();
        }


        // Logs the raw input whether or not merging succeeded.
        Log.d(TAG, jObject.toString());
    }



    public JSONObject getMergedData(){

        return mergedData;
    }


    /**
     * Only the exact string "0" maps to "none"; any other scale is prefixed, so "3" becomes "g3",
     * which ForecastActivity upper-cases to "G3". The S and R helpers below work the same way with
     * "s" and "r".
     */
    private String getGstormVal(String scale){
        String val = "none";

        if (!scale.equals("0"))
            val = "g" + scale;

        return val;
    }

    private String getSstormVal(String scale){
        String val = "none";

        if (!scale.equals("0"))
            val = "s" + scale;

        return val;
    }

    private String getRblockoutVal(String scale){
        String val = "none";

        if (!scale.equals("0"))
            val = "r" + scale;

        return val;
    }



}
