/*
 * String names for actions and action types, kept apart from the integer type codes used by the
 * event classes.
 */
package com.lormeno.mobileapp.components.framework.events;

public class Event {

	// Events
	public static final String ACTION_LOAD = "LOAD";
	public static final String ACTION_CLICK = "CLICK";
	public static final String ACTION_SUBMIT = "SUBMIT";
	/**
	 * ACTION_DELETE equals TYPE_DELETE and ACTION_SUBMIT equals TYPE_SUBMIT, so a bare string
	 * cannot tell an action from a type.
	 */
	public static final String ACTION_DELETE = "DELETE";

	// Action Types
	public static final String TYPE_REFRESH = "REFRESH";
	public static final String TYPE_REST = "REST";
	public static final String TYPE_GOTO = "GOTO";
	public static final String TYPE_DELETE = "DELETE";
	public static final String TYPE_SUBMIT = "SUBMIT";
	public static final String TYPE_DISMISS = "DISMISS";


}
