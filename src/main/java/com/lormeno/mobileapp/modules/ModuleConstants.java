/*
 * Holds module type name strings and builds lookup tables that turn each type name into a fully
 * qualified class name string under this package, plus a table of runtime permissions per type.
 * MCDModuleTypes.MODULE_MAP and DCMTypes.FLEX_MODULE_MAP and CUSTOM_NATIVE_MODULE_MAP hold raw
 * class names, and MAP_MODULE_TYPE_TO_CLASS wraps those names in ModuleUtilities.ModuleInfo
 * entries. All tables are filled once, during static initialization, so the order of declarations
 * matters. ModuleFactory uses the type names here to pick a class path.
 */
package com.lormeno.mobileapp.modules;

import android.Manifest;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A final class whose only constructor is private, so it can't be instantiated or subclassed; it
 * serves purely as a namespace for constants and tables.
 */
public final class ModuleConstants {
    // this is needed for any data for Fragments created through a 3rd party
	public static final String THIRD_PARTY_MODULE_CLASS_NAME = "FragmentClassName";

    public static final String CFW_MODULE = "CFWModule";
    // config folder on device
    public static final String JSON_CONFIG = "json_config";
    public static final String JSON_FILENAME = "cna_config_";
	public static final String JSON_FILENAME_EXTENSION = ".json";

	// Web Applet Module Constants
	public static final String URL_TO_LOAD = "urlToload";
	public static final String KEY_HAS_WEB_CONTROLS = "key_has_web_controls";

    /**
     * Private so that no instance can be created; every member is static.
     */
    private ModuleConstants() {
    }

	/**
	 * Reading only a compile-time String constant from this class does not initialize it, because
	 * the value is inlined. Touching MODULE_PACKAGE or MODULE_MAP runs the static initializer
	 * below.
	 */
	public static class MCDModuleTypes {
		/**
		 * Derived from this class's own package, so it ends with a dot; e.g. the ActionCall entry
		 * becomes "com.lormeno.mobileapp.modules.activitylauncher.activities.ActionCallModule". It
		 * must stay above the static block, which reads it by its simple name.
		 */
		public static final String MODULE_PACKAGE = ModuleConstants.class.getPackage().getName() + ".";
		/**
		 * <code>String</code>-to-<code>Class</code> lookup table of MCD Module names.
		 */
		public static final Map<String, String> MODULE_MAP;
		static {
			// NOTE: The lines marked with an asterisk (*) denote a Module that does NOT correspond to a Module Type in REST, and is instead used with a "Custom Module"
			Map<String, String> packageLookup = new HashMap<>();
			// The keys are compile-time String constants declared further down, so they are
			// inlined and already hold their values here, even though their declarations come
			// after this block.
			packageLookup.put(ModuleConstants.MCDModuleTypes.ACTION_CALL_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionCallModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.ACTION_EMAIL_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionEmailModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.ACTION_MAP_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionMapModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.BOOKMARKS_MODULE, MODULE_PACKAGE + "lists.bookmarks.BookmarksModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.CUSTOM_MODULE, MODULE_PACKAGE + "hs.HomeScreenModule"); // *
			packageLookup.put(ModuleConstants.MCDModuleTypes.CUSTOM_PAGE_MODULE, MODULE_PACKAGE + "custompage.CustomPageModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.CUSTOM_TEXT_MODULE, MODULE_PACKAGE + "customtext.CustomTextModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.CHECKIN_MODULE, MODULE_PACKAGE + "checkin.CheckinModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.FLEX_MODULE, MODULE_PACKAGE + "dcm.FlexModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.FORM_SUBMIT_MODULE, MODULE_PACKAGE + "form.FormSubmitModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.GIMBAL_MGR, MODULE_PACKAGE + "settings.GimbalSettingsModule"); // *
			packageLookup.put(ModuleConstants.MCDModuleTypes.MENU_LIST_MODULE, MODULE_PACKAGE + "lists.menulist.MenuListModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, MODULE_PACKAGE + "lists.photogallery.PhotoGalleryModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.RSS_MODULE, MODULE_PACKAGE + "lists.rssfeed.RssFeedModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.REGISTRATION_MODULE, MODULE_PACKAGE + "registration.RegistrationModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.SETTINGS_MODULE, MODULE_PACKAGE + "settings.SettingsModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.USER_AUTHENTICATION_MODULE, MODULE_PACKAGE + "authentication.AuthenticationModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.WEB_APPLET_MODULE, MODULE_PACKAGE + "webapplet.WebAppletModule");
			packageLookup.put(ModuleConstants.MCDModuleTypes.YOUTUBE_MODULE, MODULE_PACKAGE + "lists.socialmedia.YouTubeModule");
			// Wrapping the map makes any put or remove by a caller throw
			// UnsupportedOperationException, so the table keeps exactly the entries added above.
			MODULE_MAP = Collections.unmodifiableMap(packageLookup);
		}

		// Modules without MCD counterparts (i.e. can only be launched from theApp)
		public static final String CUSTOM_MODULE = "CustomModule";
		/**
		 * Also listed in ALWAYS_RELOAD_MODULES, and the only type there besides ActionCall.
		 */
		public static final String GIMBAL_MGR = "GimbalMgr";
		public static final String INSTRUCTIONAL_MODULE = "InstructionalModule";

		// MCD only Module Type names
		public static final String ACTION_CALL_MODULE = "ActionCall";
		public static final String ACTION_EMAIL_MODULE = "ActionEmail";
		public static final String ACTION_MAP_MODULE = "ActionMap";
		public static final String BOOKMARKS_MODULE = "Bookmarks";
		/**
		 * The map key is this string value, not the constant's name, so config data must use
		 * "SMQRViewController" to reach the check-in class.
		 */
		public static final String CHECKIN_MODULE = "SMQRViewController";
		public static final String CUSTOM_PAGE_MODULE = "CustomPage";
		public static final String CUSTOM_TEXT_MODULE = "CustomText";
		public static final String FLEX_MODULE = "FlexModule";
		/**
		 * Equals FLEX_MODULE followed by DCM_TYPE_AUGMENTED_REALITY: ModuleFactory joins a
		 * dataType of "FlexModule" with a DCM type of "AugmentedReality" to form exactly this key.
		 */
		public static final String FLEX_MODULE_AUGMENTED_REALITY = "FlexModuleAugmentedReality"; // integrates AR Flex Modules from the MCD
		/**
		 * Likewise "FlexModule" + "LocationsList" gives "FlexModuleLocationsList", the key used in
		 * MAP_MODULE_TYPE_TO_CLASS.
		 */
		public static final String FLEX_MODULE_LOCATION_LIST = "FlexModuleLocationsList"; // integrates Location List Flex Modules from the MCD
		public static final String REST_PAGE = "RESTPage";
		public static final String REST_INPUT_PAGE = "RESTInputPage";
		public static final String FORM_SUBMIT_MODULE = "EmailSubmitForm";
		public static final String MENU_LIST_MODULE = "MenuList";
		public static final String PHOTO_GALLERY_LIST_MODULE = "PhotoGalleryListModule";
		public static final String REGISTRATION_MODULE = "Registration";
		public static final String RSS_MODULE = "RSS";
		public static final String SETTINGS_MODULE = "Settings";
		public static final String USER_AUTHENTICATION_MODULE = "UserAuthentication";
		public static final String WEB_APPLET_MODULE = "Applet";
		public static final String YOUTUBE_MODULE = "YouTube";

		/**
		 * ModuleFactory compares a module's dataType against this value to decide whether to
		 * resolve the fragment through the module's mboId instead of its type.
		 */
		public static final String CUSTOM_NATIVE_MODULE = "CustomNative";
	}

	/**
	 * Dynamic Content Module (DCM) Types/Module temporary data
	 */
	public static final class DCMTypes {
		// Flex Types
		public static final String DCM_TYPE_AUGMENTED_REALITY = "AugmentedReality";
		/**
		 * These two types are keys in FLEX_MODULE_MAP below. ModuleFactory tries the combined
		 * FlexModule key only when the DCM type is one of those keys.
		 */
		public static final String DCM_TYPE_LOCATION_LIST = "LocationsList";
		/**
		 * SingleItem and StandardList have no entry in FLEX_MODULE_MAP, so for them ModuleFactory
		 * skips the combined key and resolves the plain dataType.
		 */
		public static final String DCM_TYPE_SINGLE_ITEM = "SingleItem";
		public static final String DCM_TYPE_STANDARD_LIST = "StandardList";

		/**
		 * <code>String</code>-to-<code>Class</code> lookup table of Flex Module Type names.
		 */
		public static final Map<String, String> FLEX_MODULE_MAP;
		static {
			// Reading MCDModuleTypes.MODULE_PACKAGE here forces MCDModuleTypes to initialize
			// first, which also builds its MODULE_MAP.
			Map<String, String> packageLookup = new HashMap<>();
			// NOTE: The values for the below constants must match what is defined in config
			packageLookup.put(DCMTypes.DCM_TYPE_AUGMENTED_REALITY, MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleAR");
			packageLookup.put(DCMTypes.DCM_TYPE_LOCATION_LIST, MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleLL");
			FLEX_MODULE_MAP = Collections.unmodifiableMap(packageLookup);
		}

		/**
		 * <code>String</code>-to-<code>Class</code> lookup table of Custom Native Modules names.
		 */
		public static final Map<String, String> CUSTOM_NATIVE_MODULE_MAP;
		static {
			// Holds a single entry. Its key is the MCD type name "CustomNative", not a DCM type.
			Map<String, String> packageLookup = new HashMap<>();

			// NOTE: The values for the below constants must match the FQCN of the Native executable SO's provided by the MF
			packageLookup.put(MCDModuleTypes.CUSTOM_NATIVE_MODULE, MCDModuleTypes.MODULE_PACKAGE + "customnative.CustomNativeModule");
			CUSTOM_NATIVE_MODULE_MAP = Collections.unmodifiableMap(packageLookup);
		}

	}

	//used for handling custom NPI classes
	public static final List<String> CUSTOM_NPI_CLASSES = new ArrayList<>(); // The  class name should deriving from NPIBase
	
	// properties listed are ones that always get the latest parameter from DB,
	// everything else will fetch from shared prefs if possible
	public static final String[] ALWAYS_RELOAD_MODULES = {
			MCDModuleTypes.ACTION_CALL_MODULE,
            MCDModuleTypes.GIMBAL_MGR
	}; // if more are needed, then please review ConfigDataManager.java

	/**
     * Lookup table of Module names to the permissions they require at runtime.
     */
    public static final HashMap<String,String[]> MAP_MODULE_PERMISSIONS = new HashMap<String,String[]>() {{
		// Built as an anonymous HashMap subclass whose instance initializer runs these puts;
		// unlike the maps above it is not wrapped, so callers can change it. A type with no entry
		// gets null from get. The location-list and augmented-reality entries are keyed by the
		// bare DCM names, not by the combined FLEX_MODULE_* names.
		put(MCDModuleTypes.ACTION_CALL_MODULE, 					new String[] {Manifest.permission.CALL_PHONE});
		put(DCMTypes.DCM_TYPE_LOCATION_LIST, 					new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
		put(DCMTypes.DCM_TYPE_AUGMENTED_REALITY, 				new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
		put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, 			new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
	}};
	
	// Module type to ModuleInfo lookup table
    protected static final Map<String,ModuleUtilities.ModuleInfo> MAP_MODULE_TYPE_TO_CLASS = new HashMap<String,ModuleUtilities.ModuleInfo>() {{
		// This instance initializer runs once, while ModuleConstants itself is being statically
		// initialized, so the log appears on first use of the class.
		if(DebugLog.isInDebugMode()) {
			DebugLog.d("Setting up MAP_MODULE_TYPE_TO_CLASS table");
			DebugLog.d(MCDModuleTypes.MODULE_PACKAGE);
		}

		//PUT <MODULE_TYPE, FULL_PATH_TO_CLASS>
		put(MCDModuleTypes.ACTION_CALL_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_CALL_MODULE), false));
		// Each class name is read from MODULE_MAP under the same key, so a type must be listed
		// there first; a type absent from MODULE_MAP would get a null class name here. The second
		// argument is a per-type boolean flag passed to ModuleInfo.
		put(MCDModuleTypes.ACTION_EMAIL_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_EMAIL_MODULE), false));
		put(MCDModuleTypes.ACTION_MAP_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_MAP_MODULE), false));
		put(MCDModuleTypes.USER_AUTHENTICATION_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.USER_AUTHENTICATION_MODULE), false));
		put(MCDModuleTypes.BOOKMARKS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.BOOKMARKS_MODULE), false));
		put(MCDModuleTypes.CHECKIN_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CHECKIN_MODULE), false));
		put(MCDModuleTypes.CUSTOM_PAGE_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_PAGE_MODULE), true));
		put(MCDModuleTypes.CUSTOM_TEXT_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_TEXT_MODULE), false));
		put(MCDModuleTypes.FLEX_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FLEX_MODULE), true));
		put(MCDModuleTypes.FORM_SUBMIT_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FORM_SUBMIT_MODULE), false));
		put(MCDModuleTypes.GIMBAL_MGR, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.GIMBAL_MGR), false));
		put(MCDModuleTypes.CUSTOM_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_MODULE), false));
		put(MCDModuleTypes.MENU_LIST_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.MENU_LIST_MODULE), false));
		put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE), true));
		put(MCDModuleTypes.REGISTRATION_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.REGISTRATION_MODULE), true));
		put(MCDModuleTypes.RSS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.RSS_MODULE), true));
		put(MCDModuleTypes.SETTINGS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.SETTINGS_MODULE), false));
		put(MCDModuleTypes.WEB_APPLET_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.WEB_APPLET_MODULE), false));
		put(MCDModuleTypes.YOUTUBE_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.YOUTUBE_MODULE), true));
		// The key is the combined name, e.g. "FlexModuleAugmentedReality", while the class name
		// comes from FLEX_MODULE_MAP under the bare DCM name "AugmentedReality", giving
		// MODULE_PACKAGE + "dcm.FlexModuleAR".
		put(MCDModuleTypes.FLEX_MODULE_AUGMENTED_REALITY, new ModuleUtilities.ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_AUGMENTED_REALITY), true));
		// Same pattern: "FlexModuleLocationsList" maps to the class name stored under
		// "LocationsList", MODULE_PACKAGE + "dcm.FlexModuleLL".
		put(MCDModuleTypes.FLEX_MODULE_LOCATION_LIST, new ModuleUtilities.ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_LOCATION_LIST), true));

		// Custom Native Fragments
		put(MCDModuleTypes.CUSTOM_NATIVE_MODULE, new ModuleUtilities.ModuleInfo(DCMTypes.CUSTOM_NATIVE_MODULE_MAP.get(MCDModuleTypes.CUSTOM_NATIVE_MODULE), true));
	}};

}
