/*
 * Shared constants for canvas views: enums naming field, view, sharable and theme types; metadata
 * keys that Pickers reads and writes through ViewInterface; and reference screen sizes that
 * ViewUtilities divides by when scaling. The private constructor prevents instances.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.os.Build;

public final class ViewConstants {


	/**
	 * Package-visible prefix strings.
	 */
	protected static final String HTMLTOOL_PREFIX = "htmltool_";
	protected static final String WEBVIEW_PREFIX = "webview_";
	
	private ViewConstants() {
	}
	
	/*
	 * Types of fields.
	 */
	public enum FieldType {
		
		/**
		 * Mixes capitalized and lowercase names, so the exact spelling matters.
		 * ViewUtilities.isInput matches the nine user input names below case-insensitively, and
		 * isImage matches names starting with "img_".
		 */
		TextLabel, TextLabelHTML, Image,
		text_label, text_memo, text_html,
		img_icon, img_thumbnail, img_full,		
		img_background, img_foreground,			
		url_web, url_audio, url_video,			
		text_datetime,	text_address,			
		text_phone, text_email,
		text_time, text_date,
		check_box,	
		btn_reply, btn_retweet,
		btn_multidevice, btn_directions,
		btn_add_to_calendar, btn_bookmark,
		
		img,
		
		// user input types
		TextBox,
		DropDown,
		ImagePicker,
		DateTimePicker,
		DatePicker,
		TimePicker,
		TextArea,
		CheckBox,
		SliderBar,
		
		ignore,			// ignore this field 
		unknown,		// unknown field type
		
	    ButtonImage,
	    ButtonText,
	    
	    ToolHTMLDisplay,
		
		btn_customalert,
		
	}
	
	/**
	 * Metadata keys: showOptionsOnView reads the options key, and the date, time and date-time
	 * pickers all write their result under the selected-date key.
	 */
	public static final String META_MAPPING = "mapping";
	public static final String META_OPTIONS = "options";
	public static final String META_TARGET_ID = "targetId";
	public static final String META_CLASSIFICATION_ID = "classificationId";
	public static final String META_DATA_ELID = "elId";
	public static final String META_DATA_DTFORMAT = "formatDateTime";
	public static final String META_SELECTED_DATE = "selectedDate";
	/**
	 * Receives the id, or value, of the option picked in a dropdown.
	 */
	public static final String META_SELECTED_OPTION_ID = "selectedOptionId";
	/**
	 * Receives the camera or gallery URI set on an image view.
	 */
	public static final String META_SELECTED_IMAGE_URI = "selectedImageUri";
	public static final String REST_BODY_KEY = "rest_body_key";
	

	/*
	 * Types of dataviews the system knows about.
	 */
		
	public enum ViewType {
		
		/**
		 * Names include list, detail, gallery and menu views with their header and footer forms.
		 */
		classesMenu, detailView, detailViewFooter,	detailViewHeader, emptyListView, emptyListViewFooter,
		emptyListViewHeader, foldersView, inputView, itemSelectView, itemSelectViewHeader, itemSelectViewFooter,
		listView, listViewFooter, listViewHeader, menuListView, menuListViewFooter,	menuListViewHeader,
		photoGalleryDetailView, photoGalleryDetailViewFooter, photoGalleryDetailViewHeader, photoGalleryListView,
		photoGalleryListViewFooter,	photoGalleryListViewHeader

	}
	

	/*
	 * Types of data that can be shared.
	 */
	
	public enum SharableType {
		/**
		 * Fields that can be named as shared data, with none meaning nothing is shared.
		 */
		name, moduleName, description, caption, link, picture, source, 
		none, datestart, timestart, dateend, timeend,
	}
	
	/**
	 * Names of theme settings such as colors, sizes, positions and background images.
	 */
	public enum ThemeProperty {
		colorBg, colorText, colorPlaceholderText, cornerRadius, textSize, textAlignH,
		positionX, positionY, paddingX, paddingY, height, width, rowHeight,
		listRowEvenColorBg, listRowOddColorBg, scaleFactorY, imgPlaceholder, imageBg,
		widthInner, heightInner, colorBgSelected, colorTextSelected, textColor,
	    imageBgButton, imageBgSelected, imageBgSegment
	}

	
	/*
	 * USE_NEW_SHIFT is true from Android 4.4 "KitKat" on.
	 */
	
	public final static int DEFAULT_SCREEN_HEIGHT = 720;
	/**
	 * Divisor for height scaling: a usable height of 840 gives a ratio of 2.0.
	 */
	public static final int SCREEN_REFERENCE_HEIGHT = 420;
	public static final int JELLY_BEAN = 16;		// 4.1.x  Jelly Bean		
	public static final int KIT_KAT = 19;			// 4.4.x
	/**
	 * Computed once from the device SDK level when the class loads.
	 */
	public static final boolean USE_NEW_SHIFT = Build.VERSION.SDK_INT >= KIT_KAT;
	/**
	 * Divisor for text scaling: a usable width of 640 gives a ratio of 2.0.
	 */
	public static final int TEXT_SCREEN_REFERENCE_WIDTH = 320;

		
}
