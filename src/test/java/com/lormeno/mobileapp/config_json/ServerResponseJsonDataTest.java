/*
 * Parses three server answers with ServerResponseJsonData. A Success status with a GUID gives
 * success and that GUID, a Failure status gives no success, and text that is not JSON gives no
 * success and a null GUID without throwing.
 */
package com.lormeno.mobileapp.config_json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseJsonDataTest {

	@Test
	public void readsTheServersAnswer() {
		ServerResponseJsonData ok = new ServerResponseJsonData(
				"{\"MESSAGE\":\"1::g::0.0::0.0!\",\"GUID\":\"abc-123\",\"STATUS\":\"Success\"}");
		assertTrue(ok.isStatusSuccess());
		assertEquals("abc-123", ok.mGuid);

		assertFalse(new ServerResponseJsonData("{\"STATUS\":\"Failure\"}").isStatusSuccess());
	}

	@Test
	public void malformedAnswerIsNotSuccess() {
		// The constructor must not throw on malformed input, or this test would end in an error
		// instead of checking the result.
		ServerResponseJsonData bad = new ServerResponseJsonData("not json");
		assertFalse(bad.isStatusSuccess());
		assertNull(bad.mGuid);
	}
}
