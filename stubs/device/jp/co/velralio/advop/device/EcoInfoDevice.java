/*
 * The start: plays the device around the real app in Robolectric (not a test, and not in the
 * default test run). It starts the device's stand-ins on the data files in stubs/device/data,
 * places the widget, brings the device up, then prints what the widget and the eco info screen
 * show and saves screenshots under target/device/. Run it with the README's start command.
 */
package jp.co.velralio.advop.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import jp.co.velralio.advop.ecoinfo.R;
import jp.co.velralio.advop.ecoinfo.application.EcoInfoActivity;
import jp.co.velralio.advop.ecoinfo.application.WidgetEcoInfo;
import jp.co.velralio.advop.ecoinfo.resource.EcoCountInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStandIn.class, BroadcastQueueStandIn.class}, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcoInfoDevice {

	private final Application app = RuntimeEnvironment.getApplication();
	private LauncherStandIn launcher;
	private int widgetId;
	private int shots = 0;

	@Test
	public void run() throws Exception {
		// Robolectric prints each broadcast's receivers on stderr: that goes to a file
		new File("target/device").mkdirs();
		System.setErr(new PrintStream(new FileOutputStream("target/device/stderr.log"), true));
		System.out.println("== device: data from " + RestServiceStandIn.dataDir().toAbsolutePath());
		RestServiceStandIn.start();
		StringServiceStandIn.start(app);
		launcher = Shadow.extract(AppWidgetManager.getInstance(app));
		widgetId = launcher.createWidget(WidgetEcoInfo.class, R.layout.widgetecoinfo);
		SystemStandIn.settle();
		AuthServiceStandIn auth = AuthServiceStandIn.start(app);
		MonitorServiceStandIn.powerMode(app, MonitorServiceStandIn.POWER_MODE_STBY);
		MonitorServiceStandIn.panelState(app, MonitorServiceStandIn.PANEL_STATE_ON);
		MonitorServiceStandIn.catsConnected(app);
		SystemStandIn.settle();

		showWidget("1. widget (machine)");

		launcher.getViewFor(widgetId).findViewById(R.id.w_sys_back_widgeteco).performClick();
		settle(5);
		EcoInfoActivity screen = SystemStandIn.activity();
		View root = screen.getWindow().getDecorView();
		showScreen("2. screen: this month", root);
		root.findViewById(R.id.bt_show_paper_reduction).performClick();
		settle(1);
		showScreen("2. screen: this month's paper-reduction detail", root);
		root.findViewById(R.id.bt_close_paper_reduction_detail).performClick();
		root.findViewById(R.id.bt_show_predata).performClick();
		settle(1);
		showScreen("2. screen: last month", root);
		root.findViewById(R.id.bt_show_paper_reduction_pre).performClick();
		settle(1);
		showScreen("2. screen: last month's paper-reduction detail", root);

		auth.login(AuthServiceStandIn.KIND_USER, "user01");
		SystemStandIn.settle();
		System.out.println("screen closed on login: " + screen.isFinishing());
		showWidget("3. widget (user01 logged in)");
		int before = RestServiceStandIn.requestCount();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		SystemStandIn.settle();
		System.out.println("3. alarm fired: " + (RestServiceStandIn.requestCount() - before) + " fetch(es)");
		showWidget("3. widget after the alarm");
	}

	private void settle(int seconds) throws Exception {
		SystemStandIn.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		SystemStandIn.settle();
	}

	/** The widget draws its texts as images: prints the figures it drew and the icons it shows. */
	private void showWidget(String title) throws Exception {
		View widget = launcher.getViewFor(widgetId);
		System.out.println("== " + title);
		boolean four = widget.findViewById(R.id.w_layout_ecoinfo_4C).getVisibility() == View.VISIBLE;
		boolean shown = widget.findViewById(R.id.w_layout_ecoinfo).getVisibility() == View.VISIBLE;
		System.out.println("shown: " + shown + ", layout: " + (four ? "4-colour" : "1-colour"));
		// a hidden widget (no counts for the user, say) has no figures to print
		if (shown) {
			EcoCountInfo now = SystemStandIn.service().getEcoCount().getEcoCount();
			System.out.println("paper reduction: " + now.getPaperReduceRate() + "%, tree icon: "
					+ icon(widget, four ? R.id.w_icon_paper_reduction_4C : R.id.w_icon_paper_reduction_1C));
			if (four) {
				System.out.println("colour use: " + now.getColorRate() + "%, colour icon: " + icon(widget, R.id.w_icon_eco_color_4C));
			}
		}
		save(widget, 360, 110);
	}

	private void showScreen(String title, View root) throws Exception {
		System.out.println("== " + title);
		printTexts(root);
		save(root, 800, 480);
	}

	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(app.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The name of the drawable resource whose picture an image view shows. */
	private String icon(View widget, int id) throws Exception {
		Drawable shown = ((ImageView) widget.findViewById(id)).getDrawable();
		for (Field field : R.drawable.class.getFields()) {
			if (!field.getName().startsWith("sys_icon_wi")) {
				continue;
			}
			Drawable candidate = app.getResources().getDrawable(field.getInt(null));
			if (shown instanceof BitmapDrawable && candidate instanceof BitmapDrawable
					&& ((BitmapDrawable) shown).getBitmap().sameAs(((BitmapDrawable) candidate).getBitmap())) {
				return field.getName();
			}
		}
		return "none";
	}

	/** No window draws here, so view animations never run: they are ended, as on the device. */
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void save(View view, int width, int height) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		endAnimations(view);
		view.draw(new Canvas(bitmap));
		File file = new File("target/device/" + (++shots) + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
