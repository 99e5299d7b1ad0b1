package com.lormeno.mobileapp.config_json;

/**
 * values which are defined at server side and used by application.
 *
 */
public final class MCDConfigJsonValues {

	public static final class ClassificationNameValues{
		/**
		 * Compared against a server-defined name, so the space and capitals must match exactly.
		 */
		public static final String Classes_Menu = "Classes Menu";

	}
}
