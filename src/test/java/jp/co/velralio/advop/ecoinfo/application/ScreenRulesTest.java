/*
 * Checks the rules behind the screen's drawing at their edges: date formatting per destination,
 * the thresholds that pick grass, trees, flower, colour graph and leaves, and the fallbacks for
 * message lines with an unknown id or charset. Date formatting is reached through a debug
 * broadcast whose result is read back from the log, so formatted depends on that log line's exact
 * prefix.
 */
package jp.co.velralio.advop.ecoinfo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import jp.co.velralio.advop.ecoinfo.R;

/** The rules under the screen: dates, thresholds at their edges, message charsets. */
public class ScreenRulesTest extends DeviceTest {

	/**
	 * Sends the debug broadcast and returns the text after the "date:<input> -> " prefix, or null
	 * when no such line was logged; the log is cleared first so an earlier result cannot match.
	 */
	private String formatted(String date) throws Exception {
		ShadowLog.clear();
		broadcast(new Intent("jp.co.velralio.advop.ecoinfo.DEBUG_FORMAT_DATE").putExtra("date", date));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// A null input is searched for as "date:null -> ", which is how the null case among
			// the bad dates is matched.
			if (item.msg.startsWith("date:" + date + " -> ")) {
				return item.msg.substring(("date:" + date + " -> ").length());
			}
		}
		return null;
	}

	@Test
	public void datesFollowTheDestinationAndBadOnesGiveDashes() throws Exception {
		setData("machine.json", WidgetEcoInfoService.DEST_NA, "machine_destination");
		bootDevice();
		EcoInfoActivity screen = openScreen();
		// The NA destination puts the month first, and single-digit month and day get leading
		// zeros.
		assertEquals("12/01/2026\uff5e12/31/2026", text(screen.eco_info_view_now, R.id.value_count_span));
		assertEquals("04/01/2016", formatted("2016-4-1"));
		// Each malformed input, from an empty or non-digit month to month 13, year 0 or day 32,
		// must give the dash form rather than an exception; the input doubles as the assertion
		// message.
		for (String bad : new String[] {null, "2016-04-", "2016-x-01", "2016-13-01", "0-1-1", "2016-2-32"}) {
			assertEquals(bad, "--/--/----", formatted(bad));
		}
		// Changing destination at runtime puts the day first for the same input.
		broadcast(new Intent(WidgetEcoInfoService.CHANGE_DEST).putExtra(WidgetEcoInfoService.KEY_DEST, WidgetEcoInfoService.DEST_EU));
		assertEquals("01/04/2016", formatted("2016-4-1"));
	}

	/** Last month's page draws without animation: grass, trees, flower, graph and leaves by value. */
	@Test
	public void thresholdsAtTheirEdges() throws Exception {
		bootDevice();
		// Each row sets a rate and the expected pictures: below 20 gives the garden, one lit tree
		// and the first graph, 20 and 40 step up, 100 reaches five trees and the fifth graph, and
		// -1 lights no tree at all.
		int[][] cases = {
			// rate, grass, lit trees, flower, colour graph
			{-1, R.drawable.sys_icon_ecogarden, 0, R.drawable.sys_icon_ecoflower_02, R.drawable.sys_icon_ecocolourutilization_01_0012},
			{19, R.drawable.sys_icon_ecogarden, 1, R.drawable.sys_icon_ecoflower_02, R.drawable.sys_icon_ecocolourutilization_01_0012},
			{20, R.drawable.sys_icon_ecograss_02, 2, R.drawable.sys_icon_ecoflower_01, R.drawable.sys_icon_ecocolourutilization_02_0012},
			{40, R.drawable.sys_icon_ecograss_03, 3, R.drawable.sys_icon_ecotriangle, R.drawable.sys_icon_ecocolourutilization_03_0012},
			{100, R.drawable.sys_icon_ecograss_05, 5, R.drawable.sys_icon_ecotriangle, R.drawable.sys_icon_ecocolourutilization_05_0012}};
		int[] trees = {R.id.item_ecotree01_pre, R.id.item_ecotree02_pre, R.id.item_ecotree03_pre, R.id.item_ecotree04_pre, R.id.item_ecotree05_pre};
		int[] leaves = {R.id.item_duplex_use01_pre, R.id.item_duplex_use02_pre, R.id.item_duplex_use03_pre, R.id.item_duplex_use04_pre, R.id.item_duplex_use05_pre};
		for (int[] c : cases) {
			// All three last-month rates take the row's value, so one number drives grass, trees,
			// flower, graph and leaves together.
			for (String key : new String[] {"paperReduceRateLatest", "colorRateLatest", "duplexRateLatest"}) {
				setData("counts.json", c[0], "machine", "ecoHist", key);
			}
			// A new screen per row, since the edited data is read when the screen opens.
			EcoInfoActivity screen = openScreen();
			View pre = screen.eco_info_view_pre;
			String rate = "rate " + c[0];
			assertTrue(rate, background(pre, R.id.field_ecoglass_pre, c[1]));
			for (int i = 0; i < 5; i++) {
				// Tree i counts as lit when it does not show the triangle; the first c[2] trees
				// and duplex leaves must be lit and the rest dark, e.g. rate 40 lights indexes 0
				// to 2 and leaves 3 and 4 dark.
				assertEquals(rate + " tree " + i, i < c[2], !background(pre, trees[i], R.drawable.sys_icon_ecotriangle));
				assertEquals(rate + " leaf " + i, i < c[2], background(screen.eco_paper_reduction_detail_pre, leaves[i], R.drawable.sys_icon_ecoleaf_on));
			}
			assertTrue(rate, background(pre, R.id.field_ecoflower_pre, c[3]));
			assertTrue(rate, background(pre, R.id.item_eco_colorgraph_pre, c[4]));
		}
	}

	@Test
	public void messageTextsWithAnUnknownCharsetOrIdGiveTheFallbacks() throws Exception {
		// Message-id form with line two's id changed to 104, while line three's id 103 keeps its
		// entry but with code_id set to 99.
		setData("message.json", "message_id", "ecoMessageType");
		setData("message.json", 104, "ecoMessageId", "id2");
		setData("strings.json", 99, "103", "code_id");
		bootDevice();
		EcoInfoActivity screen = openScreen();
		// Line two's unknown id yields an empty line, and line three's unknown charset a fixed
		// fallback text.
		assertEquals("", text(screen.eco_info_view, R.id.value_admin_message02));
		assertEquals("\u5bfe\u5fdc\u6587\u5b57\u30b3\u30fc\u30c9\u7121\u3057", text(screen.eco_info_view, R.id.value_admin_message03));
	}
}
