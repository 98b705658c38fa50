/*
 * Tests InfoMerger on the shared MainActivityTest.FEED. The merged object splits into weather
 * (past24 and current for each scale) and forecast (day1 to day3), and removing any needed key
 * makes getMergedData return null.
 */
package com.example.thoughtful.miblt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoMergerTest {

    @Test
    public void scalesGetPrefixesAndProbabilitiesGetPercent() throws Exception {
        JSONObject merged = new InfoMerger(new JSONObject(MainActivityTest.FEED)).getMergedData();
        JSONObject weather = merged.getJSONObject("weather");
        // Feed key "-1" feeds past24 and "0" feeds current. G Scale 3 becomes g3 and Scale 0
        // becomes none.
        assertEquals("g3", weather.getJSONObject("gstorm").getString("past24"));
        assertEquals("none", weather.getJSONObject("gstorm").getString("current"));
        assertEquals("s1", weather.getJSONObject("sstrotm").getString("current"));
        assertEquals("r2", weather.getJSONObject("rblockouts").getString("past24"));

        JSONObject forecast = merged.getJSONObject("forecast");
        // Forecast days come from feed keys "1" to "3": G Scales 0, 1 and 2 give none, g1 and g2.
        assertEquals("none", forecast.getJSONObject("gstorm").getString("day1"));
        assertEquals("g2", forecast.getJSONObject("gstorm").getString("day3"));
        JSONObject risk = forecast.getJSONObject("solar_flare_risk");
        // R MinorProb goes to mclass and MajorProb to xclass, each gaining " %". For example,
        // MinorProb 30 on day 2 becomes "30 %".
        assertEquals("30 %", risk.getJSONObject("mclass").getString("day2"));
        assertEquals("10 %", risk.getJSONObject("xclass").getString("day2"));
    }

    @Test
    public void missingKeyGivesNoMergedData() throws Exception {
        JSONObject feed = new JSONObject(MainActivityTest.FEED);
        // Dropping a single nested key is enough to make the whole result null rather than a
        // partial object.
        feed.getJSONObject("3").getJSONObject("R").remove("MajorProb");
        assertNull(new InfoMerger(feed).getMergedData());
    }
}
