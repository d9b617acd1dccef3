/*
 * Holds a single shared receiver that turns the monitor service's CATS_CONNECTED broadcast into
 * onCatsConnected calls on registered listeners. getReceiver creates the instance on first use and
 * afterwards only hands the new listener to the inherited setListener. Listener calls run on the
 * handler's thread, never directly in onReceive.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class NetworkReceiver extends MyBroadcastReceiver {
    private static final String TAG = "W_Eco:" + NetworkReceiver.class.getSimpleName();
    public static final String CATS_CONNECTED = "jp.co.velralio.advop.monitorservice.CATS_CONNECTED";

    private static NetworkReceiver mReceiver = null;

    public NetworkReceiver(Handler handler, MyListener listener) {
        super(handler, listener);
        Log.d(TAG, "new NetworkReceiver");
        mReceiver = this;
    }

    /**
     * Reuses mReceiver when it exists, so the handler passed on later calls is ignored; the
     * setListener result is only logged.
     */
    public static NetworkReceiver getReceiver(Handler handler, MyListener listener) {
        if (mReceiver == null) {
            mReceiver = new NetworkReceiver(handler, listener);
        } else {
            boolean setResult = setListener(listener);
            Log.d(TAG, "getReceiver:NetworkReceiver setListener:"+setResult);
        }
        return mReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive() : " + intent.getAction());

        // Without a handler the broadcast is dropped silently.
        if (CATS_CONNECTED.equals(intent.getAction()) && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MyListener listener : listenerList) {
                        listener.onCatsConnected();
                    }
                }
            });
        }
    }
}
