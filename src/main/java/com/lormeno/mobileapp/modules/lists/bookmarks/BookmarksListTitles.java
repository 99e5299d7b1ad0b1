/*
 * Works out where group title rows sit in a flat list that mixes titles with bookmark rows, with
 * one title before each run of rows that share a module mboid. It also maps list positions back to
 * bookmark row indexes. setTitles fills the shared title list from bookmark rows already ordered
 * by mboid, taking each title from the config modules table. getTitle and getContentValuesRowIdx
 * then answer per-position queries against that list.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to manage bookmarked list titles
 */
public class BookmarksListTitles {
    public static final int INVALID_ROW = -1;

    private ConfigJsonModulesTable mConfigJsonModulesTable = null;
    /**
     * Kept in ascending list position; getContentValuesRowIdx compares consecutive entries and
     * relies on this order.
     */
    private ArrayList<BookmarkTitle> mBookmarksTitles = new ArrayList<>();

    public BookmarksListTitles(SmartModuleActivity smartActivity) {
        mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance(smartActivity);
    }

    public void setTitles(ArrayList<ContentValues> contents, boolean resetTitles) {
        if (resetTitles) {
            mBookmarksTitles.clear();
        }

        //Titles and content are in the same order
        String savMboId = contents.get(0).getAsString("module_mboid");
        // Requires a non-empty list, since the get(0) call above throws on an empty one; the first
        // group's title takes position 0.
        setTitle(0, savMboId);

        for (int i=1; i<contents.size(); i++) {
            String curMboId = contents.get(i).getAsString("module_mboid");

            if (!savMboId.equals(curMboId)) {
                //Title Row Found insert
                savMboId = curMboId;
                // getCount() is the number of titles already placed, so adding it to the row index
                // gives the list position. For mboids A,A,B,B,C the titles land at 0, 1+2=3 and
                // 2+4=6, leaving bookmark rows at 1,2,4,5,7.
                setTitle(getCount() + i, savMboId);
            }
        }
    }

    private void setTitle(int position, String moduleMboId) {
        String[] selectionArgs = {moduleMboId};
        // Uses the first matching row's displayName, or "-" when the table has no row for the
        // mboid.
        ArrayList<ContentValues> valuesAL = mConfigJsonModulesTable.getContentValuesByColumn("mboid", selectionArgs, null);
        String s = "-";
        if ((valuesAL != null) && ( valuesAL.size() > 0))  {
            s = valuesAL.get(0).getAsString("displayName");
        }
        mBookmarksTitles.add(new BookmarkTitle(position, s, moduleMboId));
    }

    public int getCount() {
        return mBookmarksTitles.size();
    }

    public ArrayList<BookmarkTitle> getBookmarksTitles() {
        return mBookmarksTitles;
    }

    public BookmarkTitle getTitle(int position) {
        BookmarkTitle title = null;

        for (BookmarkTitle t : mBookmarksTitles) {
            if (position == t.mListPosition) {
                title = t;
                break;
            }
        }

        return title;
    }

    /**
     * For a given list position (0 based counting all titles and contents) returns the content values row
     * number (0 based counting contents only)
     * @param position
     * @return the RAW content values row number, or INVALID_ROW if the position is a title row
     */
    public int getContentValuesRowIdx(int position) {
        int realRow = INVALID_ROW;

        BookmarkTitle title = getTitle(position);
        if (title == null) {
            int limit = getCount() -1;
            boolean found = false;

            // Finds the two consecutive titles around the position and subtracts the i+1 titles
            // before it. With titles at 0,3,6, position 4 falls at i=1 and gives row 2.
            for (int i=0; i < limit; i++) {
                if ((position > mBookmarksTitles.get(i).mListPosition) && (position < mBookmarksTitles.get(i + 1).mListPosition)) {
                    realRow = position - (i + 1);
                    found = true;
                    break;
                }
            }

            // Past the last title, all titles precede the position, so position 7 gives 7-3=4.
            // With no titles, limit is -1, the loop is skipped and the position comes back
            // unchanged.
            if (!found) {
                realRow = position - (limit + 1);
            }


        }

        return realRow;
    }

    /**
     * Management of Bookmark Title
     */
    public class BookmarkTitle {
        public int mListPosition = 0;
        public String mTitle = null;
        public String mSourceListModuleMboId = null;

        public BookmarkTitle(int position, String title, String mboId) {
            mListPosition = position;
            mTitle = title;
            mSourceListModuleMboId = mboId;
        }
    }

}
