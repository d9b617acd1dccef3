/*
 * Entry point of the home-screen widget. It forwards the widget's lifecycle events and a few
 * broadcasts to WidgetEcoInfoService, which does the actual work. onEnabled, onUpdate and
 * onDisabled each start the service with INTENT_ACTION_LIFECYCLE and a marker for the event.
 * Locale changes, widget clicks, the alarm action and AUTH_LOGIN_INITIALIZE are passed on as
 * copies of the received intent. setAlarm schedules a one-shot broadcast with
 * ACTION_START_MY_ALARM back to this provider, which then reaches the service by the same
 * forwarding path.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetEcoInfo extends AppWidgetProvider {

	private static final String TAG = "W_Eco:" + WidgetEcoInfo.class.getSimpleName();
	public static final String AUTH_LOGIN_INITIALIZE = "jp.co.velralio.advop.auth.AUTH_LOGIN_INITIALIZE";
    public static final String ACTION_START_MY_ALARM = "jp.co.velralio.advop.ecoinfo.ACTION_START_MY_ALARM";

    /**
     * One minute in milliseconds (60 * 1000 = 60000).
     */
    private static final long INTERVAL = 60 * 1000;
    
    @Override
    public void onReceive(Context context, Intent intent) {    	
    	// AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onEnabled,
    	// onUpdate and onDisabled, so those events are handled there and not by the check below.
    	super.onReceive(context, intent);
        String action = intent.getAction();

        Log.i(TAG, "onReceive() : " + action);

        if(Intent.ACTION_LOCALE_CHANGED.equals(action) ||
           WidgetEcoInfoService.CLICKED_WIDGET.equals(action) ||
           ACTION_START_MY_ALARM.equals(action)        ||
           AUTH_LOGIN_INITIALIZE.equals(action)) {
            startWidgetService(context, intent);
        }
    }

    //Widget created at 1st
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        
        // Runs when the first instance of the widget is placed.
        Intent service_intent = new Intent(context, WidgetEcoInfoService.class);
        service_intent.setAction(WidgetEcoInfoService.INTENT_ACTION_LIFECYCLE);
        service_intent.putExtra(WidgetEcoInfoService.INTENT_KEY_LIFECYCLE, WidgetEcoInfoService.ON_ENABLED);
        context.startService(service_intent);
    }

    //Start this appWidget.
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        Intent service_intent = new Intent(context, WidgetEcoInfoService.class);
        service_intent.setAction(WidgetEcoInfoService.INTENT_ACTION_LIFECYCLE);
        service_intent.putExtra(WidgetEcoInfoService.INTENT_KEY_LIFECYCLE, WidgetEcoInfoService.ON_UPDATE);
        context.startService(service_intent);
     }

    // Delete the last widget.
    @Override
    public void onDisabled(Context context){
        super.onDisabled(context);
        
        Intent service_intent = new Intent(context, WidgetEcoInfoService.class);
        service_intent.setAction(WidgetEcoInfoService.INTENT_ACTION_LIFECYCLE);
        service_intent.putExtra(WidgetEcoInfoService.INTENT_KEY_LIFECYCLE, WidgetEcoInfoService.ON_DISABLED);
        context.startService(service_intent);
    }

    // Forward the received intent to WidgetEcoInfoService
    private void startWidgetService(Context context, Intent intent) {
        // Copying keeps the action and extras, so the service sees the same request. Only the
        // target class is changed to the service.
        Intent create_intent = new Intent(intent);
        create_intent.setClass(context, WidgetEcoInfoService.class);
        context.startService(create_intent);
    }

    /**
     * Set Alarm Manager
     * @param context
     */
	public static void setAlarm(Context context) {
		Intent alarmIntent = new Intent(context, WidgetEcoInfo.class);
		alarmIntent.setAction(ACTION_START_MY_ALARM);
		// Request code 0 and an identical intent give an equal PendingIntent on every call.
		// Because of this, each new am.set replaces any alarm that is still pending, and calls
		// never stack up.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Example: a current time of 1000 ms gives 1000 + 1 + 60000 = 61001.
		long setTime = System.currentTimeMillis() + 1 + INTERVAL;
		// RTC does not wake the device; the alarm fires once, and it repeats only if setAlarm is
		// called again.
		am.set(AlarmManager.RTC, setTime, operation);
	}
}
