/*
 * Pins the FormatUtil behaviour the screens depend on. JSON getters walk nested objects and arrays
 * and fall back to a given default, or to null for unparsable text. The number helpers format
 * amounts, phone numbers, account numbers and months.
 */
package com.evsatia.mekong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON and number helpers that every screen reads server answers and amounts through. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

	@Test
	public void jsonHelpersFallBackOnMissingKeysAndBadText() throws Exception {
		JSONObject answer = new JSONObject("{\"result\":{\"code\":\"000\"},\"data\":{\"items\":[{\"id\":7}]}}");
		assertEquals("000", FormatUtil.getJsString(FormatUtil.getJsObject(answer, "result"), "code", "x"));
		assertEquals("x", FormatUtil.getJsString(answer, "missing", "x"));
		assertEquals(7, FormatUtil.getJsObject(FormatUtil.getJsArray(FormatUtil.getJsObject(answer, "data"), "items"), 0).getInt("id"));
		// Text that is not JSON is expected to give null rather than throw.
		assertNull(FormatUtil.getJsObject("not json"));
	}

	@Test
	public void amountsAndNumbersAreFormattedForScreens() {
		assertEquals("1,234,567", FormatUtil.makeComma("1234567"));
		// Input that is already grouped must not gain a second set of commas.
		assertEquals("1,234,567", FormatUtil.makeComma("1,234,567"));
		assertEquals("", FormatUtil.makeComma(""));
		// Symbols and spaces go, and the 82 prefix becomes a leading 0.
		assertEquals("01012345678", FormatUtil.removeSimbolToNumber("+82 10-1234-5678"));
		// Thirteen digits are grouped 3-4-4-2.
		assertEquals("123-4567-8901-23", FormatUtil.convertAccountNumber("1234567890123"));
		// December rolls over into January of the next year.
		assertEquals("2025-01", FormatUtil.getAfterOneMonth("2024-12"));
		assertEquals("", FormatUtil.getAfterOneMonth("December"));
	}
}
