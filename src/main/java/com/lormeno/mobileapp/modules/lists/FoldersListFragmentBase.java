/*
 * Abstract list fragment that shows the folder (classification) rows whose parentId equals this
 * fragment's parent id, read from ClassificationsTable in listPriority order. onCreate takes the
 * parent id from its arguments and the folder view config, and onActivityCreated opens the
 * module's table. refreshFoldersView, reached through refreshListFragment, loads rows into
 * mListContentAL, which the inner adapter reads on every call. Each row is a canvas view with a
 * clickable overlay on top that shows pressed and raised looks and carries the row's
 * classification id and name in its tag. Overlay clicks go through onListItemClick to
 * mFoldersViewListener, which subclasses set to receive folder taps.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class FoldersListFragmentBase extends SmartArrayListFragment {
    /**
     * Argument key for the parent classification id.
     */
    protected final static String KEY_PARENTID = "key_parentId";
    /**
     * Key for the folder name in the overlay's tag bundle.
     */
    protected final static String KEY_CLASSIFICATION_NAME = "classification_name";

    protected String mParentId;
    /**
     * Id last forwarded to the listener; a repeat tap on the same folder is ignored until this
     * changes. It is reset to null in onCreate.
     */
    protected String mLastClickClassificationItemGuid;
    protected ConfigJsonGeneralViewData mFoldersViewConfigData;
    protected FoldersViewAdapter mFoldersViewAdapter;
    /**
     * Receives folder taps; while null, taps are dropped.
     */
    protected OnFoldersViewClickListener mFoldersViewListener;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        if ( DebugLog.isInDebugMode()){
            DebugLog.v( "+++", "onCreate()", savedInstanceState, "---" );
        }

        super.onCreate( savedInstanceState );
        Bundle args = getArguments();
        if( args != null ) {
            mParentId = args.getString( KEY_PARENTID );
        }

        mLastClickClassificationItemGuid = null;
        if( mConfigJsonData != null ) {
            mFoldersViewConfigData = mConfigJsonData.views.mFoldersViewConfigData;
            // The module's content URL comes from the config's source URL.
            mModuleContentUrl = mConfigJsonData.generalData.mSourceURL;
        }
    }

    @Override
    protected void setSmartArrayAdapter() {
        mFoldersViewAdapter = new FoldersViewAdapter( mSmartActivity );
        setListAdapter( mFoldersViewAdapter );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {

        if ( DebugLog.isInDebugMode()){
            DebugLog.v( "+++", "onActivityCreated()", savedInstanceState, "---" );
        }

        super.onActivityCreated( savedInstanceState );
        // When restoring from saved state no table is created here, and refreshFoldersView skips
        // loading while the table is null.
        if( savedInstanceState == null ) {
            mClassificationsTable = new ClassificationsTable( mSmartActivity, mMboId );
        }
    }

    protected void refreshFoldersView() {

        if ( DebugLog.isInDebugMode()){
            DebugLog.v( "+++", "refreshFoldersView()", "---" );
        }

        DebugLog.d( "mParentId=" + mParentId );
        if( mClassificationsTable != null ) {
            try {
                // A null or empty parent id becomes "", so a root list queries rows whose parentId
                // is the empty string.
                if( TextUtils.isEmpty( mParentId ) ) mParentId = "";
                String[] selectionArgs = { mParentId };
                // Builds the where clause on parentId for the one argument.
                String selection = DatabaseUtilities.formQuerySelection( "parentId", selectionArgs );
                // Replaces the list reference; the adapter reads the field directly, so
                // notifyDataSetChanged shows the new rows.
                mListContentAL = mClassificationsTable.getContentValues( null, selection, selectionArgs, "listPriority ASC" );

                DebugLog.d( mListContentAL );
                if( mFoldersViewAdapter != null ) {
                    mFoldersViewAdapter.notifyDataSetChanged();
                }
            }
            catch( Exception ex ) {
                DebugLog.ex( ex, "SQL CAST failed, listPriority needs to be a number." );
            }
        }
    }

    @Override
    public void onListItemClick( ListView listView, View v, int position, long id ) {
        if( mFoldersViewListener != null ) {
            // The view is the row overlay, whose tag is the bundle set in getView.
            Bundle vTag = (Bundle) v.getTag();
            String dataId = vTag.getString( "key_classificationId" );

            DebugLog.d( "onListItemClick:", "position=" + position, "mFoldersViewListener=" + mFoldersViewListener, "id="+dataId );
            // Null ids and the same id as the last tap are skipped. Tapping folder A twice gives
            // one callback, while A then B gives two.
            if( dataId != null && !dataId.equals( mLastClickClassificationItemGuid ) ) {
                mLastClickClassificationItemGuid = dataId;
                // Passes the row position, the folder id and the parent id this list was built
                // for.
                mFoldersViewListener.onFoldersViewItemClick( position, dataId, mParentId );
            }
        }
    }

    public interface OnFoldersViewClickListener {
        void onFoldersViewItemClick( int classificationPosition, String classificationId, String parentId );
    }

    @Override
    protected void refreshListFragment() {
        // A list refresh reloads the folders from the table.
        refreshFoldersView();
    }

    protected class FoldersViewAdapter extends ArrayAdapter<ContentValues> {
        /**
         * Divisor for choosing even or odd row colors.
         */
        private static final int TWO = 2;

        /**
         * Row size and colors come from the folder view theme; without that config they keep Java
         * defaults.
         */
        protected AbsListView.LayoutParams mRowParams;
        protected int mRowHeight;
        protected int mEvenRowBackgdColor;
        protected int mOddRowBackgdColor;

        public FoldersViewAdapter( SmartModuleActivity activity ) {
            // The base adapter gets the list as it is now, but getCount and getView read
            // mListContentAL itself, so a later replacement is still seen.
            super( activity, 0, mListContentAL );

            if( mFoldersViewConfigData != null ) {
                mEvenRowBackgdColor = ColorUtils.parseMCDColor( mFoldersViewConfigData.theme.listRowEvenColorBg );
                mOddRowBackgdColor = ColorUtils.parseMCDColor( mFoldersViewConfigData.theme.listRowOddColorBg );
                // The theme row height is scaled with adjustPxByRatio before use.
                mRowHeight = ViewUtilities.adjustPxByRatio( mFoldersViewConfigData.theme.rowHeight );
                mRowParams = new AbsListView.LayoutParams( AppConstants.USABLE_WIDTH, mRowHeight );
            }
        }

        @Override
        public int getCount() {
            return mListContentAL != null ? mListContentAL.size() : 0;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            // Position must be within mListContentAL, which getCount guarantees for the current
            // list.
            final ContentValues rowValues = mListContentAL.get( position );

            if ( DebugLog.isInDebugMode()){
                DebugLog.v( "+++", "getView()", position, rowValues, "---" );
            }


            RelativeLayout resultRow;
            final CanvasViewInterface rowLayout;
            RelativeLayout rowOverlay;
            int rowBackgroundColor;
            String id;
            String name;

            // Positions 0, 2, 4 use the even color and 1, 3, 5 use the odd color.
            if( position % TWO == 0 ) {
                rowBackgroundColor = mEvenRowBackgdColor;
            }
            else {
                rowBackgroundColor = mOddRowBackgdColor;
            }

            String key;
            key = "id";
            // A missing id or name key yields null.
            id = rowValues.containsKey(key)?rowValues.getAsString(key):null;
            key = "name";
            name = rowValues.containsKey(key)?rowValues.getAsString(key):null;

            // A new row is built from a colored background layout, the canvas row view and an
            // overlay on top, and a holder kept in its tag lets it be reused.
            if( convertView == null ) {
                resultRow = new RelativeLayout( mSmartActivity );
                resultRow.setLayoutParams( mRowParams );
                resultRow.setBackgroundColor( rowBackgroundColor );

                boolean isLandscape = false;
                // A transparent background lets the row color set above show through the canvas
                // view.
                rowLayout = CanvasViewFactory.getView( mSmartActivity, mMboId, mFoldersViewConfigData, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable( Color.TRANSPARENT ), isLandscape );
                if( rowLayout != null ) {
                    resultRow.addView( rowLayout.getView() );
                }

                // Add an overlay for the row's highlight when selecting (clicking) a row.
                // This needs to be in front of the above rowLayout.
                rowOverlay = new RelativeLayout( mSmartActivity );
                rowOverlay.setLayoutParams( mRowParams );
                rowOverlay.setBackgroundResource( R.drawable.list_item_raisedgradient );
                resultRow.addView( rowOverlay );

                rowOverlay.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // The click is sent straight to the fragment's onListItemClick with the
                        // overlay as the view, so its bundle tag can be read.
                        ListView listView = (ListView) parent;
                        onListItemClick( listView, v, position, v.getId() );
                        // Update overlay color to show pressed state
                        v.setBackgroundResource( R.drawable.subtlepressedgradient );
                    }
                } );

                rowOverlay.setOnTouchListener( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch( View v, MotionEvent event ) {
                        // DOWN and MOVE show the pressed look, and any other action, such as UP or
                        // CANCEL, restores the raised look.
                        switch( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                // Update overlay color to show pressed state
                                v.setBackgroundResource( R.drawable.subtlepressedgradient );
                                break;
                            default:
                                // Update overlay color to show raised state
                                v.setBackgroundResource( R.drawable.list_item_raisedgradient );
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the click listener still
                        // fires.
                        return false;
                    }
                } );

                ListRowViewHolder referenceHolder = new ListRowViewHolder();
                referenceHolder.mResultRow = resultRow;
                referenceHolder.mRowLayout = rowLayout;
                referenceHolder.mRowOverlay = rowOverlay;

                resultRow.setTag( referenceHolder );
            }
            else {
                // A recycled row gets its child views back from the holder instead of building new
                // ones.
                ListRowViewHolder retrievedReferences = (ListRowViewHolder) convertView.getTag();
                resultRow = retrievedReferences.mResultRow;
                rowLayout = retrievedReferences.mRowLayout;
                rowOverlay = retrievedReferences.mRowOverlay;
                // A recycled row may have had the other parity, so reapply its color.
                resultRow.setBackgroundColor( rowBackgroundColor );
            }

            if( rowLayout != null ) {
                // The full row values are applied first, then a set holding only the name under
                // "Folder Name".
                rowLayout.setContentValues(rowValues,false);
                rowLayout.setTag( "SmartLayoutView" );
                ContentValues listItemValues = new ContentValues();
                listItemValues.put("Folder Name", name);
                rowLayout.setContentValues( listItemValues, false );
                rowLayout.setClassificationId(id);
            }


            if( rowOverlay != null ) {
                // Provide the overlay an item specific bundle.
                Bundle dataBundle = new Bundle();
                dataBundle.putString( KEY_CLASSIFICATION_NAME, name );
                dataBundle.putString( "key_classificationId", id );
                rowOverlay.setTag( dataBundle );
            }

            return resultRow;
        }
    }
}
