/*
 * Drives the flexible content module end to end under Robolectric. Each test writes a shop feed
 * and a module config to the in-process test backend, adds the module behind a "Shops" home
 * button, starts the app and taps in. It then checks on-screen texts, uploads seen by the backend,
 * started intents, scheduled alarms or map markers. startFlex builds the config from mRootView,
 * mMoreViews, mRetrieveOptions and mHasRetrieve, so a test must change these before calling it.
 * The feed has a bakery (class c1, keyword bread) and a florist (class c2, keyword flowers), each
 * with an opens date and coordinates.
 */
package com.lormeno.mobileapp.modules.dcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FlexModuleTest {

	/**
	 * JUnit creates a new test class instance for each test, so each test gets its own backend.
	 * Files written through it are served under getUrl(), and its firstPost text is what the tests
	 * check for uploads.
	 */
	@Rule
	public TestBackend mBackend = new TestBackend();

	/**
	 * Swaps every single quote for a double quote so JSON and XML can be written inline without
	 * escaping. For example, {'a':1} is stored as {"a":1}. Text that needs a real apostrophe
	 * cannot go through this helper.
	 */
	private void write(String name, String text) throws Exception {
		mBackend.write(name, text.replace('\'', '"'));
	}

	/**
	 * Builds one view child in the config's JSON: a datatype and a column, with displayText set to
	 * the column, placed at x 0.05 and the given y, width 0.9 and height 0.3. For buttons such as
	 * btn_share the column doubles as the shown text "Share", which is what clickText finds. The
	 * single quotes are converted later by write.
	 */
	private static String label(String dataType, String column, double y) {
		return "{'base':{'datatype':'" + dataType + "','col_name':'" + column + "','displayText':'" + column + "'},'theme':{'positionX':0.05,'positionY':" + y
				+ ",'width':0.9,'height':0.3,'buttonType':'text','colorText':'#000000'}}";
	}

	/**
	 * Permissions are granted on the Robolectric application, so they must be granted before the
	 * code that checks them runs, which is why tests call this before startFlex.
	 */
	private static void grant(String... permissions) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	/** The next alarm the app has set goes off on that day. */
	private static void assertAlarmOn(Context context, Calendar day) {
		// The accepted window runs from the given day's midnight up to 86400000 ms (one day) later
		// in the default time zone. A missing alarm fails with the message "null".
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertTrue(String.valueOf(alarm), alarm != null && alarm.getTriggerAtMs() >= day.getTimeInMillis()
				&& alarm.getTriggerAtMs() < day.getTimeInMillis() + 86400000L);
	}

	/**
	 * startFlex reads these four fields when it builds the config. The defaults open on the list
	 * view, add no extra views, add no retrieve options and include the retrieve block.
	 */
	private String mRootView = "listView";
	private String mMoreViews = "";
	private String mRetrieveOptions = "";
	private boolean mHasRetrieve = true;

	private SmartModuleActivity startFlex(String dcmType) throws Exception {
		return startFlex(dcmType, true);
	}

	/**
	 * Passing false leaves shops.xml unwritten, so the retrieve URL points at a file the backend
	 * does not have. The item guids s1 and s2 are the ids the alert test checks, and the
	 * classificationToItems entries tie s1 to c1 and s2 to c2 for the folder and class menu tests.
	 */
	private SmartModuleActivity startFlex(String dcmType, boolean withContent) throws Exception {
		if (withContent) write("shops.xml", "<?xml version='1.0'?><items rootNodeId='root'>"
				+ "<classifications><classification id='root' numericCode='1'>Shops</classification><classification id='c1' parentId='root' numericCode='1.1' listPriority='1'>Bakeries</classification>"
				+ "<classification id='c2' parentId='root' numericCode='1.2' listPriority='2'>Florists</classification></classifications>"
				+ "<classificationToItems><cti classificationId='c1' itemId='s1'/><cti classificationId='c2' itemId='s2'/></classificationToItems>"
				+ "<keywords><keyword>bread</keyword><keyword>flowers</keyword></keywords>"
				+ "<item><guid>s1</guid><name>Bakery</name><tags>bread</tags><group>bread</group><about>Fresh bread</about><lat>40.0</lat><lng>-75.0</lng><opens>12/20/2099</opens></item>"
				+ "<item><guid>s2</guid><name>Florist</name><tags>flowers</tags><group>flowers</group><about>Roses</about><lat>41.0</lat><lng>-75.0</lng><opens>12/24/2099</opens></item></items>");
		// rootView chooses the first screen. mRetrieveOptions is spliced inside the retrieve
		// object, so it must start with a comma. mMoreViews sits between listView and foldersView,
		// so it must end with a comma. The customAlert block uses opens as the event date with a
		// first alert of -86400 s, one day before. sharableFields maps description to about, which
		// is how "Roses" reaches the share intent.
		write("config_9301.json", "{'rootView':'" + mRootView + "','rootNodeId':'root','LastContentUpdate':1765400000,"
				+ "'sharableFields':{'name':'name','description':'about','datestart':'opens'},'dcmOptions':{'dcmType':'" + dcmType + "','isList':1,'sendToServer':1,'overlays':{'o1':{'sortOrder':1,'pubDate':'20140131','expDate':'20991231','url':'" + mBackend.getUrl() + "frame.png'}},"
				+ (mHasRetrieve ? "'retrieve':{'url':'" + mBackend.getUrl() + "shops.xml'" + mRetrieveOptions + "}," : "") + "'create':{'type':'POST','url':'" + mBackend.getUrl() + "shops/create'},'update':{'url':'"
				+ mBackend.getUrl() + "shops/update'},'delete':{'url':'" + mBackend.getUrl() + "shops/delete'}},"
				+ "'customAlert':{'alertType':'manual','dateTimeField':'opens','eventNameField':'name','firstAlertDefaultInSecs':-86400},"
				+ "'content_item_meta':{'contentItemXPath':'/items/item','content_classification':'/items/classes','content_keywords':'/items/keywords/keyword','keyword':'/items/item/tags','classification':'/items/item/group','guid':'/items/item/guid'},"
				+ "'fields':[{'col_name':'name','code':'/items/item/name','datatype':'text'},{'col_name':'about','code':'/items/item/about','datatype':'text'},"
				+ "{'col_name':'Latitude','code':'/items/item/lat','datatype':'text'},{'col_name':'opens','code':'/items/item/opens','datatype':'text'},{'col_name':'Longitude','code':'/items/item/lng','datatype':'text'},{'col_name':'compositeImage','code':'/items/item/picture','datatype':'image'}],"
				+ "'views':{'listView':{'theme':{'rowHeight':40},'children':[" + label("TextLabel", "name", 0.1) + "]},"
				+ mMoreViews + "'foldersView':{'theme':{'rowHeight':40},'children':[" + label("TextLabel", "name", 0.1) + "]},"
				+ "'detailView':{'theme':{'height':1},'children':[" + label("TextLabel", "about", 0.1) + ","
				+ label("btn_share", "Share", 0.4) + "," + label("btn_add_to_calendar", "Add to calendar", 0.6) + ","
				+ label("btn_customalert", "Remind me", 0.8) + "]},"
				+ "'inputView':{'theme':{'height':1},'children':[{'base':{'datatype':'TextBox','col_name':'name','isRequired':true},"
				+ "'theme':{'positionX':0.05,'positionY':0.1,'width':0.9,'height':0.1}}," + label("btn_save", "Save", 0.5) + "]},"
				+ "'emptyListView':{'theme':{'height':1},'children':[" + label("TextLabel", "Nothing here yet", 0.1) + "]}}}");
		JSONObject config = AppTestSupport.shippedConfig();
		// The mboId 9301 is the id under which the alert tests look up alerts and alert
		// preferences.
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "shops").put("mboId", "9301")
				.put("dataType", "FlexModule").put("displayName", "Shops").put("configUrl", mBackend.getUrl() + "config_9301.json"), "Shops");
		AppTestSupport.configure(config);
		// Clicking "Shops" on the home screen opens the module, so every test begins inside it on
		// the view named by mRootView.
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Shops");
		return activity;
	}

	@Test
	public void contentIsSyncedListedAndAnItemOpens() throws Exception {
		SmartModuleActivity activity = startFlex("StandardList");

		// The StandardList type is expected to yield a FlexModule. The florist is found by the
		// name column that listView shows.
		assertTrue(AppTestSupport.currentModule(activity) instanceof FlexModule);
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));

		// Opening an item switches to detailView, whose only label is the about column.
		AppTestSupport.clickText(activity, "Florist");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Roses"));
	}

	@Test
	public void aModuleWithoutRetrieveOptionsOpens() throws Exception {
		// The config has no retrieve block and the server has no feed, yet the module must still
		// open and hide its progress spinner.
		mHasRetrieve = false;
		SmartModuleActivity activity = startFlex("StandardList", false);

		assertTrue(AppTestSupport.currentModule(activity) instanceof FlexModule);
		assertFalse(activity.findViewById(R.id.progressBar).isShown()); // the loading spinner is gone
	}

	@Test
	public void searchAndRefineNarrowTheListToTheChosenKeywords() throws Exception {
		SmartModuleActivity activity = startFlex("StandardList");

		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_list_search);
		// Searching for flowers keeps only the florist. choose("none") then matches no keyword, so
		// every box is unticked and the search is cleared before refine narrows to bread.
		choose("flowers");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));

		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_list_search);
		choose("none");
		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_list_refine);
		choose("bread");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));
	}

	@Test
	public void aKeywordTickedBeforeTheDialogListIsFilteredStillApplies() throws Exception {
		SmartModuleActivity activity = startFlex("StandardList");

		// Unlike choose, this test types a filter into the dialog after ticking, to show that a
		// tick on a row filtered out of view still counts when OK is pressed.
		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_list_search);
		android.app.Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListView keywords = (android.widget.ListView) dialog.findViewById(android.R.id.list);
		for (int i = 0; i < keywords.getAdapter().getCount(); i++) {
			// Each row's first child is taken to be its CheckBox. Only the row whose text equals
			// "flowers" is ticked.
			android.widget.CheckBox box = (android.widget.CheckBox) ((android.view.ViewGroup) keywords.getAdapter().getView(i, null, keywords)).getChildAt(0);
			box.setChecked("flowers".contentEquals(box.getText()));
		}
		((android.widget.EditText) dialog.findViewById(R.id.SearchRefineDlg_Keyword_EdTextId)).setText("bre");
		AppTestSupport.idle();
		assertEquals(1, keywords.getAdapter().getCount()); // only "bread" is listed now
		dialog.findViewById(R.id.SearchRefineDlg_OK_BtnId).performClick();
		AppTestSupport.idle();

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));
	}

	/** Ticks the keyword in the search or refine dialog that is showing and presses OK. */
	private static void choose(String keyword) {
		android.app.Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListView keywords = (android.widget.ListView) dialog.findViewById(android.R.id.list);
		for (int i = 0; i < keywords.getAdapter().getCount(); i++) {
			android.widget.CheckBox box = (android.widget.CheckBox) ((android.view.ViewGroup) keywords.getAdapter().getView(i, null, keywords)).getChildAt(0);
			box.setChecked(keyword.contentEquals(box.getText()));
		}
		dialog.findViewById(R.id.SearchRefineDlg_OK_BtnId).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void itemAddedInTheInputViewIsListedAndSentToTheServer() throws Exception {
		// WRITE_EXTERNAL_STORAGE is granted before the module starts and before the input view
		// saves.
		grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SmartModuleActivity activity = startFlex("StandardList");

		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_add);
		// The first Save has the required name box empty and must be refused with the
		// missing_required_fields toast. Only after the name is filled does Save list the item and
		// send it to the create URL.
		AppTestSupport.clickText(activity, "Save");
		assertEquals(activity.getString(R.string.missing_required_fields), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		AppTestSupport.views(activity, android.widget.EditText.class).get(0).setText("Cafe");
		AppTestSupport.clickText(activity, "Save");

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Cafe"));
		assertTrue(mBackend.firstPost(), mBackend.firstPost().contains("Cafe"));
	}

	@Test
	public void folderOpensTheItemsFiledInIt() throws Exception {
		// Starting on foldersView lists the classifications. Clicking Florists should show only
		// the items mapped to c2.
		mRootView = "foldersView";
		SmartModuleActivity activity = startFlex("StandardList");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).containsAll(java.util.Arrays.asList("Bakeries", "Florists")));

		AppTestSupport.clickText(activity, "Florists");

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));
	}

	@Test
	public void classesMenuShowsTheItemsOfTheChosenClass() throws Exception {
		// Adds a classesMenu view with one segment per class. The test expects the list to start
		// on c1's items, and the segment tagged "c2" switches to the florist.
		mMoreViews = "'classesMenu':{'theme':{'height':0.1},'segment':{'theme':{'width':0.3}},'button':{'theme':{'width':1,'height':1}}},";
		SmartModuleActivity activity = startFlex("StandardList");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));

		AppTestSupport.tap(activity, activity.findViewById(R.id.view_classes_menu).findViewWithTag("c2"));

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));
	}

	@Test
	public void pullToRefreshShowsTheServersNewContent() throws Exception {
		SmartModuleActivity activity = startFlex("StandardList");
		// The feed is replaced after the first load with one that drops the florist and adds a
		// grocer. The refresh must fetch it again for "Grocer" to appear.
		write("shops.xml", "<?xml version='1.0'?><items><item><guid>s1</guid><name>Bakery</name></item><item><guid>s3</guid><name>Grocer</name></item></items>");

		android.support.v4.widget.SwipeRefreshLayout pull = AppTestSupport.views(activity, android.support.v4.widget.SwipeRefreshLayout.class).get(0);
		// The refresh listener is read from SwipeRefreshLayout's private mListener field and
		// called directly instead of faking a swipe gesture, so this depends on that field's name.
		java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		AppTestSupport.idle();

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Grocer"));
	}

	@Test
	public void photoTakenThroughAnOverlayIsEditedCroppedAndSaved() throws Exception {
		grant(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A blank 40x30 PNG is written as frame.png, the URL of overlay o1, and a 40x30 JPEG
		// stands for the photo picked from the gallery.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", new File(mBackend.getFolder(), "frame.png"));
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(mBackend.getFolder(), "me.jpg"));
		mRootView = "overlayView";
		// The AugmentedReality type with overlayView as root is expected to give a FlexModuleAR.
		SmartModuleActivity activity = startFlex("AugmentedReality");
		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)), AppTestSupport.currentModule(activity) instanceof FlexModuleAR);

		AppTestSupport.tap(activity, activity.findViewById(R.id.ar_overlay_button_gallery));
		// The gallery button starts an activity for a result. Feeding back an OK result with
		// me.jpg's file URI hands the module the photo.
		Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(new File(mBackend.getFolder(), "me.jpg"))));
		AppTestSupport.idle();
		// Two presses of the next action step through the edit and crop screens before the input
		// view, where the caption is typed and saved.
		AppTestSupport.clickMenuItem(activity, R.id.action_next); // edited
		AppTestSupport.clickMenuItem(activity, R.id.action_next); // cropped
		AppTestSupport.views(activity, android.widget.EditText.class).get(0).setText("Me at the shop");
		AppTestSupport.clickText(activity, "Save");

		assertTrue(mBackend.firstPost(), mBackend.firstPost().contains("Me at the shop"));
	}

	@Test
	public void placesNearTheZipCodeInTheSettingsAreListedWhenTheDeviceHasNoLocation() throws Exception {
		grant(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager device = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With location services off, the module has no device position. The 50-mile radius is
		// passed inside the retrieve block.
		Shadows.shadowOf(device).setLocationEnabled(false);
		mRetrieveOptions = ",'maxDistanceMiles':50";
		SmartModuleActivity activity = startFlex("LocationsList");
		// The zip code is stored only after the first open, so the test goes back and reopens
		// Shops for the module to read it. The bakery must be kept and the florist, a degree of
		// latitude further north, left out.
		com.lormeno.mobileapp.preferences.SettingsPrefs.setFlexLocationUseZip(activity, "19103");

		activity.onBackPressed();
		AppTestSupport.idle();
		AppTestSupport.clickText(activity, "Shops");

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Bakery"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));
	}

	@Test
	public void contentThatCantBeDownloadedLeavesTheEmptyView() throws Exception {
		// shops.xml is never written, so the download fails. The module must still open with its
		// spinner hidden.
		SmartModuleActivity activity = startFlex("StandardList", false); // the server has no shops.xml

		assertTrue(AppTestSupport.currentModule(activity) instanceof FlexModule);
		assertFalse(activity.findViewById(R.id.progressBar).isShown()); // the loading spinner is gone
	}

	@Test
	public void itemIsSharedAndAddedToTheCalendar() throws Exception {
		grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_CALENDAR);
		SmartModuleActivity activity = startFlex("StandardList");
		AppTestSupport.clickText(activity, "Florist");

		// Share starts a chooser whose wrapped intent carries the shared fields, including the
		// florist's about text "Roses".
		AppTestSupport.clickText(activity, "Share");
		Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains("Roses"));

		// After returning from the share, "Add to calendar" must start an intent whose extras name
		// the item.
		activity.onBackPressed();
		AppTestSupport.idle();
		AppTestSupport.clickText(activity, "Add to calendar");
		Intent event = Shadows.shadowOf(activity).getNextStartedActivity();
		assertTrue(String.valueOf(event), event != null && String.valueOf(event.getExtras()).contains("Florist"));
	}

	@Test
	public void alertButtonSetsAnAlarmBeforeTheItemsDate() throws Exception {
		SmartModuleActivity activity = startFlex("StandardList");
		AppTestSupport.clickText(activity, "Florist");

		// Remind me registers an alert under module 9301 and item s2. With firstAlertDefaultInSecs
		// at -86400, the alarm is due the day before the florist's opens date.
		AppTestSupport.clickText(activity, "Remind me");

		assertTrue(CustomAlertManager.getInstance(activity).isActiveAlert("9301", "s2"));
		assertAlarmOn(activity, new GregorianCalendar(2099, Calendar.DECEMBER, 23));
	}

	@Test
	public void alertPreferencesAreKeptAndMoveTheAlarm() throws Exception {
		SmartModuleActivity activity = startFlex("StandardList");
		AppTestSupport.clickText(activity, "Florist");
		AppTestSupport.clickText(activity, "Remind me");
		activity.onBackPressed();
		AppTestSupport.idle();

		// Setting the first alert amount to 2 and applying stores -2 * 86400 = -172800 s. This
		// moves the existing alarm one day earlier than the default.
		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_alert_prefs);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.a1amount)).setText("2");
		dialog.findViewById(R.id.applybtn).performClick();
		AppTestSupport.idle();

		assertEquals(-2 * 86400, new CustomAlertPrefs(activity, "9301").getFirstAlertInSecs());
		assertAlarmOn(activity, new GregorianCalendar(2099, Calendar.DECEMBER, 22));
	}

	@Test
	public void locationsAreListedAndShownOnTheMap() throws Exception {
		grant(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
		// LocationsList is expected to yield a FlexModuleLL that lists the shops.
		SmartModuleActivity activity = startFlex("LocationsList");

		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)), AppTestSupport.currentModule(activity) instanceof FlexModuleLL);
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Florist"));

		AppTestSupport.clickMenuItem(activity, R.id.options_menu_item_map);
		com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment map = null;
		// The last SmartButtonMapFragment among the support fragments is kept. The test fails if
		// the map menu added none.
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment) {
				map = (com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment) f;
			}
		}
		assertTrue(map != null);
		// mMap is read by reflection from the SmartMapFragment base class. Two markers are
		// expected, one per shop with coordinates.
		java.lang.reflect.Field field = com.lormeno.mobileapp.fragments.mapfragments.SmartMapFragment.class.getDeclaredField("mMap");
		field.setAccessible(true);
		com.google.android.gms.maps.GoogleMap googleMap = (com.google.android.gms.maps.GoogleMap) field.get(map);
		assertEquals(2, googleMap.getMarkers().size());
	}
}
