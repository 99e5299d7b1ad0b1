/*
 * Makes the carousel appear endless when there are two or more rows: it reports Integer.MAX_VALUE
 * pages and folds each page position back onto the real row list with a modulo before delegating
 * to PagerViewAdapter.
 */
package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.view.ViewGroup;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;

import java.util.ArrayList;

/**
 * Recycle your views if you use this adapter.
 */
public class InfinitePagerAdapter extends PagerViewAdapter {

	public InfinitePagerAdapter(ConfigJsonDCMData configJsonData, ArrayList<ContentValues> contentValuesAL, String moduleId, String moduleType, String mboId, SmartModuleActivity smartActivity, double width, double height, boolean isEdmvc) {
		super(configJsonData, contentValuesAL, moduleId, moduleType, mboId, smartActivity, width, height, isEdmvc);
	}

	public final int getRealCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		// With zero or one row the real count is returned, so a single page does not repeat.
		return getRealCount() <= 1 ? getRealCount() : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (getRealCount() <= 0) {
			return null;
		}

		// With 3 rows, position 7 maps to row 1.
		int virtualPosition = position % getRealCount();
		return super.instantiateItem(container, virtualPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (getRealCount() <= 0) {
			return;
		}

		int virtualPosition = position % getRealCount();
		super.destroyItem(container, virtualPosition, object);
	}
}
