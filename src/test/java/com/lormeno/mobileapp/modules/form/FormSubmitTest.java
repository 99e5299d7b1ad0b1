package com.lormeno.mobileapp.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormSubmitTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private BackendServer mBackend;

	@After
	public void tearDown() {
		mBackend.stop();
	}

	@Test
	public void filledFormIsSentAndTheSuccessMessageShown() throws Exception {
		mBackend = new BackendServer(0, mFolder.getRoot());
		Files.write(new File(mFolder.getRoot(), "config_6001.json").toPath(), ("{\"uploadURL\":\"" + mBackend.getUrl()
				+ "contact\",\"sharableFields\":{},\"views\":{\"inputView\":{\"theme\":{\"colorBg\":\"#FFFFFF\"},\"children\":["
				+ "{\"base\":{\"datatype\":\"TextArea\",\"col_name\":\"message\",\"isRequired\":true},"
				+ "\"theme\":{\"positionX\":0.05,\"positionY\":0.05,\"width\":0.9,\"height\":0.2}}]}}}").getBytes(StandardCharsets.UTF_8));
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "contact").put("mboId", "6001")
				.put("dataType", "EmailSubmitForm").put("displayName", "Contact").put("successMessage", "Thanks!")
				.put("failureMessage", "Not sent").put("configUrl", mBackend.getUrl() + "config_6001.json"), "Contact us");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Contact us");
		assertTrue(AppTestSupport.currentModule(activity) instanceof FormSubmitModule);

		AppTestSupport.views(activity, EditText.class).get(0).setText("Hello");
		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_reg_submit);

		assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
		String kept = new String(Files.readAllBytes(new File(mFolder.getRoot(), "posts").listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(kept, kept.contains("\"message\":\"Hello\""));
	}
}
