/*
 * Exercises a registration module that has not been filled in yet. setUp writes a two-field form
 * config, adds a Sign up home button, opens the module and taps its Edit menu item. Each test then
 * fills the form through fill and submits it. The tests check a successful post, a refusal made on
 * the device before anything is sent, and a failure message returned by the backend.
 */
package com.lormeno.mobileapp.modules.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RegistrationTest {

	@Rule
	public TestBackend mBackend = new TestBackend();
	private SmartModuleActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// String.format fills in column name, isRequired, placeholder and positionY. With the
		// values used here, name is required on the form and email is not.
		String field = "{\"base\":{\"datatype\":\"TextBox\",\"col_name\":\"%s\",\"isRequired\":%s,\"placeholderText\":\"%s\"},"
				+ "\"theme\":{\"positionX\":0.05,\"positionY\":%s,\"width\":0.9,\"height\":0.08}}";
		mBackend.write("config_3001.json", "{\"uploadURL\":\"" + mBackend.getUrl() + "register\","
				+ "\"sharableFields\":{},\"fields\":[{\"col_name\":\"name\",\"datatype\":\"TextBox\"},{\"col_name\":\"email\",\"datatype\":\"TextBox\"}],\"views\":{\"inputView\":{\"theme\":{\"colorBg\":\"#FFFFFF\",\"height\":1},\"children\":["
				+ String.format(field, "name", "true", "Name", "0.05") + ","
				+ String.format(field, "email", "false", "Email", "0.15") + "]}}}");
		// Lists both name and email for the register upload URL. An empty email therefore gets
		// past the form's own check but is turned down by the backend.
		mBackend.write("register.required", "name\nemail\n");

		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "reg").put("mboId", "3001")
				.put("dataType", "Registration").put("displayName", "Register")
				.put("configUrl", mBackend.getUrl() + "config_3001.json"), "Sign up");
		AppTestSupport.configure(config);
		mActivity = AppTestSupport.start();
		AppTestSupport.clickText(mActivity, "Sign up");
		// not registered yet: the (empty) registration shows, and its Edit menu item opens the form
		AppTestSupport.clickMenuItem(mActivity, R.id.options_menu_item_reg_edit);
	}

	/**
	 * Assumes the first EditText is name and the second is email, matching the order and positions
	 * of the inputView children.
	 */
	private void fill(String name, String email) {
		List<EditText> fields = AppTestSupport.views(mActivity, EditText.class);
		fields.get(0).setText(name);
		fields.get(1).setText(email);
		// Submitting goes through the options menu, not through a button inside the form.
		AppTestSupport.clickMenuItem(mActivity, R.id.options_menu_item_reg_submit);
	}

	@Test
	public void registrationIsPostedAndKept() throws Exception {
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof RegistrationModule);

		fill("Ann", "ann@example.com");

		assertEquals("Registration Complete", ShadowToast.getTextOfLatestToast());
		String kept = mBackend.firstPost();
		assertTrue(kept, kept.contains("\"name\":\"Ann\""));
	}

	@Test
	public void emptyRequiredFieldIsRefusedBeforeSending() throws Exception {
		fill("", "ann@example.com");

		assertEquals(mActivity.getString(R.string.Please_fill_all_fields), ShadowToast.getTextOfLatestToast());
		// No posts folder in the backend folder means nothing was sent at all.
		assertTrue(!new File(mBackend.getFolder(), "posts").exists());
	}

	@Test
	public void serversFailureAnswerIsShown() throws Exception {
		fill("Ann", "");

		// This message comes from the backend's answer, since the form itself treats email as
		// optional.
		assertEquals("Missing field: email", ShadowToast.getTextOfLatestToast());
	}
}
