/*
 * Robolectric tests of the main screen against a local HTTP server from FeedServer.start, which
 * sets itself as the JVM's HTTP proxy so the app's real feed URLs are answered from files in a
 * temporary folder. load writes the scales and preset files at the paths of those URLs, starts the
 * server, builds MainActivity and waits for its download. offline instead clears the active
 * network. Assertions then read the level views, update time, dialog and toast state, and the
 * intents that clicks start.
 */
package com.example.thoughtful.miblt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Shaped like NOAA's scales feed: "-1" past 24 hours, "0" current, "1" to "3" forecast days. */
    static final String FEED = "{'-1':{'G':{'Scale':'3'},'S':{'Scale':'0'},'R':{'Scale':'2'}},"
            + "'0':{'G':{'Scale':'0'},'S':{'Scale':'1'},'R':{'Scale':'0'}},"
            + "'1':{'G':{'Scale':'0'},'R':{'MinorProb':'35','MajorProb':'5'}},"
            + "'2':{'G':{'Scale':'1'},'R':{'MinorProb':'30','MajorProb':'10'}},"
            + "'3':{'G':{'Scale':'2'},'R':{'MinorProb':'25','MajorProb':'1'}}}";

    /**
     * Each test gets a fresh root folder, deleted afterwards, so feed files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder feeds = new TemporaryFolder();
    /**
     * Kept in a field so stopServer can free the port even when an assertion fails.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Null when a test, such as the offline ones, never starts a server.
        if (server != null) {
            // A delay of 0 stops at once without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /** Serves the feed files the URL resources name, then starts the main screen and its download. */
    private MainActivity load(String scales, String preset) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null content writes no file, so that URL answers 404.
        serve(app.getString(R.string.json_info_url_main), scales);
        serve(app.getString(R.string.json_info_url), preset);
        // Started after the files exist and before the activity is built, since waitForDownload
        // then expects the download to run.
        server = FeedServer.start(feeds.getRoot().toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper until the progress dialog closes or ten seconds pass.
        StartApp.waitForDownload();
        return main;
    }

    private void serve(String url, String content) throws Exception {
        if (content != null) {
            // The URL's path without its leading slash becomes a path under the folder, the same
            // way FeedServer resolves a request. For example, /a/b.json maps to root/a/b.json.
            Path file = feeds.getRoot().toPath().resolve(Uri.parse(url).getPath().substring(1));
            Files.createDirectories(file.getParent());
            Files.write(file, content.getBytes("utf-8"));
            // FeedServer sends this time as Last-Modified, and the screen shows it as "2015 Jan 05
            // 14:30 UTC".
            Files.setLastModifiedTime(file, FileTime.from(Instant.parse("2015-01-05T14:30:00Z")));
        }
    }

    private static MainActivity offline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the screen take its no-connection path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertLevel(MainActivity main, int id, String text) {
        TextView view = main.findViewById(id);
        assertEquals(text, view.getText().toString());
        // The same rule as on the forecast screen: none is normal weight in none_color, and any
        // other level is bold in title_color.
        boolean none = text.equals("none");
        assertEquals(main.getColor(none ? R.color.none_color : R.color.title_color), view.getCurrentTextColor());
        assertEquals(none ? Typeface.NORMAL : Typeface.BOLD, view.getTypeface().getStyle());
    }

    /** Clicks each {view id, URL string id} pair and checks that it views that URL. */
    static void assertOpenPages(Activity screen, int[][] links) {
        for (int[] link : links) {
            screen.findViewById(link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is matched
            // against its own intent. If a click started nothing it returns null, and getAction
            // then throws.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(screen.getString(link[1]), started.getDataString());
        }
    }

    @Test
    public void appStartPutsAssetFontInPlaceOfSerifOnScreen() {
        MainActivity main = offline();
        // The typeface shadow's font description records that SERIF now comes from an asset, as
        // TypefaceUtil.overrideFont's reflective swap produces.
        ShadowLegacyTypeface serif = Shadow.extract(Typeface.SERIF);
        assertEquals("assets/arial_narrow_regular.ttf", serif.getFontDescription().getFamilyName());
        // assertSame checks the view holds that very replaced Typeface object.
        assertSame(Typeface.SERIF, ((TextView) main.findViewById(R.id.g_storm_24)).getTypeface());
    }

    @Test
    public void onlineFeedIsMergedAndShown() throws Exception {
        // The preset URL answers 404, so the shown values can only come from merging FEED.
        MainActivity main = load(FEED, null);
        assertLevel(main, R.id.g_storm_24, "G3");
        assertLevel(main, R.id.g_storm_current, "none");
        // S Scale 0 under key "-1" shows as none.
        assertLevel(main, R.id.s_storm_24, "none");
        assertLevel(main, R.id.s_storm_current, "S1");
        assertLevel(main, R.id.r_blackouts_24, "R2");
        assertLevel(main, R.id.r_blackouts_current, "none");
        assertEquals("2015 Jan 05 14:30 UTC", ((TextView) main.findViewById(R.id.update_time)).getText().toString());
        // Confirms the progress dialog actually closed, rather than waitForDownload merely timing
        // out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedWithoutLastModifiedIsStillShown() throws Exception {
        // The server is started only for its proxy settings. The root context is then replaced by
        // a handler that sends FEED for any path, without a Last-Modified header.
        server = FeedServer.start(feeds.getRoot().toPath());
        server.removeContext("/");
        server.createContext("/", exchange -> {
            byte[] body = FEED.getBytes("utf-8");
            // The body length is sent as a fixed content length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.waitForDownload();
        // Data is still shown when no modification time comes with the response.
        assertLevel(main, R.id.g_storm_24, "G3");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsNoConnection() {
        MainActivity main = offline();
        // The table and range title are INVISIBLE, the no-connection text is VISIBLE, and
        // update_time is GONE, so it takes no space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.space_weather_table).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.range_title).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_connection).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.update_time).getVisibility());
    }

    @Test
    public void linksOpenTheirPagesAndForecastGetsTheData() throws Exception {
        MainActivity main = load(FEED, null);
        int[][] links = {{R.id.text_4418, R.string.miblt_url}, {R.id.space_weather_link, R.string.space_weather_url},
                {R.id.swpc_scale, R.string.swpc_scale_url}, {R.id.g_storm, R.string.g_storm_url},
                {R.id.s_storm, R.string.s_storm_url}, {R.id.r_blackouts, R.string.r_blackouts_url}};
        assertOpenPages(main, links);

        // The forecast view starts ForecastActivity explicitly. Its extras carry the merged
        // forecast as a JSON string, the feed time without " UTC", and the color map.
        main.findViewById(R.id.forecast).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), started.getComponent().getClassName());
        JSONObject forecast = new JSONObject(started.getStringExtra("forecast"));
        assertEquals("g2", forecast.getJSONObject("gstorm").getString("day3"));
        assertEquals("2015 Jan 05 14:30", started.getStringExtra("utcTime"));
        // A raw Map, since the extra is only typed as Serializable; G1 maps to a hex color string.
        assertEquals("#f0e810", ((Map) started.getSerializableExtra("colors")).get("G1"));
    }

    @Test
    public void feedThatCannotBeMergedIsReplacedByPreset() throws Exception {
        // The preset is already in merged form: lowercase weather levels plus an empty forecast.
        String preset = "{'weather':{'gstorm':{'past24':'g1','current':'none'},'sstrotm':{'past24':'none','current':'none'},"
                + "'rblockouts':{'past24':'none','current':'r3'}},'forecast':{}}";
        // This scales feed lacks the keys the merger needs, so the preset's values are shown
        // instead. Both files carry the same modification time, so the update time matches either
        // way.
        MainActivity main = load("{'0':{}}", preset);
        assertLevel(main, R.id.g_storm_24, "G1");
        assertLevel(main, R.id.r_blackouts_current, "R3");
        assertEquals("2015 Jan 05 14:30 UTC", ((TextView) main.findViewById(R.id.update_time)).getText().toString());
    }

    @Test
    public void failedDownloadToastsNoData() throws Exception {
        // Neither file exists, so both requests get 404. The screen toasts the nodata string and
        // still closes its progress dialog.
        MainActivity main = load(null, null);
        assertEquals(main.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
