/*
 * Drives the widget through device events: placing, booting, login and logout, the alarm, locale
 * and auth broadcasts, power and panel changes, and debug broadcasts. Each test checks what the
 * widget shows, read through the launcher's view, against the service state from
 * SystemStandIn.service() and the count of REST requests, compared before and after an event since
 * boot already made requests.
 */
package jp.co.velralio.advop.ecoinfo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;

import jp.co.velralio.advop.device.AuthServiceStandIn;
import jp.co.velralio.advop.device.MonitorServiceStandIn;
import jp.co.velralio.advop.device.SystemStandIn;
import jp.co.velralio.advop.ecoinfo.R;

/** The widget as the device drives it: placing, figures, login, refreshes, sleep, debug broadcasts. */
public class WidgetEcoInfoTest extends DeviceTest {

	@Test
	public void placedWidgetStartsTheServiceHiddenAndSetsTheAlarm() throws Exception {
		placeWidget();
		// Placing alone starts the service and schedules the alarm, but the widget stays hidden
		// until the device boots.
		assertNotNull(SystemStandIn.service());
		assertEquals(View.INVISIBLE, widget(R.id.w_layout_ecoinfo).getVisibility());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void fourColourMachineShowsTheMachineFigures() throws Exception {
		bootDevice();
		// Default machine data is not the one-colour model, so the four-colour group shows and the
		// one-colour group is hidden.
		assertEquals(View.VISIBLE, widget(R.id.w_layout_ecoinfo).getVisibility());
		assertEquals(View.VISIBLE, widget(R.id.w_layout_ecoinfo_4C).getVisibility());
		assertEquals(View.INVISIBLE, widget(R.id.w_layout_ecoinfo_1C).getVisibility());
		// paper reduction 45%: third tree; colour use 30%: second graph
		assertTrue(widgetShows(R.id.w_icon_paper_reduction_4C, R.drawable.sys_icon_widgetecotree_03));
		assertTrue(widgetShows(R.id.w_icon_eco_color_4C, R.drawable.sys_icon_wizecocolourutilization_02));
		// No login yet, so the machine's counts are used, giving 45%.
		assertNull(SystemStandIn.service().getUserID());
		assertEquals(45, SystemStandIn.service().getEcoCount().getEcoCount().getPaperReduceRate());
	}

	@Test
	public void oneColourMachineShowsTheOneColourGroup() throws Exception {
		setData("machine.json", WidgetEcoInfoService.COLOR_MODEL_MONO, "plotColorModel");
		bootDevice();
		assertEquals(View.VISIBLE, widget(R.id.w_layout_ecoinfo_1C).getVisibility());
		assertEquals(View.INVISIBLE, widget(R.id.w_layout_ecoinfo_4C).getVisibility());
		assertTrue(widgetShows(R.id.w_icon_paper_reduction_1C, R.drawable.sys_icon_widgetecotree_03));
	}

	@Test
	public void widgetFollowsLoginAndLogout() throws Exception {
		bootDevice();
		// user01's 85% paper reduction reaches the fifth tree.
		auth.login(AuthServiceStandIn.KIND_USER, "user01");
		SystemStandIn.settle();
		assertEquals("user01", SystemStandIn.service().getUserID());
		assertTrue(widgetShows(R.id.w_icon_paper_reduction_4C, R.drawable.sys_icon_widgetecotree_05));
		// A login also sends the screen's close action, as the last broadcast.
		assertEquals(EcoInfoActivity.CLOSE_ECO_INFO_ACTIVITY, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

		// After logout the widget goes back to the machine figures and the third tree.
		auth.logout();
		SystemStandIn.settle();
		assertNull(SystemStandIn.service().getUserID());
		assertTrue(widgetShows(R.id.w_icon_paper_reduction_4C, R.drawable.sys_icon_widgetecotree_03));
	}

	@Test
	public void alarmLocaleAndAuthInitialiseEachFetchAgain() throws Exception {
		bootDevice();
		// Alarm, locale change and auth initialise each cause exactly one new request.
		int before = fetches();
		fireAlarm();
		assertEquals(before + 1, fetches());
		broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals(before + 2, fetches());
		broadcast(new Intent(WidgetEcoInfo.AUTH_LOGIN_INITIALIZE));
		assertEquals(before + 3, fetches());
	}

	@Test
	public void controllerAndPanelSleepStopFetchingAndKeepTheLastResult() throws Exception {
		bootDevice();
		int before = fetches();
		// With the power cut the alarm makes no request and the widget keeps its last picture.
		MonitorServiceStandIn.powerMode(app, MonitorServiceStandIn.POWER_MODE_CUT);
		fireAlarm();
		assertEquals(before, fetches());
		assertTrue(widgetShows(R.id.w_icon_paper_reduction_4C, R.drawable.sys_icon_widgetecotree_03));

		MonitorServiceStandIn.powerMode(app, MonitorServiceStandIn.POWER_MODE_STBY);
		// Standby with the panel asleep still makes no request; after catsConnected the next alarm
		// makes one.
		MonitorServiceStandIn.panelState(app, MonitorServiceStandIn.PANEL_STATE_SLEEP);
		fireAlarm();
		assertEquals(before, fetches());
		MonitorServiceStandIn.catsConnected(app);
		fireAlarm();
		assertEquals(before + 1, fetches());
	}

	@Test
	public void debugBroadcastsChangeTitleAndDestination() throws Exception {
		bootDevice();
		// Title bitmaps are compared by pixels: switching to EU changes the colour title picture,
		// and a debug title text changes it again.
		Bitmap fullColour = widgetImage(R.id.w_title_eco_color_4C);
		broadcast(new Intent(WidgetEcoInfoService.CHANGE_DEST).putExtra(WidgetEcoInfoService.KEY_DEST, WidgetEcoInfoService.DEST_EU));
		assertEquals(WidgetEcoInfoService.DEST_EU, SystemStandIn.service().getDestination());
		Bitmap colourUse = widgetImage(R.id.w_title_eco_color_4C);
		assertFalse(colourUse.sameAs(fullColour));

		broadcast(new Intent(WidgetEcoInfoService.TITLE_COLOR_4C).putExtra(WidgetEcoInfoService.KEY_TITLE_COLOR_4C_NAME, "Colour!"));
		assertFalse(widgetImage(R.id.w_title_eco_color_4C).sameAs(colourUse));
	}
}
