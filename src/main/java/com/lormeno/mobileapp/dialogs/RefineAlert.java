/*
 * Refine dialog built on SearchAlert that adds a match-all or match-any choice for the selected
 * keywords. The constructor finds the match views and restores the saved mode from the activity.
 * OK stores the keywords and the mode on the activity and then notifies the listener. The match
 * area is visible only when keywords were found.
 */
package com.lormeno.mobileapp.dialogs;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

public class RefineAlert extends SearchAlert
{
	private RelativeLayout mMatchArea = null;
	private RadioButton mMatchAllRadio = null;
	private RadioButton mMatchAnyRadio = null;


	public RefineAlert(SmartModuleActivity smartActivity, SearchRefineDialogListener searchRefineListener, ConfigJsonModuleData moduleConfigData)
	{
		super(smartActivity, searchRefineListener, moduleConfigData, R.layout.dialog_serch_refine_layout, R.string.Refine, R.drawable.ic_filter);

		mMatchArea = (RelativeLayout) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_AreaId);
		mMatchAllRadio = (RadioButton) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_All_RadioId);
		mMatchAnyRadio = (RadioButton) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_Any_RadioId);
        restorePrevRadioButtons();
	}

	@Override
	protected void onClickOK(KeywordProperty[] kpArr)
	{
		// Save the selected keywords and match mode, then notify the listener
		RadioGroup matchRadioGrp = (RadioGroup) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_RadioGrpId);
		// Any state other than "all" checked, including nothing checked, is stored as match-any.
		boolean isMatchAll = (matchRadioGrp.getCheckedRadioButtonId() == R.id.SearchRefineDlg_Match_All_RadioId);
		mSmartActivity.setCurModuleRefineKeywords(kpArr, isMatchAll);
		mSearchRefineListener.handleOKClick();
	}

	/**
	 * Runs only when the match-all button exists, and then assumes the match-any button exists
	 * too.
	 */
	protected void restorePrevRadioButtons()
	{
		boolean savedMatchAll = mSmartActivity.isCurModuleRefineMatchAll();
		if (mMatchAllRadio != null)
		{
			mMatchAllRadio.setChecked(savedMatchAll);
			mMatchAnyRadio.setChecked(!savedMatchAll);
		}
	}


	@Override
	protected void setKeywordsFoundViews(boolean isFound)
	{
		// The base class updates its views first; the match area then takes the same visibility as
		// the keyword results.
		super.setKeywordsFoundViews(isFound);
		int visibility = isFound?View.VISIBLE:View.GONE;
		mMatchArea.setVisibility(visibility);
	}
}
