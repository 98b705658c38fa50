/*
 * Shows a three-day forecast read from the "forecast" extra of the launching intent, a JSON string
 * shaped like the "forecast" object InfoMerger builds: three daily G levels plus mclass and xclass
 * flare probabilities, labeled with dates from today onward and an update time. onCreate binds all
 * views first, then either fills them or, when that extra is absent, calls noConnectionAction to
 * hide the sections and show a message. Four link views share clickHandler, which opens a web page
 * chosen by the clicked view's id.
 */
package com.example.thoughtful.miblt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ForecastActivity extends Activity{

    private View g_storm_table;
    private View g_storm_container;
    private View g_storm_no_connection;
    private View three_day_forecast_container;
    private View solar_flare_container;
    private View s_flare_table;
    private View forecast_days_table;
    private View s_flare_no_connection;

    TextView swn_back;

    private TextView g_storm_day1;
    private String g_storm_day1_val;
    private TextView g_storm_day2;
    private String g_storm_day2_val;
    private TextView g_storm_day3;
    private String g_storm_day3_val;

    private TextView mclass_day1;
    private String mclass_day1_val;
    private TextView mclass_day2;
    private String mclass_day2_val;
    private TextView mclass_day3;
    private String mclass_day3_val;
    private TextView xclass_day1;
    private String xclass_day1_val;
    private TextView xclass_day2;
    private String xclass_day2_val;
    private TextView xclass_day3;
    private String xclass_day3_val;

    private TextView update_time;
    private TextView forecast_link;
    private TextView text_4418;
    private TextView mclass_r;
    private String mclass_r_val;
    private TextView xclass_r;
    private String xclass_r_val;

    private TextView day1,day2,day3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast2);

        // Extras are only inspected after every view is bound, because both the success path and
        // noConnectionAction write into views found below.
        Bundle extras = getIntent().getExtras();

        swn_back = (TextView) findViewById(R.id.swn_back);
        swn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        g_storm_table = findViewById(R.id.g_storm_table);
        g_storm_container = findViewById(R.id.g_storm_container);
        g_storm_no_connection = findViewById(R.id.g_storm_no_connection);
        three_day_forecast_container = findViewById(R.id.three_day_forecast_container);
        solar_flare_container = findViewById(R.id.solar_flare_container);
        forecast_days_table = findViewById(R.id.forecast_days_table);


        forecast_link = (TextView) findViewById(R.id.forecast_link);
        // forecast_link, text_4418 and the two header views all use the same clickHandler, which
        // tells them apart by view id.
        forecast_link.setOnClickListener(clickHandler);

        text_4418 = (TextView) findViewById(R.id.text_4418);
        text_4418.setOnClickListener(clickHandler);

        View gStormForecast = findViewById(R.id.gstorm_forecast);
        View solar_risk = findViewById(R.id.solar_risk);
        gStormForecast.setOnClickListener(clickHandler);
        solar_risk.setOnClickListener(clickHandler);

        day1 = (TextView) findViewById(R.id.day1);
        day2 = (TextView) findViewById(R.id.day2);
        day3 = (TextView) findViewById(R.id.day3);

        // Dates are formatted like "Mar 05" with English month names in UTC, so day1 is the
        // current UTC date even when the device's local date differs, as it can near midnight.
        final String DATEFORMAT2 = "MMM dd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT2, Locale.ENGLISH );
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String day1D = sdf.format(calendar.getTime());

        // Calendar.add rolls over month and year ends, so "Dec 31" is followed by "Jan 01" and
        // "Jan 02".
        calendar.add(Calendar.DATE, 1);
        String day2D = sdf.format(calendar.getTime());

        calendar.add(Calendar.DATE, 1);
        String day3D = sdf.format(calendar.getTime());

        g_storm_day1 = (TextView) findViewById(R.id.g_storm_day1);
        g_storm_day2 = (TextView) findViewById(R.id.g_storm_day2);
        g_storm_day3 = (TextView) findViewById(R.id.g_storm_day3);

        mclass_day1 = (TextView) findViewById(R.id.mclass_day1);
        mclass_day2 = (TextView) findViewById(R.id.mclass_day2);
        mclass_day3 = (TextView) findViewById(R.id.mclass_day3);

        xclass_day1 = (TextView) findViewById(R.id.xclass_day1);
        xclass_day2 = (TextView) findViewById(R.id.xclass_day2);
        xclass_day3 = (TextView) findViewById(R.id.xclass_day3);

        update_time = (TextView) findViewById(R.id.update_time);


        // Presence of the "forecast" extra alone decides between the filled display and the
        // no-connection display.
        if (extras.containsKey("forecast")) {
            String forecastStr = extras.getString("forecast");
            String utcTime = extras.getString("utcTime");
            Map colors = (Map) extras.getSerializable("colors");

            try {
                // Any missing key or non-JSON text throws JSONException and jumps to the catch,
                // leaving views already set in place; for example, if "solar_flare_risk" is
                // missing, the three storm cells show values while the flare cells, dates and
                // update time keep their layout text.
                JSONObject forecast = new JSONObject(forecastStr);

                // Upper-casing makes a lowercase "none" match "NONE" and shows a level like "g2"
                // as "G2"; "none" is turned back to lowercase and gets none_color, while any other
                // value gets the larger bold style from setStyleVal.
                g_storm_day1_val = forecast.getJSONObject("gstorm").getString("day1").toUpperCase();
                if (g_storm_day1_val.equals("NONE")) {
                    g_storm_day1_val = g_storm_day1_val.toLowerCase();
                    g_storm_day1.setTextColor(this.getResources().getColor(R.color.none_color));
                } else {
                    setStyleVal(g_storm_day1);
                }
                g_storm_day1.setText(g_storm_day1_val);

                g_storm_day2_val = forecast.getJSONObject("gstorm").getString("day2").toUpperCase();
                if (g_storm_day2_val.equals("NONE")) {
                    g_storm_day2_val = g_storm_day2_val.toLowerCase();
                    g_storm_day2.setTextColor(this.getResources().getColor(R.color.none_color));
                } else {
                    setStyleVal(g_storm_day2);
                }
                g_storm_day2.setText(g_storm_day2_val);

                g_storm_day3_val = forecast.getJSONObject("gstorm").getString("day3").toUpperCase();
                if (g_storm_day3_val.equals("NONE")) {
                    g_storm_day3_val = g_storm_day3_val.toLowerCase();
                    g_storm_day3.setTextColor(this.getResources().getColor(R.color.none_color));
                } else {
                    setStyleVal(g_storm_day3);
                }
                g_storm_day3.setText(g_storm_day3_val);

                // Flare probabilities are shown unchanged, so any unit must already be in the
                // string, as with the " %" suffix InfoMerger appends.
                mclass_day1_val = forecast.getJSONObject("solar_flare_risk").getJSONObject("mclass").getString("day1");
                mclass_day1.setText(mclass_day1_val);
                mclass_day2_val = forecast.getJSONObject("solar_flare_risk").getJSONObject("mclass").getString("day2");
                mclass_day2.setText(mclass_day2_val);
                mclass_day3_val = forecast.getJSONObject("solar_flare_risk").getJSONObject("mclass").getString("day3");
                mclass_day3.setText(mclass_day3_val);

                xclass_day1_val = forecast.getJSONObject("solar_flare_risk").getJSONObject("xclass").getString("day1");
                xclass_day1.setText(xclass_day1_val);
                xclass_day2_val = forecast.getJSONObject("solar_flare_risk").getJSONObject("xclass").getString("day2");
                xclass_day2.setText(xclass_day2_val);
                xclass_day3_val = forecast.getJSONObject("solar_flare_risk").getJSONObject("xclass").getString("day3");
                xclass_day3.setText(xclass_day3_val);

                day1.setText(day1D);
                day2.setText(day2D);
                day3.setText(day3D);
                // A missing "utcTime" extra makes this show "null UTC", since string concatenation
                // prints a null reference that way.
                update_time.setText(utcTime + " UTC");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
            noConnectionAction();
    }

    /**
     * Created as a field initializer, so it already exists when onCreate attaches it to the link
     * views. Each case opens the URL held in a string resource with an ACTION_VIEW intent, and any
     * other id is ignored.
     */
    View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.forecast_link:
                    // browserIntent is declared in this first case and reused by the later ones,
                    // since all cases of a switch share one scope.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.forecast_url)));
                    startActivity(browserIntent);
                    break;
                case R.id.gstorm_forecast:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gstorm_forecast_url)));
                    startActivity(browserIntent);
                    break;
                case R.id.solar_risk:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.solar_risk_url)));
                    startActivity(browserIntent);
                    break;
                case R.id.text_4418:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.miblt_url)));
                    startActivity(browserIntent);
                    break;
                default:

            }
        }
    };


    /**
     * INVISIBLE hides the three sections but keeps their space in the layout, unlike GONE.
     * update_time is reused for the error text and recolored, so this needs the views bound first
     * in onCreate.
     */
    public void noConnectionAction(){

        g_storm_container.setVisibility(View.INVISIBLE);
        three_day_forecast_container.setVisibility(View.INVISIBLE);
        solar_flare_container.setVisibility(View.INVISIBLE);

        update_time.setText(getResources().getString(R.string.no_internet_connection));
        update_time.setTextColor(getResources().getColor(R.color.clicked_color));
    }

    /**
     * Applies the highlight used for storm levels other than "none": 24 sp text, title_color, the
     * default bold typeface since the typeface argument is null, and padding of 10 pixels left and
     * right and 5 pixels top and bottom.
     */
    public void setStyleVal(TextView txt) {
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        txt.setTextColor(getResources().getColor(R.color.title_color));
        txt.setTypeface(null, Typeface.BOLD);
        txt.setPadding(10,5, 10,5);
    }

    /**
     * Adds nothing beyond the base class behavior.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }
}
