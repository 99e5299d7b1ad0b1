/*
 * Base list adapter that holds rows of type T in a list and takes its row height and even/odd row
 * colours from the component theme. addMoreItems appends a page of rows and removeAllItems empties
 * the list; each of them notifies the list view. Subclasses supply getView and getItem and use the
 * stored height, params and colours.
 */
package com.lormeno.mobileapp.components.framework;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{
    protected static final int TWO = 2;

    protected int mRowHeight;
    protected AbsListView.LayoutParams mRowParams;
    protected int mEvenRowBackgdColor;
    protected int mOddRowBackgdColor;

    protected ListComponent mListComponent;
    protected ConfigRESTComponent mConfigurationDataComponent;
    protected List<T> mListItems = new ArrayList<>();


    public BaseListAdapter( ListComponent listComponent, ConfigRESTComponent configurationDataComponent )
    {
        mListComponent = listComponent;
        mConfigurationDataComponent = configurationDataComponent;

        // With no theme, the height and colours stay 0 and mRowParams stays null.
        if( configurationDataComponent != null && configurationDataComponent.componentTheme != null )
        {
            // The configured row height is scaled by the screen ratio before it is used as the
            // pixel height of each row.
            mRowHeight = ViewUtilities.adjustPxByRatio( configurationDataComponent.componentTheme.rowHeight );
            mRowParams = new AbsListView.LayoutParams( AppConstants.USABLE_WIDTH, mRowHeight );
            mEvenRowBackgdColor = ColorUtils.parseMCDColor( configurationDataComponent.componentTheme.listRowEvenColorBg );
            mOddRowBackgdColor = ColorUtils.parseMCDColor( configurationDataComponent.componentTheme.listRowOddColorBg );
        }
    }


    @Override
    public long getItemId( int position )
    {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public int getCount()
    {
        return ( mListItems != null ) ? mListItems.size() : 0;
    }


    public void addMoreItems( List<T> items )
    {
        if( mListItems != null )
        {
            // Appends rather than replaces, so repeated pages of results accumulate in order.
            mListItems.addAll( items );
            notifyDataSetChanged();
        }
    }


    public void removeAllItems()
    {
        if( mListItems != null )
        {
            mListItems.clear();
            notifyDataSetChanged();
        }
    }
}
