/*
 * Drives a photo gallery module against files written to the TestBackend rule: an XML feed of two
 * photos filed in two classifications, a small JPEG both photos point at, and the module config.
 * Each test first calls start, which writes these files, adds a home button and opens the gallery
 * in mActivity. The tests then cover the photo list and detail, navigation by classification
 * folders, and picking an image and posting it with a caption to the uploadURL.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.TestBackend;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A photo gallery fed by the backend stand-in, which takes the uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PhotoGalleryTest {

	@Rule
	public TestBackend mBackend = new TestBackend();
	/**
	 * Set by start, and null until a test has called it.
	 */
	private SmartModuleActivity mActivity;

	/**
	 * moreConfig is spliced in right after the config's opening brace, so it must be empty or end
	 * in a comma, as in the folders test.
	 */
	private void start(String moreConfig) throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// A blank 40 by 30 RGB image is written as a JPEG into the backend folder. Both photos'
		// URLs and the file handed back by the gallery pick refer to this one file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(mBackend.getFolder(), "p1.jpg"));
		String label = "{'base':{'datatype':'TextLabel','col_name':'%s'},'theme':{'positionX':0.05,'positionY':0.1,'width':0.9,'height':0.3,'colorText':'#000000'}}";
		String image = "{'base':{'datatype':'Image','col_name':'photo'},'theme':{'positionX':0,'positionY':0,'width':1,'height':0.5}}";
		// Unlike the config, this XML keeps its single-quoted attributes, which XML accepts. p1
		// (Sunset) is filed under c1 Beach and p2 (Summit) under c2 Mountains, both below root;
		// the folders test relies on this.
		mBackend.write("photos.xml", "<?xml version='1.0'?><photos rootNodeId='root'><classifications><classification id='c1' parentId='root'>Beach</classification>"
				+ "<classification id='c2' parentId='root'>Mountains</classification></classifications>"
				+ "<classificationToItems><cti classificationId='c1' itemId='p1'/><cti classificationId='c2' itemId='p2'/></classificationToItems>"
				+ "<photo><guid>p1</guid><caption>Sunset</caption><photo>" + mBackend.getUrl() + "p1.jpg</photo></photo>"
				+ "<photo><guid>p2</guid><caption>Summit</caption><photo>" + mBackend.getUrl() + "p1.jpg</photo></photo></photos>");
		// The quote replacement runs over the whole string, moreConfig included. The foldersView
		// label shows a name column, and the photo detail view shows the photo column as an image.
		mBackend.write("config_9501.json", ("{" + moreConfig + "'sourceURL':'" + mBackend.getUrl() + "photos.xml','uploadURL':'" + mBackend.getUrl() + "photos/upload','sharableFields':{},"
				+ "'content_item_meta':{'contentItemXPath':'/photos/photo','guid':'/photos/photo/guid'},"
				+ "'fields':[{'col_name':'caption','code':'/photos/photo/caption','datatype':'text'},{'col_name':'photo','code':'/photos/photo/photo','datatype':'image'}],"
				+ "'views':{'photoGalleryListView':{'theme':{'rowHeight':40},'children':[" + String.format(label, "caption") + "]},"
				+ "'foldersView':{'theme':{'rowHeight':40},'children':[" + String.format(label, "name") + "]},'photoGalleryDetailView':{'theme':{'height':1},'children':[" + image + "]},"
				+ "'detailView':{'theme':{'height':1},'children':[" + String.format(label, "caption") + "]}}}").replace('\'', '"'));
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "photos").put("mboId", "9501")
				.put("dataType", "PhotoGalleryListModule").put("displayName", "Photos").put("configUrl", mBackend.getUrl() + "config_9501.json"), "Photos");
		AppTestSupport.configure(config);
		mActivity = AppTestSupport.start();
		AppTestSupport.clickText(mActivity, "Photos");
	}

	@Test
	public void photosAreListedAndOneOpens() throws Exception {
		start("");
		assertTrue(AppTestSupport.texts(mActivity).toString(), AppTestSupport.texts(mActivity).contains("Sunset"));

		AppTestSupport.clickText(mActivity, "Sunset");

		// The detail fragment is found by its tag, and the current module is printed only if that
		// lookup fails.
		assertTrue(String.valueOf(AppTestSupport.currentModule(mActivity)), mActivity.getSupportFragmentManager().findFragmentByTag(PhotoGalleryModule.PGDetailFragmentTag) != null);
		assertTrue(mActivity.findViewById(R.id.image).hasOnClickListeners()); // its photo came from the server
	}

	@Test
	public void foldersLeadToThePhotosFiledInThem() throws Exception {
		// Turns on folder navigation from the root id used in photos.xml, so the first screen
		// lists the classifications rather than the photos.
		start("'useFoldersAsNav':true,'rootNodeId':'root',");
		assertTrue(AppTestSupport.texts(mActivity).toString(), AppTestSupport.texts(mActivity).contains("Mountains"));

		AppTestSupport.clickText(mActivity, "Mountains");

		// Only p2 is filed under c2, so the Mountains folder holds Summit and not Sunset.
		assertTrue(AppTestSupport.texts(mActivity).toString(), AppTestSupport.texts(mActivity).contains("Summit"));
		assertFalse(AppTestSupport.texts(mActivity).toString(), AppTestSupport.texts(mActivity).contains("Sunset"));
	}

	@Test
	public void importedPhotoIsUploadedWithItsComment() throws Exception {
		start("");
		AppTestSupport.clickMenuItem(mActivity, R.id.options_menu_item_pg_camera);
		assertTrue(AppTestSupport.texts(mActivity).toString(), AppTestSupport.texts(mActivity).containsAll(java.util.Arrays.asList("Gallery", "Capture")));
		AppTestSupport.tap(mActivity, mActivity.findViewById(R.id.smart_camera_button_gallery));
		// The gallery button started an activity for result, and its intent is needed to hand back
		// a result matched to that request.
		Intent pick = Shadows.shadowOf(mActivity).getNextStartedActivityForResult().intent;
		// Answers the pick with RESULT_OK and the local JPEG's file URI as the chosen image.
		Shadows.shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(mBackend.getFolder(), "p1.jpg"))));
		AppTestSupport.idle();

		((EditText) mActivity.findViewById(R.id.pg_caption_comments)).setText("Evening at the lake");
		AppTestSupport.tap(mActivity, mActivity.findViewById(R.id.pg_caption_submit));

		// The first body posted to the backend must carry the typed caption.
		assertTrue(mBackend.firstPost(), mBackend.firstPost().contains("Evening at the lake"));
	}
}
