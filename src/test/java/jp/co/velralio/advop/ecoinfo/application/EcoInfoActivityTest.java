/*
 * Drives the eco info screen end to end: each test boots the device, opens the screen by tapping
 * the widget and reads texts and backgrounds out of the screen's view fields. Edits made with
 * setData before bootDevice reach the first fetch, and edits made after it are seen by the next
 * openScreen, which is how one test checks several message forms in turn. Page switches are
 * checked by which view is attached to eco_info_view, and detail panels by whether they have a
 * parent.
 */
package jp.co.velralio.advop.ecoinfo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import jp.co.velralio.advop.device.AuthServiceStandIn;
import jp.co.velralio.advop.device.RestServiceStandIn;
import jp.co.velralio.advop.device.SystemStandIn;
import jp.co.velralio.advop.ecoinfo.R;

/** The eco info screen, opened from the widget: its pages, details, message, closing and fallback. */
public class EcoInfoActivityTest extends DeviceTest {

	@Test
	public void tappingTheWidgetOpensTheScreen() throws Exception {
		bootDevice();
		EcoInfoActivity screen = openScreen();
		// The screen is started with the widget's click action.
		assertEquals(WidgetEcoInfoService.CLICKED_WIDGET, screen.getIntent().getAction());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void thisMonthShowsTheMachineFigures() throws Exception {
		bootDevice();
		EcoInfoActivity screen = openScreen();
		View now = screen.eco_info_view_now;
		// Machine figures come from the counts data's ecoCount, the same values the client test
		// reads, such as 45 for paper reduction.
		assertEquals("2026/12/01\uff5e2026/12/31", text(now, R.id.value_count_span));
		assertEquals("45%", text(now, R.id.value_show_paper_reduction));
		assertEquals("30%", text(now, R.id.value_eco_color));
		assertEquals("Full colour use", text(now, R.id.value_eco_color_title));
		// 45% paper reduction gives the third grass picture and three lit trees with the fourth
		// dark, and 30% colour use the second graph; the threshold test places the steps at 20 and
		// 40.
		assertTrue(background(now, R.id.field_ecoglass, R.drawable.sys_icon_ecograss_03));
		assertTrue(background(now, R.id.item_ecotree03, R.drawable.sys_icon_tree_a_0012));
		assertTrue(background(now, R.id.item_ecotree04, R.drawable.sys_icon_ecotriangle));
		assertTrue(background(now, R.id.field_ecoflower, R.drawable.sys_icon_ecoflower_01));
		assertTrue(background(now, R.id.item_eco_colorgraph, R.drawable.sys_icon_ecocolourutilization_02_0012));
	}

	@Test
	public void oneColourMachineHidesTheColourViews() throws Exception {
		// Set before boot so the first fetch already sees the one-colour model.
		setData("machine.json", WidgetEcoInfoService.COLOR_MODEL_MONO, "plotColorModel");
		bootDevice();
		EcoInfoActivity screen = openScreen();
		// The colour views must be INVISIBLE, which keeps their layout space; GONE would fail
		// these checks.
		for (int id : new int[] {R.id.field_ecoflower, R.id.item_eco_color, R.id.value_eco_color_title, R.id.value_eco_color}) {
			assertEquals(View.INVISIBLE, screen.eco_info_view_now.findViewById(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, screen.eco_info_view_pre.findViewById(R.id.item_eco_colorgraph_pre).getVisibility());
	}

	@Test
	public void administratorsMessageInBothForms() throws Exception {
		bootDevice();
		EcoInfoActivity screen = openScreen();
		// The default message data is in free-text form, as the client test confirms.
		assertEquals("Combine pages where you can.", text(screen.eco_info_view, R.id.value_admin_message02));

		// Switching ecoMessageType to "message_id" makes each line show the text looked up for its
		// own id.
		setData("message.json", "message_id", "ecoMessageType");
		screen = openScreen();
		assertEquals("\u4e21\u9762\u5370\u5237\u3092\u304a\u9858\u3044\u3057\u307e\u3059", text(screen.eco_info_view, R.id.value_admin_message01));
		assertEquals("\u00c9conomisez le papier", text(screen.eco_info_view, R.id.value_admin_message02));
		assertEquals("Danke!", text(screen.eco_info_view, R.id.value_admin_message03));

		// With all three ids set to 0, line one comes out empty while the counts still draw, so a
		// bad id does not stop the screen.
		for (String id : new String[] {"id1", "id2", "id3"}) {
			setData("message.json", 0, "ecoMessageId", id);
		}
		screen = openScreen();
		assertEquals("45%", text(screen.eco_info_view_now, R.id.value_show_paper_reduction));
		assertEquals("", text(screen.eco_info_view, R.id.value_admin_message01));
	}

	@Test
	public void paperReductionDetailsOpenAndClose() throws Exception {
		bootDevice();
		EcoInfoActivity screen = openScreen();
		View detail = screen.eco_paper_reduction_detail_now;
		// A detail panel is a child of its page only while open: its button adds it and its close
		// button removes it.
		screen.eco_info_view_now.findViewById(R.id.bt_show_paper_reduction).performClick();
		assertSame(screen.eco_info_view_now, detail.getParent());
		assertEquals("12345", text(detail, R.id.value_totalpage));
		assertEquals("40%", text(detail, R.id.value_duplex_use));
		// 40% duplex lights three leaves and 25% combine two, the same steps as the trees.
		assertTrue(background(detail, R.id.item_duplex_use03, R.drawable.sys_icon_ecoleaf_on));
		assertTrue(background(detail, R.id.item_duplex_use04, R.drawable.sys_icon_ecoleaf_off));
		assertEquals("25%", text(detail, R.id.value_combine_use));
		assertTrue(background(detail, R.id.item_combine_use02, R.drawable.sys_icon_ecoleaf_on));
		assertTrue(background(detail, R.id.item_combine_use03, R.drawable.sys_icon_ecoleaf_off));
		detail.findViewById(R.id.bt_close_paper_reduction_detail).performClick();
		assertNull(detail.getParent());

		// The last-month details open from the last-month page, so the page is switched first.
		screen.eco_info_view_now.findViewById(R.id.bt_show_predata).performClick();
		View detailPre = screen.eco_paper_reduction_detail_pre;
		screen.eco_info_view_pre.findViewById(R.id.bt_show_paper_reduction_pre).performClick();
		assertSame(screen.eco_info_view_pre, detailPre.getParent());
		// These come from ecoHist; 70% duplex lights the fourth leaf, while the combine rate there
		// stays below the second step.
		assertEquals("9876", text(detailPre, R.id.value_totalpage_pre));
		assertEquals("70%", text(detailPre, R.id.value_duplex_use_pre));
		assertTrue(background(detailPre, R.id.item_duplex_use04_pre, R.drawable.sys_icon_ecoleaf_on));
		assertTrue(background(detailPre, R.id.item_combine_use02_pre, R.drawable.sys_icon_ecoleaf_off));
		detailPre.findViewById(R.id.bt_close_paper_reduction_detail_pre).performClick();
		assertNull(detailPre.getParent());
	}

	@Test
	public void lastMonthsPageAndBack() throws Exception {
		bootDevice();
		EcoInfoActivity screen = openScreen();
		screen.eco_info_view_now.findViewById(R.id.bt_show_predata).performClick();
		// One second lets the page switch run its delayed work before the parents are checked;
		// going back is checked with no wait.
		passTime(1);
		View pre = screen.eco_info_view_pre;
		// Only one page is attached to eco_info_view at a time.
		assertSame(screen.eco_info_view, pre.getParent());
		assertNull(screen.eco_info_view_now.getParent());
		assertEquals("2026/11/01\uff5e2026/11/30", text(pre, R.id.value_count_span_pre));
		assertEquals("62%", text(pre, R.id.value_show_paper_reduction_pre));
		assertEquals("55%", text(pre, R.id.value_eco_color_pre));
		// 62% lights four trees and leaves the fifth dark.
		assertTrue(background(pre, R.id.item_ecotree04_pre, R.drawable.sys_icon_tree_b_0012));
		assertTrue(background(pre, R.id.item_ecotree05_pre, R.drawable.sys_icon_ecotriangle));

		pre.findViewById(R.id.bt_show_nowdata).performClick();
		assertSame(screen.eco_info_view, screen.eco_info_view_now.getParent());
		assertNull(pre.getParent());
	}

	@Test
	public void screenClosesOnCloseBroadcastAndPauseButNotOnBackOrMenu() throws Exception {
		bootDevice();
		EcoInfoActivity screen = openScreen();
		// Back and Menu are consumed (dispatchKeyEvent returns true) without finishing the screen;
		// the close button, the close broadcast and a pause each finish it.
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(screen.isFinishing());
		screen.eco_info_view.findViewById(R.id.bt_close).performClick();
		assertTrue(screen.isFinishing());

		// A fresh screen for each case, as the previous one is finishing.
		screen = openScreen();
		broadcast(new Intent(EcoInfoActivity.CLOSE_ECO_INFO_ACTIVITY));
		assertTrue(screen.isFinishing());

		openScreen();
		SystemStandIn.pauseActivity();
		assertTrue(SystemStandIn.activity().isFinishing());
	}

	@Test
	public void screenFallsBackOnTheWidgetsCountsOrCloses() throws Exception {
		bootDevice();
		// Edited after boot, so only the screen's own fetch could see 99.
		setData("counts.json", 99, "machine", "ecoCount", "paperReduceRate");
		// 30 busy answers use up all 30 tries of the screen's fetch, so the screen falls back to
		// the 45 the widget fetched at boot, not the edited 99.
		RestServiceStandIn.answerBusy(30);
		EcoInfoActivity screen = openScreen();
		assertEquals("45%", text(screen.eco_info_view_now, R.id.value_show_paper_reduction));

		auth.login(AuthServiceStandIn.KIND_ADMIN, null); // the widget's counts are dropped until its next fetch
		// With the widget's counts dropped and every request busy, the screen has no figures to
		// show and closes itself.
		RestServiceStandIn.answerBusy(1000);
		SystemStandIn.settle();
		// The widget's click action sent as a broadcast opens the screen here.
		broadcast(new Intent(WidgetEcoInfoService.CLICKED_WIDGET));
		assertTrue(SystemStandIn.activity().isFinishing());
	}
}
