/*
 * Robolectric tests for the forecast screen. Each test builds the screen through start, passing a
 * forecast JSON string, a fixed update time and the color map, then reads its views. The tests
 * check the three-day table's text, color and weight, the date labels, and the no-connection state
 * when the forecast extra is absent. They also check that each link view starts a view intent for
 * its URL string and that the back view finishes the screen.
 */
package com.example.thoughtful.miblt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForecastActivityTest {

    /**
     * Single-quoted JSON, which org.json accepts. It has the same shape as the forecast part
     * InfoMerger produces: geomagnetic levels are lowercase or none, and flare probabilities are
     * already percent strings.
     */
    private static final String FORECAST = "{'gstorm':{'day1':'none','day2':'g2','day3':'g1'},"
            + "'solar_flare_risk':{'mclass':{'day1':'35 %','day2':'30 %','day3':'25 %'},"
            + "'xclass':{'day1':'5 %','day2':'10 %','day3':'1 %'}}}";

    /** Starts the forecast screen with the extras MainActivity puts in; forecast may be null. */
    private static ForecastActivity start(String forecast) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForecastActivity.class);
        // Leaving the extra out is the case withoutForecastShowsNoConnection relies on.
        if (forecast != null) {
            intent.putExtra("forecast", forecast);
        }
        // A fixed time, so update_time can be checked as this string plus " UTC".
        intent.putExtra("utcTime", "2015 Jan 05 14:30");
        // The cast selects the Serializable putExtra overload, matching the colors extra
        // MainActivity sends, which MainActivityTest reads back as a Map.
        intent.putExtra("colors", (Serializable) new ColorsMap().getColors());
        // setup() drives the activity through create, start and resume, so the views are filled
        // before any test reads them.
        return Robolectric.buildActivity(ForecastActivity.class, intent).setup().get();
    }

    private static String text(ForecastActivity screen, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheThreeDayForecast() {
        ForecastActivity screen = start(FORECAST);
        TextView none = screen.findViewById(R.id.g_storm_day1);
        assertEquals("none", none.getText().toString());
        // A level of none stays lowercase in none_color.
        assertEquals(screen.getColor(R.color.none_color), none.getCurrentTextColor());
        TextView level = screen.findViewById(R.id.g_storm_day2);
        // Any other level is upper-cased (g2 becomes G2) and drawn bold in title_color.
        assertEquals("G2", level.getText().toString());
        assertEquals(screen.getColor(R.color.title_color), level.getCurrentTextColor());
        assertEquals(Typeface.BOLD, level.getTypeface().getStyle());
        assertEquals("G1", text(screen, R.id.g_storm_day3));

        assertEquals("35 %", text(screen, R.id.mclass_day1));
        assertEquals("25 %", text(screen, R.id.mclass_day3));
        assertEquals("10 %", text(screen, R.id.xclass_day2));

        // Day labels follow the current UTC date, not utcTime, so the expected values are computed
        // at run time in English "MMM dd" form, for example "Jan 05".
        DateTimeFormatter label = DateTimeFormatter.ofPattern("MMM dd", Locale.ENGLISH);
        ZonedDateTime today = ZonedDateTime.now(ZoneOffset.UTC);
        assertEquals(label.format(today), text(screen, R.id.day1));
        assertEquals(label.format(today.plusDays(1)), text(screen, R.id.day2));
        assertEquals(label.format(today.plusDays(2)), text(screen, R.id.day3));
        assertEquals("2015 Jan 05 14:30 UTC", text(screen, R.id.update_time));
    }

    @Test
    public void withoutForecastShowsNoConnection() {
        ForecastActivity screen = start(null);
        // With no forecast, all three containers are INVISIBLE and keep their space. The
        // no-connection string in clicked_color takes the place of the time.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.g_storm_container).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.three_day_forecast_container).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.solar_flare_container).getVisibility());
        TextView update = screen.findViewById(R.id.update_time);
        assertEquals(screen.getString(R.string.no_internet_connection), update.getText().toString());
        assertEquals(screen.getColor(R.color.clicked_color), update.getCurrentTextColor());
    }

    @Test
    public void linksOpenTheirPagesAndBackFinishes() {
        ForecastActivity screen = start(FORECAST);
        // Each row pairs a clickable view id with the string resource of the URL it should open.
        int[][] links = {{R.id.forecast_link, R.string.forecast_url}, {R.id.gstorm_forecast, R.string.gstorm_forecast_url},
                {R.id.solar_risk, R.string.solar_risk_url}, {R.id.text_4418, R.string.miblt_url}};
        // One started intent is taken per click, in row order.
        MainActivityTest.assertOpenPages(screen, links);
        screen.findViewById(R.id.swn_back).performClick();
        // isFinishing is true once finish() has been called on the activity.
        assertTrue(screen.isFinishing());
    }
}
