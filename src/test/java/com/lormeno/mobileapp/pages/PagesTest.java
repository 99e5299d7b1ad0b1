/*
 * Tests pages, the configurable screens listed in the config's pages array. Each page is fetched
 * from page_<id>.json on the TestBackend rule and opened from a home button whose target is the
 * page id. The helpers build JSON in single quotes: view makes one component view, page wraps
 * components in a success envelope, addPage registers the page, and write stores files with double
 * quotes. The tests cover REST-loaded detail and list components, row clicks that open another
 * page, pagination, a menu reload, a required input before a POST, leaving a page, and sharing or
 * calendaring an event.
 */
package com.lormeno.mobileapp.pages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PagesTest {

	@Rule
	public TestBackend mBackend = new TestBackend();
	/**
	 * Loaded again in setUp for each test. The helpers add pages and buttons to it, and it must be
	 * passed to configure before start.
	 */
	private JSONObject mConfig;

	@Before
	public void setUp() throws Exception {
		mConfig = AppTestSupport.shippedConfig();
	}

	/**
	 * Turns every single quote into a double quote before writing, so no stored text may contain
	 * an apostrophe.
	 */
	private void write(String name, String text) throws Exception {
		mBackend.write(name, text.replace('\'', '"'));
	}

	/**
	 * The configUrl is derived from the id: addPage("p1", ...) points at page_p1.json, so each
	 * page file must be written under that name.
	 */
	private void addPage(String id, String title) throws Exception {
		mConfig.getJSONArray("pages").put(new JSONObject().put("pageId", id).put("dataType", "RESTPage")
				.put("displayName", title).put("configUrl", mBackend.getUrl() + "page_" + id + ".json"));
	}

	/**
	 * more is inserted right after the datatype value inside base, so it must be empty or start
	 * with a comma. y becomes positionY, and a double prints as 0.1 or 0.0.
	 */
	private static String view(String dataType, String more, double y) {
		return "{'base':{'datatype':'" + dataType + "'" + more + "},'theme':{'positionX':0.05,'positionY':" + y
				+ ",'width':0.9,'height':0.1,'buttonType':'text','colorText':'#000000','textSize':14}}";
	}

	/**
	 * component is pasted into the components array as it is, so it may hold several
	 * comma-separated component objects, as the market test does.
	 */
	private static String page(String id, String title, String component) {
		return "{'status':'Success','message':'','pageObj':{'id':'" + id + "','title':{'StaticValue':'" + title + "'},'components':[" + component + "]}}";
	}

	@Test
	public void detailPageShowsItsDataFromTheBackend() throws Exception {
		write("welcome.json", "{'title':'Hello from the server'}");
		// The TextLabel takes its text from the LOAD REST response through the JSONPath $.title.
		// The expected text therefore appears only if the GET to welcome.json was made and its
		// result mapped.
		write("page_p1.json", page("p1", "Welcome", "{'componentId':'c1','componentType':'detail view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1,'colorBg':'#FFFFFF'},"
				+ "'componentViews':[" + view("TextLabel", ",'rest_mapping':'$.title'", 0.05) + "],"
				+ "'action_triggers':{'LOAD':{'actions':[{'actionType':'REST','httpRequest':{'request_verb':'GET','request_url':'"
				+ mBackend.getUrl() + "welcome.json','response_format':'json'}}]}}}"));
		addPage("p1", "Welcome");
		// The button's target is the page id, which must match an entry that addPage put in the
		// pages array.
		AppTestSupport.addHomeButton(mConfig, "Open page", "ButtonText", new JSONObject().put("id", "p1"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Open page");

		assertTrue(AppTestSupport.currentModule(activity) instanceof PageFragment);
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Hello from the server"));
	}

	@Test
	public void listPageShowsTheFetchedRowsAndARowOpensItsPage() throws Exception {
		write("items.json", "{'items':[{'name':'Apples'},{'name':'Pears'}]}");
		// $.items[*].name yields one value per item, so the list gets an Apples row and a Pears
		// row. A CLICK on a row goes to page p3.
		write("page_p2.json", page("p2", "Fruit", "{'componentId':'c2','componentType':'list view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1,'rowHeight':40},"
				+ "'componentViews':[" + view("TextLabel", ",'rest_mapping':'$.items[*].name'", 0.1) + "],"
				+ "'action_triggers':{'LOAD':{'actions':[{'actionType':'REST','httpRequest':{'request_verb':'GET','request_url':'"
				+ mBackend.getUrl() + "items.json','response_format':'json'}}]},"
				+ "'CLICK':{'actions':[{'actionType':'GOTO','id':'p3'}]}}}"));
		write("page_p3.json", page("p3", "Fruit detail", "{'componentId':'c3','componentType':'detail view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1},'componentViews':["
				+ view("TextLabel", ",'displayText':'About this fruit'", 0.05) + "]}"));
		// p3 must be registered as well, since the GOTO action names it by id only.
		addPage("p2", "Fruit");
		addPage("p3", "Fruit detail");
		AppTestSupport.addHomeButton(mConfig, "Fruit", "ButtonText", new JSONObject().put("id", "p2"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Fruit");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Pears"));

		AppTestSupport.clickText(activity, "Pears");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("About this fruit"));
	}

	@Test
	public void listPageLoadsTheNextPageItsDataNames() throws Exception {
		// The first response names the next URL under next, which rest_next_mapping reads.
		// items2.json has no next field, so the list is expected to hold the names from both
		// files.
		write("items.json", "{'items':[{'name':'Apples'}],'next':'" + mBackend.getUrl() + "items2.json'}");
		write("items2.json", "{'items':[{'name':'Plums'}]}");
		write("page_p5.json", page("p5", "Fruit", "{'componentId':'c5','componentType':'list view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1,'rowHeight':40},"
				+ "'componentViews':[" + view("TextLabel", ",'rest_mapping':'$.items[*].name'", 0.1) + "],"
				+ "'action_triggers':{'LOAD':{'actions':[{'actionType':'REST','httpRequest':{'request_verb':'GET','request_url':'"
				+ mBackend.getUrl() + "items.json','response_format':'json','pagination':{'rest_next_mapping':'$.next'}}}]}}}"));
		addPage("p5", "Fruit");
		AppTestSupport.addHomeButton(mConfig, "Fruit", "ButtonText", new JSONObject().put("id", "p5"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Fruit");

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).containsAll(java.util.Arrays.asList("Apples", "Plums")));
	}

	@Test
	public void navigationMenuOfAPageReloadsItsList() throws Exception {
		write("offers.json", "{'items':[{'name':'Two for one'}]}");
		// Written without the page helper, because the NavigationView with its dropdown and Reload
		// button sits in pageObj beside components.
		write("page_p6.json", "{'status':'Success','message':'','pageObj':{'id':'p6','title':{'StaticValue':'Offers'},"
				+ "'NavigationView':{'theme':{'colorBg':'#FFFFFF','width':0.5},'navButton':{'base':{'datatype':'btn_more'},'theme':{},'navStyle':{'navType':'dropdown'}},"
				+ "'children':[" + view("btn_refresh", ",'displayText':'Reload'", 0) + "]},"
				+ "'components':[{'componentId':'c6','componentType':'list view','componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1,'rowHeight':40},"
				+ "'componentViews':[" + view("TextLabel", ",'rest_mapping':'$.items[*].name'", 0.1) + "],"
				+ "'action_triggers':{'LOAD':{'actions':[{'actionType':'REST','httpRequest':{'request_verb':'GET','request_url':'"
				+ mBackend.getUrl() + "offers.json','response_format':'json'}}]}}}]}}");
		addPage("p6", "Offers");
		AppTestSupport.addHomeButton(mConfig, "Offers", "ButtonText", new JSONObject().put("id", "p6"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Offers");
		// Changed only after the page has shown its first load, so Half price can appear only
		// through a new request made by Reload.
		write("offers.json", "{'items':[{'name':'Half price'}]}");

		// Opens the dropdown first so that the Reload child is on screen to be clicked.
		AppTestSupport.clickMenuItem(activity, com.lormeno.mobileapp.R.id.options_menu_item_more);
		AppTestSupport.clickText(activity, "Reload");

		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Half price"));
	}

	@Test
	public void inputPageRefusesAnEmptyRequiredFieldThenSubmits() throws Exception {
		String submit = "'action_triggers':{'SUBMIT':{'actions':[{'actionType':'SUBMIT','httpRequest':{'request_verb':'POST','request_url':'"
				+ mBackend.getUrl() + "feedback','response_format':'json'}}]}}";
		String button = view("btn_rest_submit", ",'displayText':'Send'", 0.3);
		// Drops the closing brace of the view object so the SUBMIT trigger is added beside base
		// and theme, then closes the object again.
		button = button.substring(0, button.length() - 1) + "," + submit + "}";
		write("page_p4.json", page("p4", "Feedback", "{'componentId':'c4','componentType':'input view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1},'componentViews':["
				+ view("TextBox", ",'col_name':'comment','rest_body_key':'comment','isRequired':true", 0.05) + "," + button + "]}"));
		addPage("p4", "Feedback");
		AppTestSupport.addHomeButton(mConfig, "Feedback", "ButtonText", new JSONObject().put("id", "p4"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Feedback");

		AppTestSupport.clickText(activity, "Send");
		// With the required comment still empty, Send must not reach the backend, so no posts
		// folder exists yet.
		assertTrue(!new File(mBackend.getFolder(), "posts").exists());

		AppTestSupport.views(activity, EditText.class).get(0).setText("Great app");
		AppTestSupport.clickText(activity, "Send");
		// Once filled in, the comment must show up in the first body posted to the feedback URL.
		String kept = mBackend.firstPost();
		assertTrue(kept, kept.contains("Great app"));
	}

	@Test
	public void pageShowsEachOfItsComponentsAndLeavesNothingBehind() throws Exception {
		write("items.json", "{'items':[{'name':'Apples'},{'name':'Pears'}]}");
		// Two components are stacked on one page: a detail header of height 0.2, and a list
		// starting at y 0.2 that fills the remaining 0.8.
		write("page_p7.json", page("p7", "Market", "{'componentId':'h7','componentType':'detail view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':0.2},'componentViews':["
				+ view("TextLabel", ",'displayText':'Market today'", 0.05) + "]},"
				+ "{'componentId':'c7','componentType':'list view',"
				+ "'componentTheme':{'positionX':0,'positionY':0.2,'width':1,'height':0.8,'rowHeight':40},"
				+ "'componentViews':[" + view("TextLabel", ",'rest_mapping':'$.items[*].name'", 0.1) + "],"
				+ "'action_triggers':{'LOAD':{'actions':[{'actionType':'REST','httpRequest':{'request_verb':'GET','request_url':'"
				+ mBackend.getUrl() + "items.json','response_format':'json'}}]}}}"));
		addPage("p7", "Market");
		AppTestSupport.addHomeButton(mConfig, "To the market", "ButtonText", new JSONObject().put("id", "p7"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "To the market");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).containsAll(java.util.Arrays.asList("Market today", "Pears")));
		// The page replaces the home screen, so the home button's text is no longer among the
		// visible texts.
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("To the market"));

		// Going back must remove both components of the page and bring the home button back.
		activity.onBackPressed();
		AppTestSupport.idle();
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("To the market"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Market today"));
		assertFalse(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Pears"));
	}

	@Test
	public void eventIsSharedAndAddedToTheCalendarFromItsPage() throws Exception {
		// Storage and calendar write access are granted on the application before the activity
		// starts.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_CALENDAR);
		write("event.json", "{'name':'Harvest fair','about':'Stalls and music','start':'2099-09-01T00:00:00Z','end':'2099-09-02T00:00:00Z'}");
		// The same share and calendar actions appear twice: as NavigationView menu children and as
		// component views. sharableFields and addToCalendar map the title, description and dates
		// from event.json by JSONPath.
		write("page_p8.json", "{'status':'Success','message':'','pageObj':{'id':'p8','title':{'StaticValue':'Event'},"
				+ "'NavigationView':{'theme':{'colorBg':'#FFFFFF','width':0.5},'navButton':{'base':{'datatype':'btn_more'},'theme':{},'navStyle':{'navType':'dropdown'}},"
				+ "'children':[" + view("btn_share", ",'displayText':'Share it'", 0) + "," + view("btn_add_to_calendar", ",'displayText':'Save the date'", 0.1) + "]},"
				+ "'components':[{'componentId':'c8','componentType':'detail view',"
				+ "'componentTheme':{'positionX':0,'positionY':0,'width':1,'height':1},"
				+ "'sharableFields':{'title':'$.name','description':'$.about'},'addToCalendar':{'title':'$.name','dateStart':'$.start','dateEnd':'$.end'},"
				+ "'componentViews':[" + view("TextLabel", ",'rest_mapping':'$.name'", 0.05) + ","
				+ view("btn_share", ",'displayText':'Share'", 0.3) + "," + view("btn_add_to_calendar", ",'displayText':'Add to calendar'", 0.5) + "],"
				+ "'action_triggers':{'LOAD':{'actions':[{'actionType':'REST','httpRequest':{'request_verb':'GET','request_url':'"
				+ mBackend.getUrl() + "event.json','response_format':'json'}}]}}}]}}");
		addPage("p8", "Event");
		AppTestSupport.addHomeButton(mConfig, "Event", "ButtonText", new JSONObject().put("id", "p8"));
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Event");

		// Each in-page button must start the matching intent carrying the event's mapped text,
		// after which assertStarted goes back to the page.
		AppTestSupport.clickText(activity, "Share");
		assertStarted(activity, Intent.ACTION_CHOOSER, "Stalls and music");
		AppTestSupport.clickText(activity, "Add to calendar");
		assertStarted(activity, Intent.ACTION_INSERT, "Harvest fair");

		// The same two actions are then reached from the dropdown menu, which is opened anew for
		// each of them.
		AppTestSupport.clickMenuItem(activity, com.lormeno.mobileapp.R.id.options_menu_item_more);
		AppTestSupport.clickText(activity, "Share it");
		assertStarted(activity, Intent.ACTION_CHOOSER, "Stalls and music");
		AppTestSupport.clickMenuItem(activity, com.lormeno.mobileapp.R.id.options_menu_item_more);
		AppTestSupport.clickText(activity, "Save the date");
		assertStarted(activity, Intent.ACTION_INSERT, "Harvest fair");
	}

	/** The app started the action with the event's field (the share chooser: in the intent it shares), then the user comes back. */
	private static void assertStarted(SmartModuleActivity activity, String action, String field) {
		// Robolectric removes the intent from its queue as it returns it, so each call checks the
		// next start, and a missing start gives null.
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		// The null check comes first so that a missing start fails the assertion instead of
		// throwing.
		assertTrue(String.valueOf(started), started != null && action.equals(started.getAction()));
		if (Intent.ACTION_CHOOSER.equals(action)) {
			// A chooser carries the share intent as its EXTRA_INTENT, and the shared text is in
			// that inner intent's extras.
			started = started.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// Matches the field's value anywhere in the printed extras bundle, not under any
		// particular key.
		assertTrue(String.valueOf(started.getExtras()), String.valueOf(started.getExtras()).contains(field));
		// Goes back and lets the activity settle before the test's next click.
		activity.onBackPressed();
		AppTestSupport.idle();
	}
}
