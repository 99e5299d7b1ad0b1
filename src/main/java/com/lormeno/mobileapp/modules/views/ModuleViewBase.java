/*
 * Gives module view fragments an empty logAnalytics, so they record no analytics themselves.
 */
package com.lormeno.mobileapp.modules.views;

import com.lormeno.mobileapp.modules.SmartFragmentBase;

public class ModuleViewBase extends SmartFragmentBase {

	/* (non-Javadoc)
	 * @see com.lormeno.mobileapp.modules.SmartFragmentBase#logAnalytics()
	 */
	@Override
	protected void logAnalytics() {}
	
}
