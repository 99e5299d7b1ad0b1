package com.lormeno.mobileapp.components.framework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This is the adapter class that is used to retrieve the data items that are to be
 * displayed and convert them such that they can be displayed in the
 * <ListView>
 */
public class ListAdapter extends BaseListAdapter<RESTHttpResponseFromJsonObject>
{
	//############################################
	//# METHODS
	//############################################

	/**
	 * This is the default constructor for the <ListAdapter> object.
	 * 
	 * @param listComponent
	 *            A <ListComponent> object is passed to this method so that the
	 *            adapter can get access to the list items that are to be display
	 *            by this adapter.
	 * @param configurationDataComponent
	 *            A reference to the components configuration data is passed to
	 *            this method to all it to load each row with its view.
	 */
	public ListAdapter( ListComponent listComponent, ConfigRESTComponent configurationDataComponent )
	{
		super( listComponent, configurationDataComponent );
	}

	//#*****************************************************************************************
	// These methods deal with the data items list
	//#*****************************************************************************************
	
	/**
	 * This method is used to extract a data item from the <ArrayList> object. There is not much magic happening
	 * here.
	 * 
	 * @param index
	 * 			index the position of this data item. The position is zero-based.
	 * 
	 * @return A <RESTHttpResponseFromJsonObject> containing a single data item is returned, or null if the list is empty.
	 */
	@Override
	public RESTHttpResponseFromJsonObject getItem( int index )
	{
		RESTHttpResponseFromJsonObject listItem = null;
		
		// Only a null or empty list yields null; the index itself is not range-checked.
		if ( mListItems != null && mListItems.size() > 0 )
		{
			listItem = mListItems.get( index );
		}
		
		return listItem;
	}
	
	//#*****************************************************************************************
	//# The following methods are used to build the views that are displayed in the activity
	//#*****************************************************************************************

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible.
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * 
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		DebugLog.method( 7, position, convertView, parent );

		//#
		//# Declare variables
		//#
		ListRowViewHolder referenceHolder;
		RESTHttpResponseFromJsonObject listIemMapper = getItem( position );
		final RelativeLayout resultRow;
		final CanvasViewInterface rowLayout;
        final RelativeLayout rowOverlay;
		String guid;
		int rowBackgroundColor;
		
		// Row identifier is the position as text, e.g. position 3 gives "3", stored on the overlay
		// below.
		guid = "" + position;

		DebugLog.d(listIemMapper);
		
		//#
		//# Now construct the view that will be returned
		//#
		
		// Set the background colour
		if ( position % 2 == 0 )
		{
			// Alternates colours: positions 0, 2, 4 use the even colour, 1, 3, 5 the odd one.
			rowBackgroundColor = mEvenRowBackgdColor;
		}
		else
		{
			rowBackgroundColor = mOddRowBackgdColor;
		}
		
		// Builds the row only when there is no recycled view; otherwise the holder stored in the
		// tag supplies the existing children.
		if ( convertView == null )
		{
			// Create the new row view
			resultRow = new RelativeLayout(mListComponent.getActivity());
			resultRow.setLayoutParams( mRowParams );
			
			// Construct the view into which all the rows read and write from
			rowLayout = CanvasViewFactory.getView( mListComponent.getActivity(), mConfigurationDataComponent, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(Color.TRANSPARENT), false );
			
			// Add the childView to the Canvas
			resultRow.addView( rowLayout.getView() );
			
			//#
			//# Add a clear button that can be used to detect that the user has pressed this row
			//#
			rowOverlay = new RelativeLayout(mListComponent.getActivity());
			rowOverlay.setLayoutParams( mRowParams );
			rowOverlay.setBackgroundResource( R.drawable.list_item_raisedgradient );
			// Added after the canvas so the overlay sits on top and receives the row's touches.
			resultRow.addView( rowOverlay );

			// Now to save a reference of the objects for later retrieval. Save a reference to the 
			// created objects.
			referenceHolder = new ListRowViewHolder();

			referenceHolder.mResultRow = resultRow;
			referenceHolder.mRowLayout = rowLayout;
			referenceHolder.mRowOverlay = rowOverlay;
			
			resultRow.setTag( referenceHolder );
		}
		else
		{
			referenceHolder = ( ListRowViewHolder ) convertView.getTag();
			resultRow = referenceHolder.mResultRow;
			rowLayout = referenceHolder.mRowLayout;
			rowOverlay = referenceHolder.mRowOverlay;
		}

		final ListView parentList = (ListView)parent;
		final int itemPosition = position;
		// Listeners are set on every bind so the captured position matches the item now shown, not
		// the one the recycled row was built for.
		rowOverlay.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				mListComponent.onListItemClick(parentList , v, itemPosition, v.getId());
				v.setBackgroundResource(R.drawable.subtlepressedgradient);
			}
		}); 
		
		rowOverlay.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				// Passes the canvas view rather than the overlay as the pressed row view.
				mListComponent.onListItemLongPress(parentList, rowLayout.getView(), itemPosition, v.getId());
				
				v.setBackgroundResource(R.drawable.subtlepressedgradient);
				
				return true;
			}
		});
		
		rowOverlay.setOnTouchListener(new View.OnTouchListener() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
			        // DOWN and MOVE show the pressed look; UP, CANCEL and any other action restore
			        // the raised look.
			        case MotionEvent.ACTION_MOVE:
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.subtlepressedgradient);
			        break;
			            
			        default:
			            v.setBackgroundResource(R.drawable.list_item_raisedgradient);
			        break;
				}
				// Returning false lets the click and long-click listeners still receive the
				// gesture.
				return false;
			}
		});

		
		// Remove the multi select check box from the row if it is present
		RelativeLayout childContainer = rowLayout.getChildContainer();
		// Checked on every bind because a recycled row may still hold the check box; it is removed
		// only if it is a direct child of this container.
		View checkBoxView = childContainer.findViewWithTag( "check_box" );
		if ( checkBoxView instanceof ViewInterface )
		{
			ViewInterface viewElem = ( ViewInterface ) checkBoxView;
			if ( viewElem.getView().getParent() == childContainer )
			{
				childContainer.removeView( viewElem.getView() );
			}
		}
		
        //#
        //# Set up the rows background colour
        //#
		resultRow.setBackgroundColor( rowBackgroundColor );
                
        // Defaults and old values are cleared before binding, so a recycled row never shows the
        // previous item's data. A null item leaves the row empty.
        rowLayout.setDefaultValues(null);
        //#
        //# Remove the data in the row
        //#
        rowLayout.clearContentValues();		

    	//#
        //# Now set the data values into the views
        //#
        if ( listIemMapper != null )
        {
            rowLayout.setValues( listIemMapper );
        }
                        
		//#
		//# Store the GUID into this row for later use
		//#
		Bundle dataBundle = new Bundle();
		dataBundle.putString( "key_guid", guid );

		// The tag is replaced on every bind so it always carries this position's identifier.
		rowOverlay.setTag( dataBundle );
		//
		// We are done
		//
		return resultRow;
	}
}
