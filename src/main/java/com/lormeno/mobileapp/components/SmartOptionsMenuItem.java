package com.lormeno.mobileapp.components;

/************************************************************************************
 * File: SmartOptionsMenuItem.java
 * Description: The SmartOptionsMenuItem class represents a single options menu item 
 * for a SmartModuleActivity. 
 */
public class SmartOptionsMenuItem {
    // Hold the menu item id.
    private int mItemId;
    // Hold the menu item title resource.
    private int mTitleRes;
    // Hold the menu title.
    private String mTitle;
    // Hold the menu item icon.
    private int mIconRes;
    // Hold the menu item icon drawable.
    private android.graphics.drawable.Drawable mIcon;
    // Hold a boolean indicating of the menu item is shown as an action or not.
    private boolean mShowAsAction;
    // Hold the is selected flag.
    private boolean mIsSelected;
	
	/************************************************************************************
	 * Function:    SmartOptionsMenuItem(int, int, int)
	 * 
	 * Description: The SmartOptionsMenuItem constructor for the class.
	 * 
	 * Inputs:      int itemId            - The Android Resource R.id.value.
	 *              int titleRes          - The title string resource.
	 *              int iconRes           - The drawable for the menu icon.
	 * Returns:     void
	 ***********************************************************************************/	
	public SmartOptionsMenuItem(int itemId, int titleRes, int iconRes) {	
		// New items are shown as actions by default. Title and icon Drawable stay null, so
		// addItemsToMenu falls back to the title and icon resources.
		this.mItemId = itemId;
		this.mTitleRes = titleRes;
		this.mIconRes = iconRes;
		this.mShowAsAction = true;
	}
	
	public boolean getShowAsAction() {
		return mShowAsAction;
	}

	/**
	 * Setting false makes addItemsToMenu pass 0 for this item, keeping it in the overflow
	 * regardless of the caller's value.
	 */
	public void setShowAsAction(boolean showAsAction) {
		this.mShowAsAction = showAsAction;
	}

    public String getTitle() {
        return mTitle;
    }

    /**
     * A non-empty title takes priority over mTitleRes when the Menu is built.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

	public android.graphics.drawable.Drawable getIcon() {
		return mIcon;
	}

	/**
	 * A non-null Drawable takes priority over mIconRes when the Menu is built.
	 */
	public void setIcon(android.graphics.drawable.Drawable icon) {
		this.mIcon = icon;
	}

	public int getItemId() {
		return mItemId;
	}

	/**
	 * Changing the id on one of the shared static items changes it for every menu that uses that
	 * item.
	 */
	public void setItemId(int itemId) {
		this.mItemId = itemId;
	}
	
	public int getIconRes() {
		return mIconRes;
	}

	public void setIconRes(int iconRes) {
		this.mIconRes = iconRes;
	}
	
	public int getTitleRes() {
		return mTitleRes;
	}

	public void setTitleRes(int titleRes) {
		this.mTitleRes = titleRes;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}
	
	public boolean getIsSelected() {
		return mIsSelected;
	}

    @Override
    public String toString() {
        return "SmartOptionsMenuItem{" +
                "mItemId=" + mItemId +
                ", mTitleRes=" + mTitleRes +
                ", mIconRes=" + mIconRes +
                ", mTitle='" + mTitle + '\'' +
                ", mIcon=" + mIcon +
                ", mShowAsAction=" + mShowAsAction +
                ", mIsSelected=" + mIsSelected +
                '}';
    }
}
