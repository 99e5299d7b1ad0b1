/*
 * Checks that the instructional module named in the app configuration shows by itself at the first
 * start. The test pages through it with Next and Done and then expects it not to show on a later
 * start. The module is put in the modules list without a button and is linked only through
 * instructionalModuleID.
 */
package com.lormeno.mobileapp.modules.instructions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class InstructionalTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	/**
	 * Builds one page: a text label at y 0.1 and a button at y 0.5. The button's text is "Done"
	 * when its datatype is btn_instr_done and "Next" otherwise. The single quotes are swapped by
	 * the caller.
	 */
	private static String page(String text, String button) {
		String view = "{'base':{'datatype':'%s','displayText':'%s'},'theme':{'positionX':0.1,'positionY':%s,'width':0.8,'height':0.1,'buttonType':'text','colorText':'#000000'}}";
		return "{'theme':{'colorBg':'#FFFFFF','height':1},'children':[" + String.format(view, "TextLabel", text, "0.1")
				+ "," + String.format(view, button, button.equals("btn_instr_done") ? "Done" : "Next", "0.5") + "]}";
	}

	@Test
	public void instructionsShowOnceAndAreSwipedThrough() throws Exception {
		// The pages in appInstructionsView are shown in array order, so the Next page must come
		// first.
		mBackend.write("config_8001.json", ("{'rowID':8001,'hasPageControls':true,'sharableFields':{},"
				+ "'views':{'appInstructionsView':[" + page("Welcome aboard", "btn_instr_next") + ","
				+ page("Tap a button to start", "btn_instr_done") + "]}}").replace('\'', '"'));
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONArray("modules").put(new JSONObject().put("id", "tour").put("mboId", "8001")
				.put("dataType", "InstructionalModule").put("displayName", "Tour").put("configUrl", mBackend.getUrl() + "config_8001.json"));
		// The link uses the module's id "tour", not its mboId.
		config.getJSONObject("application").getJSONObject("configuration").put("instructionalModuleID", "tour");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Welcome aboard"));
		AppTestSupport.clickText(activity, "Next");
		assertTrue(AppTestSupport.texts(activity).contains("Tap a button to start"));
		AppTestSupport.clickText(activity, "Done");
		assertFalse(AppTestSupport.texts(activity).contains("Tap a button to start"));

		// A second start within the same test must skip the tour, so finishing it is remembered
		// across starts.
		SmartModuleActivity again = AppTestSupport.start();
		assertFalse(AppTestSupport.texts(again).contains("Welcome aboard"));
	}
}
