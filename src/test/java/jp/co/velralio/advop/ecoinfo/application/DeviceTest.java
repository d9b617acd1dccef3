/*
 * Base of the device-level tests: before each test it clears shared device state, starts the REST
 * and string services, and points the property "device.data" at a fresh temporary copy of the REST
 * data directory, which setData then edits. Subclasses drive the app through helpers that place
 * the widget, boot the device, fire the alarm, broadcast or pass time, and each of these action
 * helpers ends by calling SystemStandIn.settle() before returning to the test. Widget views are
 * read back through the launcher shadow by widgetId, which placeWidget sets.
 */
package jp.co.velralio.advop.ecoinfo.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import jp.co.velralio.advop.device.AuthServiceStandIn;
import jp.co.velralio.advop.device.BroadcastQueueStandIn;
import jp.co.velralio.advop.device.LauncherStandIn;
import jp.co.velralio.advop.device.MonitorServiceStandIn;
import jp.co.velralio.advop.device.RestServiceStandIn;
import jp.co.velralio.advop.device.StringServiceStandIn;
import jp.co.velralio.advop.device.SystemStandIn;
import jp.co.velralio.advop.ecoinfo.R;

/** The device around the app: its services, the launcher and the system, as each test needs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStandIn.class, BroadcastQueueStandIn.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DeviceTest {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected AuthServiceStandIn auth;
	protected int widgetId;
	private Path data;

	@Before
	public void setUpDevice() throws Exception {
		// A new process on the device: no listeners of earlier services.
		MyBroadcastReceiver.listenerList.clear();
		SystemStandIn.reset();
		RestServiceStandIn.start();
		// No busy answers by default; the client tests show answerBusy(n) makes the next n
		// requests answer busy, e.g. 2 gives two retries before success.
		RestServiceStandIn.answerBusy(0);
		// Cleared before dataDir() is read and set again only after the copy, so the copy is taken
		// with no data property in place.
		System.clearProperty("device.data");
		// A new directory per test, so values written by setData in one test never reach another.
		data = Files.createTempDirectory("device");
		// Copies only the top-level entries, each under its own name, so setData can address them
		// by the same file name.
		for (Path file : Files.newDirectoryStream(RestServiceStandIn.dataDir())) {
			Files.copy(file, data.resolve(file.getFileName()));
		}
		System.setProperty("device.data", data.toString());
		StringServiceStandIn.start(app);
	}

	/** Sets one value in a copy of the data files: file, then the path of members, then the value. */
	protected void setData(String file, Object value, String... path) throws Exception {
		JsonObject root = RestServiceStandIn.data(file);
		JsonObject object = root;
		// Walks every path element but the last, which names the property to set; e.g.
		// setData("counts.json", 99, "machine", "ecoCount", "paperReduceRate") descends machine,
		// then ecoCount, and sets paperReduceRate to 99. A missing member gives null and the next
		// step throws NullPointerException; an empty path throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < path.length - 1; i++) {
			object = object.getAsJsonObject(path[i]);
		}
		// Numbers stay JSON numbers; any other value is cast to String, so another type throws
		// ClassCastException.
		if (value instanceof Number) {
			object.addProperty(path[path.length - 1], (Number) value);
		} else {
			object.addProperty(path[path.length - 1], (String) value);
		}
		// Writes the whole edited document over the file in the temporary copy, as UTF-8.
		Files.writeString(data.resolve(file), root.toString());
	}

	/** Places the widget, then the auth service initialises. */
	protected void placeWidget() throws Exception {
		// The launcher is the AppWidgetManager's shadow, registered through @Config; it creates
		// the widget and hands back its id.
		LauncherStandIn launcher = Shadow.extract(AppWidgetManager.getInstance(app));
		widgetId = launcher.createWidget(WidgetEcoInfo.class, R.layout.widgetecoinfo);
		SystemStandIn.settle();
		// The handle is kept in auth so tests can log in and out later.
		auth = AuthServiceStandIn.start(app);
		SystemStandIn.settle();
	}

	/** Power mode on, panel on, CATS connected. */
	protected void bootDevice() throws Exception {
		placeWidget();
		MonitorServiceStandIn.powerMode(app, MonitorServiceStandIn.POWER_MODE_STBY);
		MonitorServiceStandIn.panelState(app, MonitorServiceStandIn.PANEL_STATE_ON);
		MonitorServiceStandIn.catsConnected(app);
		SystemStandIn.settle();
	}

	protected void fireAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Sends the next scheduled alarm's PendingIntent directly without moving the clock; with
		// no alarm scheduled it throws NullPointerException.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		SystemStandIn.settle();
	}

	protected void broadcast(Intent intent) throws Exception {
		app.sendBroadcast(intent);
		SystemStandIn.settle();
	}

	protected View widget(int id) {
		LauncherStandIn launcher = Shadow.extract(AppWidgetManager.getInstance(app));
		// Looks up the view in the tree the launcher holds for widgetId, which stays 0 until
		// placeWidget runs.
		return launcher.getViewFor(widgetId).findViewById(id);
	}

	protected Bitmap widgetImage(int id) {
		// Works only for an ImageView holding a BitmapDrawable; anything else throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) widget(id)).getDrawable()).getBitmap();
	}

	protected boolean widgetShows(int viewId, int drawableId) {
		// A view that is INVISIBLE or GONE fails even when it holds the right picture.
		return widget(viewId).getVisibility() == View.VISIBLE && shows(((ImageView) widget(viewId)).getDrawable(), drawableId);
	}

	/** Whether a drawable shows the picture of the given resource. */
	protected boolean shows(Drawable drawable, int drawableId) {
		// Compares pixels with Bitmap.sameAs rather than drawable identity, so separately loaded
		// copies of one resource match; a drawable that is not a BitmapDrawable on either side
		// always gives false.
		Drawable expected = app.getResources().getDrawable(drawableId);
		return drawable instanceof BitmapDrawable && expected instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap().sameAs(((BitmapDrawable) expected).getBitmap());
	}

	/** Taps the widget and lets the screen fetch and draw its data. */
	protected EcoInfoActivity openScreen() throws Exception {
		widget(R.id.w_sys_back_widgeteco).performClick();
		SystemStandIn.settle();
		passTime(5);
		// The activity returned may already be finishing, which the fallback test relies on when
		// it checks isFinishing.
		return SystemStandIn.activity();
	}

	protected void passTime(int seconds) throws Exception {
		// Runs main-looper tasks due within the given seconds, advancing Robolectric's clock by
		// that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		SystemStandIn.settle();
	}

	protected static String text(View parent, int id) {
		// Throws ClassCastException if the view is not a TextView and NullPointerException if
		// parent holds no such id.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected boolean background(View parent, int id, int drawableId) {
		// Checks the view's background, not an image source, which is how the screen's grass,
		// trees, flower, graph and leaves are drawn.
		return shows(parent.findViewById(id).getBackground(), drawableId);
	}

	protected int fetches() {
		// Total requests the REST service has received; tests compare before and after, since boot
		// already made some.
		return RestServiceStandIn.requestCount();
	}
}
