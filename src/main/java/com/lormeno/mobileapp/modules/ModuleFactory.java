package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public final class ModuleFactory {
    private ModuleFactory() {
    }

	/**
	 * @param moduleConfigData module configuration data from the config file
	 * @param dcmModuleTypeStr Value to be added to <code>moduleTypeStr</code> to correspond with a valid <code>FlexModule</code> <code>Fragment</code>
	 * @return <code>Fragment</code> container of a Dynamic Content Module to be added to a Fragment Activity or <code>null</code> if the type could not be found
	 */
	public static Fragment getModuleFragmentContainer(ConfigJsonModuleData moduleConfigData, String dcmModuleTypeStr) {
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "getModuleFragmentContainer(dcmModuleTypeStr, moduleConfigXmlData)", dcmModuleTypeStr, moduleConfigData);

		Fragment frag = null;

		if(moduleConfigData != null) {
			String moduleTypeStr = moduleConfigData.dataType;

			//Check if FlexModule WITHIN the dynamic content
			if(!TextUtils.isEmpty(dcmModuleTypeStr) && ModuleConstants.DCMTypes.FLEX_MODULE_MAP.containsKey(dcmModuleTypeStr)) {
				// Only a DCM type listed in FLEX_MODULE_MAP is appended, e.g. "FlexModule" +
				// "LocationsList" gives "FlexModuleLocationsList".
				frag = getModuleFragmentContainer(moduleTypeStr + dcmModuleTypeStr);
			}
			//Check if custom native module registered under its mboid (ModuleLoader.checkThirdPartyModule)
			if(frag == null && ModuleConstants.MCDModuleTypes.CUSTOM_NATIVE_MODULE.equals(moduleTypeStr)) {
				// Tried only for the CustomNative type and when the flex lookup produced nothing;
				// the class is resolved through the mboId.
				frag = getCustomModule(moduleConfigData.mboId);
			}
			//Check if FlexModule OUTSIDE dynamic content
			if(frag == null) {
				// Last fallback on the bare data type, also reached when the mboId lookup returns
				// null.
				frag = getModuleFragmentContainer(moduleTypeStr);
			}

		}

		return frag;
	}

	/**
	 * Get a specific Module <code>Fragment</code>.
	 * @param moduleTypeStr <code>String</code> Module name of Module's Java class
	 * @return <code>Fragment</code> container of specific Module to be added to a <code>FragmentActivity</code> or <code>null</code> if the type could not be found
     */
	public static Fragment getModuleFragmentContainer(String moduleTypeStr) {
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "getModuleFragmentContainer()", moduleTypeStr);
			
		Fragment frag = null;
		String classFullPath = null;
		
		// An unknown type, a missing class, a class that is not a Fragment or one without a public
		// no-argument constructor are all logged and give null.
		try {
			// look up the module class name
			classFullPath = ModuleUtilities.getModuleClassName(moduleTypeStr);

			//GET CLASS FROM FULL PATH
			Class<?> classToInstantiate = Class.forName(classFullPath);
			
			//INSTANTIATE CLASS TO CORRECT FRAGMENT
			frag = (Fragment) classToInstantiate.newInstance();

			// Get Module Bundle (if applicable) and add to new Fragment instance
			ModuleUtilities.ModuleInfo modInfo = ModuleUtilities.getModuleInfo(moduleTypeStr);
			if(frag != null) {
				if(modInfo != null && modInfo.hasBundle()) {
					// Arguments are set on a fresh instance before it is added anywhere, as
					// Fragment requires.
					frag.setArguments(modInfo.getBundle());
				}
			}
		}
		catch(ClassNotFoundException e) {
			DebugLog.ex(e, moduleTypeStr, classFullPath);
		}
		catch(Exception e){
			DebugLog.ex(e, moduleTypeStr, classFullPath);
		}
		
		if(DebugLog.isInDebugMode())  DebugLog.d("---", frag);
		return frag;
	}

    /**
     * Get a custom native Module <code>Fragment</code>.
     * @param mboid <code>String</code> unique id for custom native
     * @return <code>Fragment</code> container of the custom native Module
     * to be added to a <code>FragmentActivity</code> or <code>null</code> if the type could not be found.
     */
    public static Fragment getCustomModule(String mboid) {
        if(DebugLog.isInDebugMode()) DebugLog.d("+++", "getModuleFragmentContainer()", mboid);

        Fragment frag;
        String type = ModuleUtilities.getCustomNativeType(mboid);
        DebugLog.d(type);
        // The type found for the mboId is passed on unchanged; the result may be null.
        frag = getModuleFragmentContainer(type);

        if(DebugLog.isInDebugMode())  DebugLog.d("---", frag);
        return frag;
    }
}
