/*
 * Stand-in for the device's monitor service (not the real service): it sends the power mode, the
 * panel state and the CATS connection notice with the extras the app's receivers read.
 */
package jp.co.velralio.advop.device;

import android.content.Context;
import android.content.Intent;

public final class MonitorServiceStandIn {

	public static final int POWER_MODE_STBY = 0;
	public static final int POWER_MODE_CUT = 4;
	public static final int PANEL_STATE_ON = 0;
	public static final int PANEL_STATE_SLEEP = 2;

	private MonitorServiceStandIn() {
	}

	public static void powerMode(Context context, int mode) {
		context.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT")
				.putExtra("POWER_MODE", mode).putExtra("RESULT", true));
	}

	public static void panelState(Context context, int state) {
		context.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT")
				.putExtra("ID", 0).putExtra("PANEL_STATE", state));
	}

	public static void catsConnected(Context context) {
		context.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED"));
	}
}
