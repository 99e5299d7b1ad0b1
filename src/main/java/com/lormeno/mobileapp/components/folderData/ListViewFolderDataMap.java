/*
 * Builds folder data for a whole list of items with only two table reads: all
 * classification-to-item link rows and all classification rows. Each item's guid is then matched
 * against these in memory. getFolderData looks up the result by item id and returns null when
 * nothing was built or matched.
 */
package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class ListViewFolderDataMap {
    /**
     * Holds one map per input item, in the input order. It stays null if the item list, the link
     * rows or the classification rows are empty.
     */
    private ArrayList<ItemViewFolderDataMap> mFolderDataMapAL;

    public ListViewFolderDataMap(final SmartModuleActivity activity, final String moduleId, final List<ContentValues> valuesAL) {
        if (valuesAL != null && !valuesAL.isEmpty()) {
            final ClassificationToItemsTable ctiTable = new ClassificationToItemsTable(activity, moduleId);
            final ArrayList<ContentValues> ctiValuesAL = ctiTable.getContentValues(null, null, null, null);

            if (AppUtility.isValidArrayList(ctiValuesAL)) {

                final ClassificationsTable classTable = new ClassificationsTable(activity, moduleId);
                // Only these columns are read, and they are exactly the keys FolderData needs:
                // "id" for matching plus the four stored fields.
                final String[] classProjection = {"id", "parentId", "classIcon", "classImage", "classThumb"};
                final ArrayList<ContentValues> classValuesAL = classTable.getContentValues(classProjection, null, null, null);

                if (AppUtility.isValidArrayList(classValuesAL)) {
                    mFolderDataMapAL = new ArrayList<>();

                    for (final ContentValues values : valuesAL) {
                        mFolderDataMapAL.add(new ItemViewFolderDataMap(values.getAsString("guid"), ctiValuesAL, classValuesAL));
                    }
                }
            }
        }
    }

    /**
     * Does a linear scan and returns the first map whose guid equals itemId. itemId must be
     * non-null when any maps exist.
     */
    public ItemViewFolderDataMap getFolderData(final String itemId) {
        if (AppUtility.isValidArrayList(mFolderDataMapAL)) {
            for (ItemViewFolderDataMap folderDataMap : mFolderDataMapAL) {
                if(itemId.equals(folderDataMap.guid)) {
                    return folderDataMap;
                }
            }
        }

        return null;
    }
}
