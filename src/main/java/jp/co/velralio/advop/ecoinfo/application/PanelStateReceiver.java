/*
 * Tracks the panel state reported by PANEL_STATE_RESULT broadcasts and tells listeners only when
 * the state crosses the sleep boundary. Values below PANEL_STATE_SLEEP (ON, OFF) count as awake;
 * SLEEP or higher counts as asleep. onReceive compares each new value with mNowPanelState, posts
 * onPanelSleep or onPanelAwake to the handler, and then stores the new value. As in the other
 * receivers, getReceiver keeps one shared instance.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class PanelStateReceiver extends MyBroadcastReceiver {
    private static final String TAG = "W_Eco:" + PanelStateReceiver.class.getSimpleName();

    private static final String KEY_RESPONCE_APPLI_NAME_LIST = "RESPONCE_APPLI_NAME_LIST";
    private static final String KEY_PANEL_STATE = "PANEL_STATE";
    private static final String KEY_ID = "ID";
    public static final String PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";
    
    public static final int PANEL_STATE_UNDEFINED = -1;
    
    public static final int PANEL_STATE_ON = 0;
    public static final int PANEL_STATE_OFF = 1;
    public static final int PANEL_STATE_SLEEP = 2;

    private static PanelStateReceiver mReceiver = null;
    
    /**
     * Last state seen; it starts UNDEFINED so that the first awake report fires onPanelAwake.
     */
    private int mNowPanelState = PANEL_STATE_UNDEFINED;

    public PanelStateReceiver(Handler handler, MyListener listener) {
        super(handler, listener);
        Log.d(TAG, "new PanelStateReceiver");
        mReceiver = this;
    }

    public static PanelStateReceiver getReceiver(Handler handler, MyListener listener) {
        if (mReceiver == null) {
            mReceiver = new PanelStateReceiver(handler, listener);
        } else {
            boolean setResult = setListener(listener);
            Log.d(TAG, "getReceiver:PanelStateReceiver setListener:"+setResult);
        }
        return mReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive() : " + intent.getAction());

        if (PANEL_STATE_RESULT.equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                Log.w(TAG, "PANEL_STATE_RESULT failed. extras:null");
                return;
            }
            // Bundle.getInt returns 0 for a missing key, so a broadcast without PANEL_STATE is
            // read as PANEL_STATE_ON.
            int id = intent.getExtras().getInt(KEY_ID);
            int panelState = intent.getExtras().getInt(KEY_PANEL_STATE);
            
            Log.i(TAG, "ID:" + id + ", PANEL_STATE:" + panelState);
            
            // Trace: stored OFF (1), received SLEEP (2): 2>=2 and 1<2, so listeners get
            // onPanelSleep. Stored UNDEFINED (-1) also passes the 1<2 test, so a first report of
            // SLEEP fires onPanelSleep as well.
            if(panelState >= PANEL_STATE_SLEEP && mNowPanelState < PANEL_STATE_SLEEP) {
                //ON or OFF -> SLEEP
                if(mHandler == null) {
                	// Returning here skips the assignment at the end, so the stored state keeps
                	// its old value and the same transition is detected again on the next
                	// broadcast.
                	return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MyListener listener : listenerList) {
                            listener.onPanelSleep();
                        }
                    }
                });
            } else if(panelState < PANEL_STATE_SLEEP && (mNowPanelState >= PANEL_STATE_SLEEP || mNowPanelState == PANEL_STATE_UNDEFINED)) {
                //UNDEFINED or SLEEP -> ON or OFF
                if(mHandler == null) {
                	return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MyListener listener : listenerList) {
                            listener.onPanelAwake();
                        }
                    }
                });
            }
            
            mNowPanelState = panelState;
        }
    }
}
