package com.lormeno.mobileapp.components.httpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that map a page's REST data: JSON paths into the answer, URL arguments from the data. */
@RunWith(RobolectricTestRunner.class)
public class DataMappingRulesTest {

	@Test
	public void jsonPathReadsNestedValuesAndNothingForABadPath() throws Exception {
		// Values are read by path from the object given once at construction.
		JsonPath path = new JsonPath(new JSONObject("{\"shop\":{\"name\":\"Corner\",\"items\":[{\"n\":1}]}}"));

		assertEquals("Corner", path.readStringValue("$.shop.name"));
		assertEquals(1, path.readJsonArrayValue("$.shop.items").length());
		assertNull(path.readStringValue("shop.name")); // not a path: no "$." start
	}

	@Test
	public void requestUrlTakesItsArgumentsFromTheData() {
		ContentValues values = new ContentValues();
		values.put("id", "42");
		values.put("q", "red apples");

		// Values go in as they are, with no URL encoding: the space in "red apples" stays a space.
		assertEquals("http://127.0.0.1/items/42?q=red apples",
				RESTHttpUtils.generateRequestURL("http://127.0.0.1/items/{id}?q={q}", values));
		// an argument the data lacks is left empty
		assertEquals("http://127.0.0.1/items/?q=red apples",
				RESTHttpUtils.generateRequestURL("http://127.0.0.1/items/{missing}?q={q}", values));
	}
}
