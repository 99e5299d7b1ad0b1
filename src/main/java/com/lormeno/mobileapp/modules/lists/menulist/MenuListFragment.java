package com.lormeno.mobileapp.modules.lists.menulist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Underlying Fragment for the MenuListModule
 */
public class MenuListFragment extends SmartListFragmentBase {

    /**
     * The interface that the hosting module must implement to receive a callback when an item is clicked.
     */
    public interface OnMenuListClickListener {
        /**
         * A menu list item was clicked.
         *  @param position            - position within adapter.
         * @param childData           - ConfigJsonChildData for the selected Item.
         */
        void onMenuListItemClick(final int position, final ConfigJsonChildData childData);
    }

    private OnMenuListClickListener mMenuListClickListener;
    private MenuListArrayAdapter mAdapter;

    /**
     * The default constructor for {@link MenuListFragment} must be left empty.
     * Use {@link #newInstance(String)} to create fragment instances.
     */
    public static MenuListFragment newInstance(final String mboId) {
        MenuListFragment mMenuListFragment = new MenuListFragment();

        final Bundle args = new Bundle();
        args.putString("key_mboId", mboId);

        mMenuListFragment.setArguments(args);
        return mMenuListFragment;
    }

    /**
     * Called when a fragment is first attached to its activity.
     * onCreate(Bundle) will be called after this.
     */
    @Override
    public void onAttach(Context context) {
        // The listener is the fragment in R.id.module_layout cast to MenuListModule. If the cast
        // fails, the exception is logged and the listener stays null, so item clicks are dropped.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach(activity)", context, "---");
        }
        super.onAttach(context);

        if (mSmartActivity != null) {
            try {
                mMenuListClickListener = (MenuListModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
        }
        DebugLog.d("onAttach: mMenuListClickListener=" + mMenuListClickListener);
    }

    /**
     * Called when the Fragment's activity has been created and this Fragment's view hierarchy instantiated.
     * Can be used to do final initialization once these are created or to provide supplemental setup
     * for the fragment, specifically once it knows that the containing activity is done with its own creation.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onActivityCreated(savedInstanceState)", savedInstanceState, "---");
        }

        super.onActivityCreated(savedInstanceState);
        // The adapter is built only after the base class has finished onActivityCreated.
        configureMenuList();
        mHeaderFooter.set("menuListView", null);
    }

    /**
     * This method will be called when an item in the list is selected.
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onListItemClick(l, v, position, id)", l, v, position, id, "---");
        }

        // Clicks are ignored until configureMenuList has created the adapter. With no listener
        // attached they are ignored as well.
        if (position >= 0 && mAdapter != null) {
            try {

                final ConfigJsonChildData childData = mAdapter.getItem(position);
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("ConfigJsonChildData", childData);
                }
                if (mMenuListClickListener != null) {
                    mMenuListClickListener.onMenuListItemClick(position, childData);
                }
            } catch (ClassCastException ex) {
                DebugLog.ex(ex);
            }
        }
    }

    /**
     * Configure MenuList.
     * <ul>
     * <li>1) read menu list items from the JSON config data</li>
     * <li>2) populate adapter with menu list items from JSON data</li>
     * </ul>
     */
    private void configureMenuList() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "configureMenuList()", "---");
        }

        // Without a menu list view config no adapter is set, so the list stays empty and clicks
        // are ignored.
        if ((mConfigJsonData != null) && (mConfigJsonData.views.mMenuListViewConfigData != null)) {
            final ArrayList<ConfigJsonChildData> adapterArrayList = getMenuListViewItems(mConfigJsonData);
            mAdapter = new MenuListArrayAdapter(mSmartActivity, adapterArrayList);
            setListAdapter(mAdapter);
        }
    }

    /**
     * Get DCM Config for Menu List.
     *
     * @param configJsonData - The JSON config data for Menu List.
     * @return ArrayList<ConfigJsonChildData> - The Menu List Adapter items.
     */
    private static ArrayList<ConfigJsonChildData> getMenuListViewItems(final ConfigJsonDCMData configJsonData) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getMenuListViewItems(configJsonData)", configJsonData);
        }

        // The array is copied into a new ArrayList because Arrays.asList returns a fixed-size
        // list, and ArrayAdapter add or remove on it would throw.
        final ArrayList<ConfigJsonChildData> arrayList = new ArrayList<ConfigJsonChildData>();
        arrayList.addAll(Arrays.asList(configJsonData.views.mMenuListViewConfigData.mChildDataArr));

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", arrayList);
        }
        return arrayList;
    }

    /**
     * MenuListArrayAdapter - ArrayAdapter for Menu List.
     */
    public class MenuListArrayAdapter extends ArrayAdapter<ConfigJsonChildData> {

        MenuListArrayAdapter(final Context context, final ArrayList<ConfigJsonChildData> adapterArrayList) {
            // Resource id 0 is passed because getView builds every row itself and never inflates
            // from a layout.
            super(context, 0, adapterArrayList);
        }

        /**
         * Get a View that displays the data at the specified position in the data set.
         *
         * @param position    - The position of the item within the adapter's data set of the item whose view we want.
         * @param rowView     - The old view to reuse, if possible. Note: You should check that this view is non-null and
         *                    of an appropriate type before using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      - The parent that this view will eventually be attached to
         * @return resultRow  - A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(final int position, final View rowView, final ViewGroup parent) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "getView(position, rowView, parent)", position, rowView, parent, "---");
            }

            final ConfigJsonChildData childData = getItem(position);
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("childData", childData);
            }

            final int backgroundColor = ColorUtils.parseMCDColor(childData.theme.colorBg);
            final int rowHeight = ViewUtilities.adjustPxByRatio(childData.theme.rowHeight);
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("backgroundColor=" + backgroundColor, "rowHeight=" + rowHeight);
            }

            // Row and overlay share these params, so the overlay covers the whole row.
            final AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, rowHeight);

            RelativeLayout resultRow;
            CanvasViewInterface rowLayout;
            RelativeLayout rowOverlay;

            // Only new rows get their views and touch listener built. Recycled rows reuse the
            // views kept in the tag.
            if (rowView == null) {

                resultRow = new RelativeLayout(mSmartActivity);
                resultRow.setLayoutParams(rowParams);
                resultRow.setBackgroundColor(backgroundColor);

                // Create new rowLayout
                rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, AppConstants.USABLE_WIDTH, rowHeight, new ColorDrawable(Color.TRANSPARENT), false);

                if (rowLayout != null) {
                    resultRow.addView(rowLayout.getView());
                }

                // The overlay is added after the canvas layout, so it lies on top and receives the
                // row's touches and clicks.
                rowOverlay = new RelativeLayout(mSmartActivity);
                rowOverlay.setLayoutParams(rowParams);

                resultRow.addView(rowOverlay);

                // Set Selector on touch.
                rowOverlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, final MotionEvent motionEvent) {
                        // The pressed gradient is shown only for items with a target. Any other
                        // action, such as up or cancel, clears it. Returning false lets the event
                        // go on to the click listener.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                if (childData.mAppBlockTarget != null) {
                                    view.setBackgroundResource(R.drawable.subtlepressedgradient);
                                }
                                break;
                            default:
                                view.setBackgroundResource(0);
                                break;
                        }
                        return false;
                    }
                });

                // Hold ViewHolder in tag.
                final ListRowViewHolder referenceHolder = new ListRowViewHolder();
                referenceHolder.mResultRow = resultRow;
                referenceHolder.mRowLayout = rowLayout;
                referenceHolder.mRowOverlay = rowOverlay;

                resultRow.setTag(referenceHolder);

            } else {
                // Retrieve ViewHolder from tag.
                final ListRowViewHolder retrievedReferences = (ListRowViewHolder) rowView.getTag();
                resultRow = retrievedReferences.mResultRow;
                rowLayout = retrievedReferences.mRowLayout;
                rowOverlay = retrievedReferences.mRowOverlay;
            }

            if (rowLayout != null) {
                rowLayout.setData(childData);
                rowLayout.setDefaultValues(null);

                if (rowOverlay != null) {
                    final ListView parentList = (ListView) parent;
                    final int itemPosition = position;
                    // The click listener is replaced on every bind, so a recycled row reports its
                    // current position. The overlay's view id is passed as the row id.
                    rowOverlay.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            onListItemClick(parentList, view, itemPosition, view.getId());
                            view.setBackgroundResource(R.drawable.subtlepressedgradient);
                        }
                    });
                }
            }

            if (resultRow != null) {
                // The color is set again on every bind because a recycled row still shows the
                // previous item's color.
                resultRow.setBackgroundColor(backgroundColor);
            }

            return resultRow;
        }
    }
}
