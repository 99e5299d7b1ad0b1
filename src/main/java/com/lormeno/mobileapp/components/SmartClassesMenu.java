/*
 * Builds the horizontal classifications menu shown in a module activity. The constructor loads the
 * classification rows under the given root node and clears the menu container.
 * buildClassesMenuView then fills that container with a CanvasHorizontalScrollView and shows it.
 * The setInitialSelectedButton methods select a button in that scroll view, so they need
 * buildClassesMenuView to have created it first.
 */
package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasHorizontalScrollView;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;

import java.util.ArrayList;

public class SmartClassesMenu
{
	private SmartModuleActivity mSmartActivity;
	private String mMboId;
	private ConfigJsonClassesMenuData mClassesMenuData;
	private ArrayList<ContentValues> mClassMenuItemAL;
	private CanvasHorizontalScrollView mHorizontalScrollView;
	private android.view.View.OnClickListener mListener;
	
	public SmartClassesMenu (SmartModuleActivity activity, ConfigJsonDCMData configData, String mboid, String rootNodeId,
			View.OnClickListener listener)
	{
		mSmartActivity = activity;
		mMboId = mboid;
		mClassesMenuData = configData.views.mClassesMenuConfigData;
		mListener = listener;
		
		ClassificationsTable table = new ClassificationsTable(mSmartActivity, mMboId);
		mClassMenuItemAL = table.getClassificationsForContent(mMboId, rootNodeId);
		
		// Removes any menu left from an earlier screen, so nothing shows until
		// buildClassesMenuView runs.
		clearLayout(activity);
	}
	
	public static void clearLayout(Activity activity)
	{
		if (activity != null)
		{
			RelativeLayout classesMenu = (RelativeLayout) activity.findViewById(R.id.view_classes_menu);
			if (classesMenu != null)
			{
				classesMenu.removeAllViews();
				classesMenu.setVisibility(View.GONE);
			}
		}
	}
	
	public void buildClassesMenuView()
	{
		RelativeLayout classesMenu = (RelativeLayout) mSmartActivity.findViewById(R.id.view_classes_menu);
		// The menu stays hidden when the layout lacks the container, the config has no classes
		// menu data, or no classifications were loaded.
		if (classesMenu != null && mClassesMenuData != null && AppUtility.isValidArrayList(mClassMenuItemAL))
		{
			// The height is the usable height times the theme height factor, cast to an int, e.g.
			// 800 times 0.1 gives 80.
			mHorizontalScrollView = new CanvasHorizontalScrollView(mSmartActivity, mMboId, mClassesMenuData, 
					AppConstants.USABLE_WIDTH, (int)(AppConstants.USABLE_HEIGHT * mClassesMenuData.mThemeData.height),
					new ColorDrawable(
							ColorUtils.parseMCDColor(mClassesMenuData.mSegmentData.mThemeData.colorBg)));
			
			mHorizontalScrollView.setData(mClassMenuItemAL);
			mHorizontalScrollView.setButtonListeners(mListener);
			classesMenu.addView(mHorizontalScrollView.getView());
			classesMenu.setVisibility(View.VISIBLE);
		}
	}
	
	public ViewInterface setInitialSelectedButton()
	{
		// Defaults to the first classification's id, so the list must not be empty.
		String classificationId = mClassMenuItemAL.get(0).getAsString("id");
		return setInitialSelectedButton(classificationId);		
	}
	
	public ViewInterface setInitialSelectedButton(String classificationId)
	{
		return mHorizontalScrollView.setInitialSelectedButton(classificationId);
	}
}
