/*
 * Checks the form-submit module end to end. sendTheForm writes a form config with one required
 * TextArea field named "message" and adds a "Contact us" button that opens the module. It then
 * types "Hello" into the field and submits through the options menu. The tests check the
 * configured success toast and the JSON the backend kept from the first POST.
 */
package com.lormeno.mobileapp.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormSubmitTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	/** Opens the contact form that is sent to the address, and sends "Hello" with it. */
	private void sendTheForm(String uploadUrl) throws Exception {
		// The upload address is placed into the JSON text unescaped, so it must not contain quotes
		// or backslashes.
		mBackend.write("config_6001.json", "{\"uploadURL\":\"" + uploadUrl
				+ "\",\"sharableFields\":{},\"views\":{\"inputView\":{\"theme\":{\"colorBg\":\"#FFFFFF\"},\"children\":["
				+ "{\"base\":{\"datatype\":\"TextArea\",\"col_name\":\"message\",\"isRequired\":true},"
				+ "\"theme\":{\"positionX\":0.05,\"positionY\":0.05,\"width\":0.9,\"height\":0.2}}]}}}");
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "contact").put("mboId", "6001")
				.put("dataType", "EmailSubmitForm").put("displayName", "Contact").put("successMessage", "Thanks!")
				.put("failureMessage", "Not sent").put("configUrl", mBackend.getUrl() + "config_6001.json"), "Contact us");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Contact us");
		assertTrue(AppTestSupport.currentModule(activity) instanceof FormSubmitModule);

		// The config declares only one field, so the first EditText found is taken to be the
		// TextArea for "message".
		AppTestSupport.views(activity, EditText.class).get(0).setText("Hello");
		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_reg_submit);
	}

	@Test
	public void filledFormIsSentAndTheSuccessMessageShown() throws Exception {
		sendTheForm(mBackend.getUrl() + "contact");

		assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
		// The kept body is passed as the assertion message so a failure prints what was actually
		// posted.
		String kept = mBackend.firstPost();
		assertTrue(kept, kept.contains("\"message\":\"Hello\""));
	}

	@Test
	public void anEscapedAmpersandInTheFormsAddressStaysInItsValue() throws Exception {
		// %26 is an encoded ampersand. If the query were decoded before being split at "&", "team"
		// would get "Sales " and a stray " Support" field would appear; the expected value "Sales
		// & Support" requires decoding after the split.
		sendTheForm(mBackend.getUrl() + "i?team=Sales%20%26%20Support"); // the backend keeps the query's fields of a post to /i

		String kept = mBackend.firstPost();
		assertTrue(kept, kept.contains("\"team\":\"Sales & Support\""));
	}
}
