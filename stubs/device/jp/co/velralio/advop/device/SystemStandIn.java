/*
 * Stand-in for the system's part of Android (not Android itself): Robolectric only records the
 * services and activities the app starts; this delivers each start command to the real
 * WidgetEcoInfoService and each activity start to a real EcoInfoActivity, and lets the app's
 * threads and the main looper run until all is quiet.
 */
package jp.co.velralio.advop.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.velralio.advop.ecoinfo.application.EcoInfoActivity;
import jp.co.velralio.advop.ecoinfo.application.WidgetEcoInfoService;

public final class SystemStandIn {

	private static ServiceController<WidgetEcoInfoService> service;
	private static ActivityController<EcoInfoActivity> activity;
	private static int startId = 0;

	private SystemStandIn() {
	}

	/** Forgets the previous test's service and activity. */
	public static void reset() {
		service = null;
		activity = null;
	}

	public static WidgetEcoInfoService service() {
		return service == null ? null : service.get();
	}

	public static EcoInfoActivity activity() {
		return activity == null ? null : activity.get();
	}

	/** The screen leaves the foreground, as when another app comes up. */
	public static void pauseActivity() {
		activity.pause();
	}

	/** Delivers what the app asked of the system and runs its threads until nothing is left. */
	public static void settle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (int round = 0; round < 100; round++) {
			boolean busy = false;
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				// The service is created once per test and kept even after it stops itself, unlike
				// Android, which creates a new instance for the next start.
				if (service == null) {
					service = Robolectric.buildService(WidgetEcoInfoService.class, next).create();
				}
				service.withIntent(next).startCommand(0, ++startId);
				busy = true;
			}
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && EcoInfoActivity.class.getName().equals(next.getComponent().getClassName())) {
					activity = Robolectric.buildActivity(EcoInfoActivity.class, next).setup();
				}
				busy = true;
			}
			CountDownLatch tasks = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
			tasks.await(60, TimeUnit.SECONDS);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
					shadowOf(looper).idle();
					busy = true;
				}
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			if (!busy) {
				return;
			}
		}
	}
}
