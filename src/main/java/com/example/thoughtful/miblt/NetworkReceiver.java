/*
 * On each broadcast it receives, shows a short toast naming the active network's type, or nothing
 * when no network is active.
 */
package com.example.thoughtful.miblt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Null until SetActivity is called.
     */
    private MainActivity main = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // no active network when the connection has been lost
        if (activeNetInfo != null) {
            Toast.makeText(context, "Active Network Type : " + activeNetInfo.getTypeName(), Toast.LENGTH_SHORT).show();
        }
    }

    public void SetActivity(MainActivity act){
        this.main = act;
    }
}
