/*
 * Fetches space-weather readings as JSON and shows them as past-24-hour and current values for
 * three indicators, and opens web pages or a forecast screen when views are tapped. onCreate binds
 * the views and the shared click listener, then starts an InfoTask with the main URL only when a
 * network is connected. InfoTask downloads on a background thread, keeps the Last-Modified header,
 * and on the UI thread parses the text, optionally passes it through InfoMerger, and hands it to
 * setData. If merging yields null, loadPresetData starts a second task with another URL and no
 * merging. The forecast, utcTime and colors fields are filled by these steps and read by the click
 * handler when it launches ForecastActivity.
 */
package com.example.thoughtful.miblt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements Serializable {
        public SharedPreferences mPrefs;
        private  TextView g_storm_24;
        private  TextView g_storm_current;
        private  TextView s_storm_24;
        private  TextView s_storm_current;
        private  TextView r_blackouts_24;
        private  TextView r_blackouts_current;
        /**
         * Filled once in onCreate from ColorsMap; the cast in the forecast branch of the click
         * handler throws unless the map's runtime class is Serializable.
         */
        public Map colors;
        /**
         * Stays null until setData finds a "forecast" object, so a forecast tap before that sends
         * no "forecast" extra.
         */
        private JSONObject forecast = null;
        private TextView update_time;
        /**
         * Written on the background thread in doInBackground and read in onPostExecute; null when
         * the header is absent or the request failed before it was read.
         */
        private String lastModified;
        /**
         * Null until a Last-Modified header has been parsed, in which case ForecastActivity
         * receives a null "utcTime".
         */
        private String utcTime;
        private TextView text_4418;
        private TextView space_weather_link;
        private TextView swpc_scale;
        private TextView range_title;
        private TextView no_internet_connection;


        /**
         * One listener serves every clickable view and chooses the target by view id; a click from
         * an id not listed here does nothing.
         */
        View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent;
                switch(v.getId()) {
                    case R.id.text_4418:
                        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.miblt_url)));
                        startActivity(browserIntent);
                        break;
                    case R.id.space_weather_link:
                        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.space_weather_url)));
                        startActivity(browserIntent);
                        break;
                    case R.id.swpc_scale:
                        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.swpc_scale_url)));
                        startActivity(browserIntent);
                        break;
                    case R.id.g_storm:
                        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.g_storm_url)));
                        startActivity(browserIntent);
                        break;
                    case R.id.s_storm:
                        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.s_storm_url)));
                        startActivity(browserIntent);
                        break;
                    case R.id.r_blackouts:
                        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.r_blackouts_url)));
                        startActivity(browserIntent);
                        break;
                    case R.id.forecast:
                        Intent myIntent = new Intent(MainActivity.this, ForecastActivity.class);
                        Bundle b = new Bundle();
                        if(forecast != null) {
                            b.putString("forecast", forecast.toString());
                        }
                        b.putString("utcTime", utcTime);
                        b.putSerializable("colors", (Serializable) colors);
                        myIntent.putExtras(b);
                        startActivity(myIntent);
                        break;

                }
            }
        };


        /**
         * The TextViews must be looked up before the task is started, because its onPostExecute
         * writes into them through setData.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_main);
            mPrefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);


            View gStorm = findViewById(R.id.g_storm);
            View spaceWeatherTable = findViewById(R.id.space_weather_table);
            View sStorm = findViewById(R.id.s_storm);
            View rBlackouts = findViewById(R.id.r_blackouts);
            View forecastBtn = findViewById(R.id.forecast);

            gStorm.setOnClickListener(clickHandler);
            sStorm.setOnClickListener(clickHandler);
            rBlackouts.setOnClickListener(clickHandler);
            forecastBtn.setOnClickListener(clickHandler);
            ColorsMap colorsM = new ColorsMap();
            colors = colorsM.getColors();
            g_storm_24 = (TextView) findViewById(R.id.g_storm_24);
            range_title = (TextView) findViewById(R.id.range_title);
            swpc_scale = (TextView) findViewById(R.id.swpc_scale);
            swpc_scale.setOnClickListener(clickHandler);
            g_storm_current = (TextView) findViewById(R.id.g_storm_current);
            s_storm_24 = (TextView) findViewById(R.id.s_storm_24);
            s_storm_current = (TextView) findViewById(R.id.s_storm_current);
            r_blackouts_24 = (TextView) findViewById(R.id.r_blackouts_24);
            r_blackouts_current = (TextView) findViewById(R.id.r_blackouts_current);
            update_time = (TextView) findViewById(R.id.update_time);
            space_weather_link = (TextView) findViewById(R.id.space_weather_link);
            space_weather_link.setOnClickListener(clickHandler);

            text_4418 = (TextView) findViewById(R.id.text_4418);
            text_4418.setOnClickListener(clickHandler);
            no_internet_connection = (TextView) findViewById(R.id.no_internet_connection);
            // Offline, no task is started and nothing here retries later, so forecast and utcTime
            // stay null for this activity instance.
            if (isNetworkAvailable()) {
                InfoTask task = new InfoTask();
                task.execUrl = getResources().getString(R.string.json_info_url_main);
                // The argument is ignored; doInBackground reads execUrl, which must be set before
                // execute.
                task.execute("");

            } else {

                // INVISIBLE keeps the table's space in the layout, while GONE removes the update
                // time line entirely.
                spaceWeatherTable.setVisibility(View.INVISIBLE);
                range_title.setVisibility(View.INVISIBLE);
                no_internet_connection.setVisibility(View.VISIBLE);
                update_time.setVisibility(View.GONE);



            }

            }




        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);

        }



        /**
         * getJSONObject throws when a key is missing, so a missing "forecast" stops before any
         * view changes, and a missing inner object leaves earlier views updated and later ones
         * unchanged. Each value is upper-cased before the check, so "none" becomes "NONE",
         * matches, and is shown as "none" in none_color, while "g1" is shown as "G1" with the bold
         * style. The "NONE" branch only sets the colour, so size, typeface and padding from an
         * earlier setStyleVal stay on that view.
         */
        public void setData(JSONObject jObject) {

            try {

                JSONObject weather = jObject.getJSONObject("weather");
                this.forecast = jObject.getJSONObject("forecast");
                if (weather != null) {
                    String g_storm_curr_val = weather.getJSONObject("gstorm").getString("current").toUpperCase();
                    if(g_storm_curr_val.equals("NONE")) {
                        g_storm_curr_val = g_storm_curr_val.toLowerCase();
                        g_storm_current.setTextColor(getResources().getColor(R.color.none_color));
                    } else {
                        // true selects the wider padding used for the current-value column.
                        setStyleVal(g_storm_current, true);
                    }
                    g_storm_current.setText(g_storm_curr_val);

                    String g_storm_24_val = weather.getJSONObject("gstorm").getString("past24").toUpperCase();
                    if(g_storm_24_val.equals("NONE")) {
                        g_storm_24_val = g_storm_24_val.toLowerCase();
                        g_storm_24.setTextColor(getResources().getColor(R.color.none_color));
                    } else {
                        setStyleVal(g_storm_24, false);
                    }
                    g_storm_24.setText(g_storm_24_val);

                    String s_storm_24_val = weather.getJSONObject("sstrotm").getString("past24").toUpperCase();
                    if(s_storm_24_val.equals("NONE")) {
                        s_storm_24_val = s_storm_24_val.toLowerCase();
                        s_storm_24.setTextColor(getResources().getColor(R.color.none_color));
                    } else {
                        setStyleVal(s_storm_24, false);
                    }
                    s_storm_24.setText(s_storm_24_val);

                    String s_storm_current_val = weather.getJSONObject("sstrotm").getString("current").toUpperCase();
                    if(s_storm_current_val.equals("NONE")) {
                        s_storm_current_val = s_storm_current_val.toLowerCase();
                        s_storm_current.setTextColor(getResources().getColor(R.color.none_color));
                    } else {
                        setStyleVal(s_storm_current, true);
                    }
                    s_storm_current.setText(s_storm_current_val);

                    String r_blackouts_24_val = weather.getJSONObject("rblockouts").getString("past24").toUpperCase();
                    if(r_blackouts_24_val.equals("NONE")) {
                        r_blackouts_24_val = r_blackouts_24_val.toLowerCase();
                        r_blackouts_24.setTextColor(getResources().getColor(R.color.none_color));
                    } else {
                        setStyleVal(r_blackouts_24, false);
                    }
                    r_blackouts_24.setText(r_blackouts_24_val);

                    String r_blackouts_current_val = weather.getJSONObject("rblockouts").getString("current").toUpperCase();
                    if(r_blackouts_current_val.equals("NONE")) {
                        r_blackouts_current_val = r_blackouts_current_val.toLowerCase();
                        r_blackouts_current.setTextColor(getResources().getColor(R.color.none_color));
                    } else {
                        setStyleVal(r_blackouts_current, true);
                    }
                    r_blackouts_current.setText(r_blackouts_current_val);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * setPadding takes raw pixels, not sp or dp; current values get 15 px left and right,
         * past-24 values 12 px left and 10 px right, both 5 px top and bottom.
         */
        public void setStyleVal( TextView txt, boolean curent) {
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            txt.setTextColor(getResources().getColor(R.color.title_color));
            txt.setTypeface(null, Typeface.BOLD);
            if (curent ) {
                txt.setPadding(15, 5 , 15, 5);
            } else {
                txt.setPadding(12, 5 , 10, 5);
            }
        }

        /**
         * Runs without merging, and the unmerged JSONObject is never null, so this path cannot
         * trigger loadPresetData again; a parse failure goes to the toast in onPostExecute.
         */
        public void loadPresetData() {
            InfoTask task = new InfoTask();
            task.execUrl = getResources().getString(R.string.json_info_url);
            task.mergeData = false;
            task.execute("");
        }


        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }


        /**
         * An AsyncTask instance can execute only once, so each fetch creates a new task with
         * execUrl and mergeData set beforehand.
         */
        public class InfoTask extends  AsyncTask<String, String, Void>{

            /**
             * Created with the activity as context when the task is constructed, on the thread
             * that constructs it.
             */
            private ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
            InputStream inputStream = null;
            String execUrl = null;
            boolean  mergeData = true;
            String result = "";
            @Override
            protected Void doInBackground(String... params) {

                try {
                    // A null or malformed execUrl throws MalformedURLException here, leaving
                    // result as "" so onPostExecute ends in the JSONException branch.
                    URL url = new URL(this.execUrl);
                    URLConnection connection = url.openConnection();
                    inputStream = connection.getInputStream();
                    // Read after getInputStream so the response headers have arrived; null when
                    // the server sends no such header.
                    lastModified = connection.getHeaderField("Last-Modified");
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder sBuilder = new StringBuilder();
                    String line;
                    while((line = bReader.readLine()) != null){
                        // Each line gets a newline back; the JSON parser ignores this whitespace.
                        sBuilder.append(line+"\n");
                    }
                    result = sBuilder.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getResources().getString(R.string.data_updating));
                progressDialog.show();

            }

            @Override
            protected void onPostExecute(Void v) {
                JSONObject finalData;

                try {
                    // An empty result from a failed download throws JSONException here and shows
                    // the nodata toast.
                    JSONObject jObject = new JSONObject(this.result);
                    finalData =  new JSONObject();
                    if( this.mergeData ) {
                        InfoMerger merger = new InfoMerger(jObject);
                        // getMergedData may return null, which the check below routes to the
                        // preset fallback.
                        finalData = merger.getMergedData();
                    } else {
                        finalData = jObject;
                    }

                    if (finalData != null) {
                        setData(finalData);
                        // Without a Last-Modified header the update time is left as it was.
                        if (lastModified != null) {
                            lastModified.replace("GMT","");
                            System.out.println(lastModified);
                            // parse reads from the start of the string and ignores the trailing "
                            // GMT", and both formatters use the device time zone, so clock fields
                            // pass through unchanged, for example 08:12:31 becomes 08:12.
                            String DATEFORMAT = "EEE, dd MMM yyyy HH:mm:ss";
                            DateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.ENGLISH);
                            Date d = sdf.parse(lastModified);
                            String DATEFORMAT2="yyyy MMM dd HH:mm";
                            sdf = new SimpleDateFormat(DATEFORMAT2,Locale.ENGLISH);
                            utcTime = sdf.format(d);
                            update_time.setText(utcTime +" UTC");
                        }
                    } else {
                        // merging failed, fall back to the preset data
                        loadPresetData();
                    }
                   // When the fallback was started it shows its own dialog, so this one is closed
                   // in both branches.
                   progressDialog.dismiss();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                } catch (ParseException e) {
                    // setData has already run, so the new values stay and only the update time is
                    // left as it was.
                    e.printStackTrace();
                }
            }
        }
    }
