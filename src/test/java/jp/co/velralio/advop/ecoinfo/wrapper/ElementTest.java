/*
 * The tests decode JSON with GenericJsonDecoder and wrap the result in resource objects. They
 * check that absent keys, absent objects, a null map and malformed text give defaults or empties
 * rather than exceptions.
 */
package jp.co.velralio.advop.ecoinfo.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.ecoinfo.resource.EcoCount;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessage;
import jp.co.velralio.advop.ecoinfo.wrapper.common.GenericJsonDecoder;

/** Rules under the REST client: missing keys and bad JSON. */
@RunWith(RobolectricTestRunner.class)
public class ElementTest {

	@Test
	public void missingKeysAndMissingObjectsDoNotThrow() {
		Map<String, Object> map = GenericJsonDecoder.decodeToMap("{\"ecoCount\":{\"totalPage\":7,\"countStart\":3}}");
		EcoCount count = new EcoCount(map);
		// totalPage is present as 7. The absent colorRate reads 0 and the absent countStart reads
		// null. The wholly absent ecoHist still yields an object whose page total is 0.
		assertEquals(7, count.getEcoCount().getTotalPage());
		assertEquals(0, count.getEcoCount().getColorRate());
		assertNull(count.getEcoCount().getCountStart());
		assertEquals(0, count.getEcoHist().getTotalPage());

		// A null map still gives a message whose type is null and whose text at index 1 is null.
		EcoMessage message = new EcoMessage(null);
		assertNull(message.getEcoMessageType());
		assertNull(message.getEcoMessageText().getText(1));
	}

	@Test
	public void badJsonDecodesToAnEmptyMap() {
		// Malformed input for either an object or a list decodes to an empty collection.
		assertTrue(GenericJsonDecoder.decodeToMap("{not json").isEmpty());
		assertTrue(GenericJsonDecoder.decodeToList("[1,").isEmpty());
	}
}
