/*
 * Builds the header and footer views for a module screen from the module's JSON config, puts them
 * into the activity's header and footer containers, and slides them in or out. set() is the main
 * entry point. It clears the views from the previous call, builds "<prefix>Header" and
 * "<prefix>Footer" views sized against the usable screen, fills them with content values, the
 * selected item's defaults and the shared click listener, then plays an enter animation. The
 * static sAnimateHeaderFooter flag is shared by all instances and picks the slide direction.
 * Animation is skipped only when the current module came from bottom navigation and the flag is
 * NO_ANIMATION.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;

import org.json.JSONObject;

public class DCMHeaderFooter
{
    //#########################
    //##       MEMBERS       ##
    //#########################
    private String mMboid;
    /**
     * Supplies the header and footer containers through findViewById, so its content layout must
     * already hold R.id.view_header and R.id.view_footer before set() runs.
     */
    private ActivityBase mSmartActivity;
    private JSONObject mModuleConfigJO;
    /**
     * Passed to setDefaultValues on both views on every set() call.
     */
    private String mSelectedItemGuid;
    private View.OnClickListener mButtonListener;

    /**
     * Both layout fields are null until set() finds a matching config, and stay null when none
     * exists, so every use checks them first.
     */
    private CanvasViewInterface headerViewLayout;
    private CanvasViewInterface footerViewLayout;

    public static final int NO_ANIMATION = 0;
    public static final int FORWARD_ANIMATION = 1;
    public static final int REVERSE_ANIMATION = -1;

    /**
     * Static and shared by every instance. FORWARD_ANIMATION makes views exit to the left and
     * enter from the right. NO_ANIMATION, REVERSE_ANIMATION or any other value takes the mirrored
     * slides whenever animation runs at all.
     */
    public static int sAnimateHeaderFooter = NO_ANIMATION;

    /**
     * Each prefix is joined with "Header" or "Footer" to form the config key, e.g. "detailView" +
     * "Header" gives "detailViewHeader".
     */
    public static final String DETAIL_VIEW_PREFIX = "detailView";
    public static final String ITEM_SELECT_VIEW_PREFIX = "itemSelectView";
    public static final String MENU_LIST_VIEW_PREFIX = "menuListView";
    public static final String LIST_VIEW_PREFIX = "listView";
    public static final String EMPTY_LIST_VIEW_PREFIX = "emptyListView";
    public static final String EMPTY_DETAIL_VIEW_PREFIX = "emptyDetailView";

    /** Photo Gallery View specifics */
    public static final String PG_LIST_VIEW_PREFIX = "photoGalleryListView";

    //##########################
    //##       METHODS        ##
    //##########################
    public DCMHeaderFooter(ActivityBase smartActivity, String mboId, 
    		JSONObject moduleConfigJO, View.OnClickListener buttonListener)
    {
       // Delegates with an empty GUID, so setDefaultValues later receives "" rather than null.
       this(smartActivity, mboId, "", moduleConfigJO, buttonListener);
    }

    public DCMHeaderFooter(ActivityBase smartActivity, String mboId,
            String selectedItemGUID, JSONObject moduleConfigJO, View.OnClickListener buttonListener)
    {
        mSmartActivity = smartActivity;
        mMboid = mboId;
        mModuleConfigJO = moduleConfigJO;
        mButtonListener = buttonListener;
        mSelectedItemGuid = selectedItemGUID;
        animateHeaderFooterExit(smartActivity); //Destroy/Animate out any previous header/footer
    }

    public CanvasViewInterface getHeaderViewLayout()
    {
        return headerViewLayout;
    }

    public CanvasViewInterface getFooterViewLayout()
    {
        return footerViewLayout;
    }

    /**
     * Animation runs unless both conditions hold: the module came from bottom navigation and the
     * flag is NO_ANIMATION. For example, a bottom-nav module with the flag at FORWARD_ANIMATION
     * slides out to the left. A non-bottom-nav module with NO_ANIMATION still animates and takes
     * the else branch, sliding to the right.
     */
    public void animateHeaderFooterExit(Activity activity)
    {
        LaunchedModules launchedMods = LaunchedModules.getInstance();
        boolean isModFromBotNav = launchedMods.isCurrentModuleFromBottomNav();
        if ( (!isModFromBotNav) || (sAnimateHeaderFooter != NO_ANIMATION) )
        {
            // The cast requires the CanvasViewInterface implementation to be a RelativeLayout; any
            // other view type throws ClassCastException here.
            if(headerViewLayout != null){
                if(sAnimateHeaderFooter == FORWARD_ANIMATION)
                    AnimationUtilities.startViewExitAnimation(
                            activity, R.anim.slide_to_left,
                            (RelativeLayout)headerViewLayout);
                else
                    AnimationUtilities.startViewExitAnimation(
                            activity, R.anim.slide_to_right,
                            (RelativeLayout)headerViewLayout);
            }
            if(footerViewLayout != null){
                if(sAnimateHeaderFooter == FORWARD_ANIMATION)
                    AnimationUtilities.startViewExitAnimation(
                            activity, R.anim.slide_to_left,
                            (RelativeLayout)footerViewLayout);
                else
                    AnimationUtilities.startViewExitAnimation(
                            activity, R.anim.slide_to_right,
                            (RelativeLayout)footerViewLayout);
            }
        }
    }

    public void set(String viewPrefix, ContentValues contentValues)
    {
        // Must run before the fields are reassigned below. Otherwise the references to the
        // previous views would be lost while those views stayed visible.
        hideAndRemoveViews();

        LaunchedModules launchedMods = LaunchedModules.getInstance();
        // Read once and reused for both the header and footer decisions, so both take the same
        // animation choice.
        boolean isModFromBotNav = launchedMods.isCurrentModuleFromBottomNav();

        // Header
        headerViewLayout = loadHeaderFooterView(viewPrefix,"Header");

        // Set Values
        if (headerViewLayout != null)
        {
            RelativeLayout headerView = (RelativeLayout) mSmartActivity.findViewById(R.id.view_header);
            // The new canvas view is added on top of anything the container already holds. Only
            // the old canvas views are emptied, not the container itself.
            headerView.addView(headerViewLayout.getView());
            headerView.setVisibility(View.VISIBLE);

            // Content values are optional. With null, only the defaults and listeners below are
            // applied.
            if(contentValues != null){
                headerViewLayout.setContentValues(contentValues, false);
            }

            // Runs after the content values on every call, even when none were given.
            headerViewLayout.setDefaultValues(mSelectedItemGuid);
            if(mButtonListener != null){
                headerViewLayout.setButtonListeners(mButtonListener);
            }

            // Same rule as the exit animation. Entry directions mirror the exit: forward enters
            // from the right, anything else from the left.
            if ( (!isModFromBotNav) || (sAnimateHeaderFooter != NO_ANIMATION) )
            {
                if(sAnimateHeaderFooter == FORWARD_ANIMATION)
                    AnimationUtilities.startViewEnterAnimation(
                            mSmartActivity, (RelativeLayout)headerViewLayout,
                            R.anim.slide_from_right);
                else
                    AnimationUtilities.startViewEnterAnimation(
                            mSmartActivity, (RelativeLayout)headerViewLayout,
                            R.anim.slide_from_left);
            }
        }

        // Footer
        footerViewLayout = loadHeaderFooterView(viewPrefix,"Footer");

        // Set Values
        if (footerViewLayout != null)
        {
            RelativeLayout footerView = (RelativeLayout) mSmartActivity.findViewById(R.id.view_footer);
            footerView.addView(footerViewLayout.getView());
            footerView.setVisibility(View.VISIBLE);

            if(contentValues != null){
                footerViewLayout.setContentValues(contentValues, false);
            }

            footerViewLayout.setDefaultValues(mSelectedItemGuid);

            if(mButtonListener != null){
                footerViewLayout.setButtonListeners(mButtonListener);
            }

            if ( (!isModFromBotNav) || (sAnimateHeaderFooter != NO_ANIMATION) )
            {
                if(sAnimateHeaderFooter == FORWARD_ANIMATION)
                    AnimationUtilities.startViewEnterAnimation(
                            mSmartActivity, (RelativeLayout)footerViewLayout,
                            R.anim.slide_from_right);
                else
                    AnimationUtilities.startViewEnterAnimation(
                            mSmartActivity, (RelativeLayout)footerViewLayout,
                            R.anim.slide_from_left);
            }
        }

    }

    /**
     * Returns null when the module config has no view under prefix+description, which makes set()
     * skip that part. Theme width and height are fractions of the usable screen: width 1.0 on a
     * usable width of 720 gives 720, and height 0.1 on 1200 gives 120. The cast to int truncates
     * any fraction.
     */
    private CanvasViewInterface loadHeaderFooterView(String viewPrefix, String viewDescription)
    {
        CanvasViewInterface canvasView = null;

        ConfigJsonGeneralViewData canvasViewData =
                ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO,
                        viewPrefix+viewDescription);
        // Create View
        if (canvasViewData != null)
        {
            int width = (int)((double)AppConstants.USABLE_WIDTH * canvasViewData.theme.width);
            int height = (int)((double)AppConstants.USABLE_HEIGHT * canvasViewData.theme.height);
            canvasView = CanvasViewFactory.getView(mSmartActivity, mMboid, canvasViewData,
                    width,height,new ColorDrawable(ColorUtils.parseMCDColor(canvasViewData.theme.colorBg)),false);
        }

        return canvasView;
    }

    /**
     * Hides and empties the current canvas views but keeps the fields pointing at them. The next
     * set() replaces the fields.
     */
    public void hideAndRemoveViews()
    {
        if(headerViewLayout != null){
            ((RelativeLayout)headerViewLayout).setVisibility(View.GONE);
            ((RelativeLayout)headerViewLayout).removeAllViews();
        }
        if(footerViewLayout != null){
            ((RelativeLayout)footerViewLayout).setVisibility(View.GONE);
            ((RelativeLayout)footerViewLayout).removeAllViews();
        }
    }

}
