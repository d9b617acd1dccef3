/*
 * Tracks the power mode reported by POWER_MODE_RESULT broadcasts and tells listeners when the mode
 * crosses the POWER_MODE_CUT boundary. Modes from STBY to NIGHT (0–3) count as on; CUT and STR (4,
 * 5) count as off. Only broadcasts whose RESULT extra is true are used, and those both fire the
 * callback and update nowPowerMode. Other code can read the stored mode through getPowerMode and
 * isCTLSleep.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class PowerModeReceiver extends MyBroadcastReceiver {
    private static final String TAG = "W_Eco:" + PowerModeReceiver.class.getSimpleName();

    private static final String KEY_POWER_MODE = "POWER_MODE";
    private static final String KEY_RESULT = "RESULT";
    public static final String POWER_MODE_RESULT = "jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT";
    
    public static final int POWER_MODE_UNDEFINED = -1;
    public static final int POWER_MODE_STBY = 0;
    public static final int POWER_MODE_LOW = 1;
    public static final int POWER_MODE_HEATER_OFF = 2;
    public static final int POWER_MODE_NIGHT = 3;
    public static final int POWER_MODE_CUT = 4;
    public static final int POWER_MODE_STR = 5;

    private static PowerModeReceiver mReceiver = null;
    
    /**
     * Remains UNDEFINED until the first successful POWER_MODE_RESULT arrives. Until then
     * isCTLSleep reports true.
     */
    private int nowPowerMode = POWER_MODE_UNDEFINED;

    public PowerModeReceiver(Handler handler, MyListener listener) {
        super(handler, listener);
        Log.d(TAG, "new PowerModeReceiver");
        nowPowerMode = POWER_MODE_UNDEFINED;
        mReceiver = this;
    }

    public static PowerModeReceiver getReceiver(Handler handler, MyListener listener) {
        if (mReceiver == null) {
            mReceiver = new PowerModeReceiver(handler, listener);
        } else {
            boolean setResult = setListener(listener);
            Log.d(TAG, "getReceiver:PowerModeReceiver setListener:"+setResult);
        }
        return mReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive() : " + intent.getAction());

        if (POWER_MODE_RESULT.equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                Log.w(TAG, "POWER_MODE_RESULT failed. extras:null");
                return;
            }
            int powerMode = intent.getExtras().getInt(KEY_POWER_MODE);
            // A missing RESULT extra reads as false, so that broadcast is ignored completely.
            boolean result = intent.getExtras().getBoolean(KEY_RESULT);
            
            Log.i(TAG, "POWER_MODE:" + powerMode + ", RESULT:" + result);
            
            if(result) {
                // Trace: stored NIGHT (3), received STR (5): 5>=4 and 3<4, so listeners get
                // onPowerModeOff. Moving from STR to CUT stays on the off side and fires nothing.
                if(powerMode >= POWER_MODE_CUT && nowPowerMode < POWER_MODE_CUT) {
                    //Engine OFF or HeatOFF -> Sleep
                    if(mHandler == null) {
                    	// Returning here leaves nowPowerMode unchanged, so the crossing is
                    	// reported again by a later broadcast.
                    	return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (MyListener listener : listenerList) {
                                listener.onPowerModeOff();
                            }
                        }
                    });
                } else if(powerMode < POWER_MODE_CUT && (nowPowerMode >= POWER_MODE_CUT || nowPowerMode == POWER_MODE_UNDEFINED)) {
                    //Sleep -> Engine OFF or HeatOFF
                    if(mHandler == null) {
                    	return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (MyListener listener : listenerList) {
                                listener.onPowerModeOn();
                            }
                        }
                    });
                }

                // Updated only for successful results, so a failed report never changes what
                // isCTLSleep sees.
                nowPowerMode = powerMode;
            }
        }
    }
    
    public int getPowerMode() { return nowPowerMode; }
    
    /**
     * Any value outside the six known modes, including UNDEFINED (-1), is logged and treated as
     * asleep (true).
     */
    public boolean isCTLSleep() {
        switch(nowPowerMode) {
        case POWER_MODE_STR:
        case POWER_MODE_CUT:
            return true;
        case POWER_MODE_STBY:
        case POWER_MODE_LOW:
        case POWER_MODE_HEATER_OFF:
        case POWER_MODE_NIGHT:
            return false;
        }
        
        Log.w(TAG, "isCTLSleep. invalidPowerMode:"+nowPowerMode);
        return true;
    }
}
