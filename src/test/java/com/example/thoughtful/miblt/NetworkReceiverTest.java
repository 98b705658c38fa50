/*
 * Tests the connectivity receiver. Each test sets Robolectric's active network, sends
 * CONNECTIVITY_ACTION to the application, runs the main looper and then reads the latest toast. A
 * connected network should be toasted with its type name, and a null network should produce no
 * toast at all.
 */
package com.example.thoughtful.miblt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    /** Sends the connectivity broadcast that the manifest registers NetworkReceiver for. */
    private static void broadcast(NetworkInfo active) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is queued on the main looper; idling it runs the receiver, so any
        // toast exists before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastsTheActiveNetworkType() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Writes the type name field by reflection, so the toast's network type reads "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        broadcast(wifi);
        // The toast is the fixed prefix followed by the type name.
        assertEquals("Active Network Type : WIFI", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noToastWithoutActiveNetwork() {
        broadcast(null);
        // getLatestToast is null when no toast was shown during this test.
        assertNull(ShadowToast.getLatestToast());
    }
}
