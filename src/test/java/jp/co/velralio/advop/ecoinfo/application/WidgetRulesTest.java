/*
 * These tests run on the DeviceTest base and cover the widget service's reactions to device
 * events. Each test boots the device and then drives login broadcasts, power and panel notices or
 * changed count data. It then lets the system settle or fires the alarm. Last, it compares the
 * service's auth state, the fetches() counter or the widget's images with what is expected.
 */
package jp.co.velralio.advop.ecoinfo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import jp.co.velralio.advop.device.AuthServiceStandIn;
import jp.co.velralio.advop.device.MonitorServiceStandIn;
import jp.co.velralio.advop.device.SystemStandIn;
import jp.co.velralio.advop.ecoinfo.R;

/** The rules under the widget: login changes, power and panel edges, icon thresholds. */
public class WidgetRulesTest extends DeviceTest {

	@Test
	public void loginChangesAreToldFromRepeatedStates() throws Exception {
		bootDevice();
		auth.login(AuthServiceStandIn.KIND_ADMIN, null);
		SystemStandIn.settle();
		// an administrator is no user: the machine's counts
		assertEquals(WidgetEcoInfoService.AUTH_NO_USER, SystemStandIn.service().getAuthInfo());
		assertTrue(widgetShows(R.id.w_icon_paper_reduction_4C, R.drawable.sys_icon_widgetecotree_03));

		auth.login(AuthServiceStandIn.KIND_USER, "user01");
		SystemStandIn.settle();
		assertEquals(WidgetEcoInfoService.AUTH_USER, SystemStandIn.service().getAuthInfo());
		// The count taken here is the baseline: logging the same user in a second time must leave
		// it unchanged.
		int before = fetches();
		auth.login(AuthServiceStandIn.KIND_USER, "user01");
		SystemStandIn.settle();
		assertEquals(before, fetches());

		// A logout is a real change: the user id is cleared and exactly one more fetch follows, so
		// before + 1.
		auth.logout();
		SystemStandIn.settle();
		assertNull(SystemStandIn.service().getUserID());
		assertEquals(before + 1, fetches());
	}

	@Test
	public void powerAndPanelEdges() throws Exception {
		bootDevice();
		// Each later assertion in this test counts fetches against this baseline.
		int before = fetches();
		MonitorServiceStandIn.powerMode(app, PowerModeReceiver.POWER_MODE_NIGHT); // still awake
		MonitorServiceStandIn.panelState(app, PanelStateReceiver.PANEL_STATE_OFF); // no sleep
		// Night mode with the panel off still fetches on the alarm, so the count rises by one.
		fireAlarm();
		assertEquals(before + 1, fetches());

		// After STR the alarm brings no fetch, so the count stays at before + 1.
		MonitorServiceStandIn.powerMode(app, PowerModeReceiver.POWER_MODE_STR); // sleeps
		fireAlarm();
		assertEquals(before + 1, fetches());
		// a failed result changes nothing
		broadcast(new Intent(PowerModeReceiver.POWER_MODE_RESULT).putExtra("POWER_MODE", PowerModeReceiver.POWER_MODE_STBY).putExtra("RESULT", false));
		// The failed STBY result leaves the STR state in place, so there is still no fetch.
		fireAlarm();
		assertEquals(before + 1, fetches());
	}

	@Test
	public void iconsFollowTheRateInFifths() throws Exception {
		bootDevice();
		// Each row pairs a rate with the tree icon expected for it. The rows 19/20 and 79/80 sit
		// on the edges of the fifths: 19 gives icon 01, 20 gives 02, 79 gives 04 and 80 gives 05.
		int[][] cases = {
			{0, R.drawable.sys_icon_widgetecotree_01}, {19, R.drawable.sys_icon_widgetecotree_01},
			{20, R.drawable.sys_icon_widgetecotree_02}, {79, R.drawable.sys_icon_widgetecotree_04},
			{80, R.drawable.sys_icon_widgetecotree_05}, {100, R.drawable.sys_icon_widgetecotree_05}};
		for (int[] c : cases) {
			setData("counts.json", c[0], "machine", "ecoCount", "paperReduceRate");
			setData("counts.json", c[0], "machine", "ecoCount", "colorRate");
			fireAlarm();
			assertTrue("rate " + c[0], widgetShows(R.id.w_icon_paper_reduction_4C, c[1]));
			// The colour icon is found by moving the tree icon's id into the colour series, so
			// tree_04 maps to colour_04. This relies on both series' ids having the same order and
			// spacing.
			assertTrue("rate " + c[0], widgetShows(R.id.w_icon_eco_color_4C,
					c[1] - R.drawable.sys_icon_widgetecotree_01 + R.drawable.sys_icon_wizecocolourutilization_01));
		}
		// A negative rate must hide the paper icon, and the check expects INVISIBLE, not GONE.
		setData("counts.json", -1, "machine", "ecoCount", "paperReduceRate");
		fireAlarm();
		assertEquals(View.INVISIBLE, widget(R.id.w_icon_paper_reduction_4C).getVisibility());
	}
}
