package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * Represents links to all available UI views (Layouts) for the current MVC package
 * A Set of View Templates to be used for displaying different models such as lists, details, folders, photo carousel, etc.
 * 
 *  navigationView - not used. 
 *  menuListViewHeader - Header to be implemented for each Menu List (Grid Menu) 
 *  menuListViewFooter - Footer to be implemented for each Menu List (Grid Menu) 
 *  carouselView - List view to be implemented as carousel if no photo gallery list
 *	photoGalleryListView - List view to be implemented as carousel 
 *	emptyListView - A "No Results Found" view for lists with no data to display 
 *	listViewHeader - Header to be implemented for each List (will not be included in grid view, only list view i.e. act_main) 
 *	listViewFooter - Footer to be implemented for each List (will not be included in grid view, only list view i.e. act_main) 
 *	detailView - Model View 
 *	inputView - Input Form for a main list item 
 *	foldersView - Folder List 
 */
public class ConfigJsonViewsData extends ConfigDataBaseCls {

	/**
	 * Each view field stays null when selfJO is null; otherwise it holds whatever
	 * parseMcdViewConfig returns for its key.
	 */
	public ConfigJsonGeneralViewData mListViewConfigData = null;
	public ConfigJsonGeneralViewData mPhotoGalleryViewData = null;
	public ConfigJsonGeneralViewData mEmptyListViewConfigData = null;
	public ConfigJsonGeneralViewData mDetailViewConfigData = null;
	public ConfigJsonGeneralViewData mInputViewConfigData = null;
	/**
	 * Filled from the itemSelectView key, not from a key named after the field.
	 */
	public ConfigJsonGeneralViewData mSourceListConfigData = null;
	public ConfigJsonGeneralViewData mFoldersViewConfigData = null;
	public ConfigJsonGeneralViewData mMenuListViewConfigData = null;
	public ConfigJsonGeneralViewData mCarouselViewConfigData = null;
	public ConfigJsonGeneralViewData mEmptyCarouselViewConfigData = null;
	public ConfigJsonGeneralViewData	mListViewHeaderConfigData = null;
	public ConfigJsonGeneralViewData	mListViewFooterConfigData = null;
	public ConfigJsonGeneralViewData	mMenuListViewHeaderConfigData = null;
	public ConfigJsonGeneralViewData	mMenuListViewFooterConfigData = null;
	public ConfigJsonGeneralViewData	mPhotoGalleryDetailViewFooterConfigData = null;
	
	// model view with photo gallery and share buttons 
	public ConfigJsonGeneralViewData instructionalViewData = null;
	// Form/List view with photo gallery and start button 
	public ConfigJsonGeneralViewData		appInstructionsViewData[] = null;
	// optIn view 
	public ConfigJsonGeneralViewData		optInViewData = null;
	
	/**
	 * The only member whose parser also receives the caller's requiredStorage flag.
	 */
	public ConfigJsonClassesMenuData mClassesMenuConfigData = null;

	/**
	 * The base constructor runs first with the same arguments. A null selfJO leaves every member
	 * null. All keys are read straight from selfJO, and each lookup is independent of the others.
	 */
	public ConfigJsonViewsData(JSONObject selfJO, boolean requiredStorage) {
		super(selfJO, requiredStorage);
		
		if(selfJO != null) {
			
			mListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.listView);
			
			mSourceListConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.itemSelectView);
			
			mListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO, 
					ConfigJsonViewsData.ConfigJsonViewsNames.listViewHeader);
			
			mListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO, 
					ConfigJsonViewsData.ConfigJsonViewsNames.listViewFooter);
			
			// The photo gallery field reads the photoGalleryListView key.
			mPhotoGalleryViewData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.photoGalleryListView);
			
			mEmptyListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.emptyListView);
			
			mDetailViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.detailView);
			
			mInputViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.inputView);
			
			mFoldersViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.foldersView);
			
			// Classes menu uses its own parser and, unlike the views, is passed requiredStorage.
			mClassesMenuConfigData = ParseConfigDataUtils.parseClassesMenu(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.classesMenu,
					requiredStorage);
			
			mMenuListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.menuListView);
			
			mCarouselViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.carouselView);
			
			mEmptyCarouselViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.emptyCarouselView);
			
			mMenuListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO, 
					ConfigJsonViewsData.ConfigJsonViewsNames.menuListViewHeader);
			
			mMenuListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO, 
					ConfigJsonViewsData.ConfigJsonViewsNames.menuListViewFooter);
			
			mPhotoGalleryDetailViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO, 
					ConfigJsonViewsData.ConfigJsonViewsNames.photoGalleryDetailViewFooter);
			
			instructionalViewData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.INSTRUCTIONAL_VIEW);

			// appInstructionsView is the only entry parsed as an array of views rather than a
			// single view.
			appInstructionsViewData = ParseConfigDataUtils.parseMcdViewArray(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.APP_INSTRUCTIONS_VIEW);
			
			optInViewData = ParseConfigDataUtils.parseMcdViewConfig(
					selfJO,
					ConfigJsonViewsData.ConfigJsonViewsNames.OPT_IN_VIEW);
		}
	}


	/**
	 * Key names inside the views JSON object. navigationView and photoGalleryDetailView are
	 * declared here but not read by the constructor above.
	 */
	public static final class ConfigJsonViewsNames {
		
		public static final String navigationView = "navigationView";
		
		public static final String listView = "listView";

		public static final String itemSelectView = "itemSelectView";
		
		public static final String menuListView = "menuListView";
		public static final String menuListViewHeader = "menuListViewHeader";
		public static final String menuListViewFooter = "menuListViewFooter";
		
		public static final String carouselView = "carouselView";
		public static final String photoGalleryListView = "photoGalleryListView";
		public static final String emptyListView = "emptyListView";
		
		public static final String listViewHeader = "listViewHeader";
		public static final String listViewFooter = "listViewFooter";
		
		public static final String detailView = "detailView";
		public static final String photoGalleryDetailView = "photoGalleryDetailView";
		public static final String photoGalleryDetailViewFooter = "photoGalleryDetailViewFooter";
		public static final String emptyCarouselView = "emptyCarouselView";
		public static final String inputView = "inputView";
		
		public static final String foldersView = "foldersView";

		public static final String classesMenu = "classesMenu";
		
		/**
		 * These constant names differ from their JSON keys: "instructionsView", and "optinView"
		 * with a lowercase i. org.json keys are case-sensitive, so the config must use these exact
		 * strings.
		 */
		public static final String INSTRUCTIONAL_VIEW = "instructionsView";
		public static final String APP_INSTRUCTIONS_VIEW = "appInstructionsView";
		public static final String OPT_IN_VIEW = "optinView";
	}
}
