/*
 * Calls the REST client directly, with no widget or screen, against the REST service started
 * before each test with no busy answers. The tests pin how answers become results: decoded counts
 * and messages on success, null with the error logged for an unknown user, and up to 30 requests
 * two seconds apart on busy answers. Robolectric's fake clock moves only on those waits, so they
 * can be measured exactly.
 */
package jp.co.velralio.advop.ecoinfo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.co.velralio.advop.device.RestServiceStandIn;
import jp.co.velralio.advop.ecoinfo.resource.EcoCount;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessage;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessageId;

/** The REST client against the device's REST service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EcoInfoSSDKClientTest {

	private final EcoInfoSSDKClient client = new EcoInfoSSDKClient("1");

	@Before
	public void setUp() throws Exception {
		RestServiceStandIn.start();
		RestServiceStandIn.answerBusy(0);
	}

	@Test
	public void machineAndUserCountsComeBackWithTheDataValues() {
		// null asks for the machine's counts, a user id for that user's; ecoCount holds this month
		// and ecoHist the last.
		EcoCount machine = client.getEcoCount(null);
		assertEquals(12345, machine.getEcoCount().getTotalPage());
		assertEquals(45, machine.getEcoCount().getPaperReduceRate());
		assertEquals("2026-12-01", machine.getEcoCount().getCountStart());
		assertEquals(62, machine.getEcoHist().getPaperReduceRate());
		assertEquals("2026-11-30", machine.getEcoHist().getCountEnd());

		EcoCount user = client.getEcoCount("user01");
		assertEquals(85, user.getEcoCount().getPaperReduceRate());
		assertEquals(400, user.getEcoHist().getTotalPage());
	}

	@Test
	public void messageComesBackInBothForms() {
		EcoMessage message = client.getEcoMessage();
		assertEquals(EcoMessage.MESSAGE_TYPE_FREE_TEXT, message.getEcoMessageType());
		assertEquals("Print on both sides.", message.getEcoMessageText().getText(EcoMessageId.LINE_1));
		assertEquals(103, message.getEcoMessageId().getId(EcoMessageId.LINE_3));
	}

	@Test
	public void unknownUserGivesNullAndLogsTheErrorBody() {
		ShadowLog.clear();
		assertNull(client.getEcoCount("nobody"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The logged path shows the user id is placed in the request path.
			logged |= item.msg != null && item.msg.contains("E404 : Not found: /rws/counter/ecoCounter/nobody");
		}
		assertTrue(logged);
	}

	@Test
	public void busyIsRetriedUpToThirtyTimesTwoSecondsApart() {
		// Two busy answers mean two retries, each after 2000 ms, so exactly 4000 ms of clock pass.
		RestServiceStandIn.answerBusy(2);
		long start = SystemClock.uptimeMillis();
		assertEquals(45, client.getEcoCount(null).getEcoCount().getPaperReduceRate());
		assertEquals("2 s before each retry", 2 * 2000, SystemClock.uptimeMillis() - start);

		// More busy answers than tries: the client stops after 30 requests and returns null.
		RestServiceStandIn.answerBusy(100);
		int before = RestServiceStandIn.requestCount();
		assertNull(client.getEcoCount(null));
		assertEquals(30, RestServiceStandIn.requestCount() - before);
	}
}
