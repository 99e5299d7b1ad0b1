/*
 * Links one item guid to the folder data of every classification the item belongs to. One
 * constructor queries the classifications table for the guid directly. The other filters preloaded
 * classification-to-item rows and resolves each one against preloaded classification rows.
 * folderDataAL stays null when the guid is invalid or no link rows are given.
 */
package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class ItemViewFolderDataMap {
    public String guid;
    public ArrayList<FolderData> folderDataAL;

    public ItemViewFolderDataMap(final SmartModuleActivity activity, final String moduleId, final ContentValues values) {
        guid = values.getAsString("guid");

        // When the guid is invalid, no query runs and folderDataAL stays null. A valid guid with
        // no rows gives an empty list instead.
        if(AppUtility.isValidString(guid)) {
            folderDataAL = new ArrayList<>();

            final ClassificationsTable classTable = new ClassificationsTable(activity, moduleId);
            final ArrayList<ContentValues> classValuesAL = classTable.getFolderDataByGuid(guid);

            if (AppUtility.isValidArrayList(classValuesAL)) { // class values are values for guid
                for (ContentValues classValues : classValuesAL) {
                    folderDataAL.add(new FolderData(classValues));
                }
            }
        }
    }

    /**
     * guid must be non-null when ctiValuesAL has rows. Each call scans every link row, so building
     * maps for many items costs items times link rows.
     */
    public ItemViewFolderDataMap(final String guid, final ArrayList<ContentValues> ctiValuesAL, final ArrayList<ContentValues> classValuesAL) {
        this.guid = guid;

        if (ctiValuesAL != null && !ctiValuesAL.isEmpty()) {
            folderDataAL = new ArrayList<>();

            for (final ContentValues values : ctiValuesAL) {
                // Only link rows whose itemId equals this guid add an entry. For example, two such
                // rows give two FolderData entries, each looked up by its classificationId.
                if (guid.equals(values.getAsString("itemId"))) {

                    // If the classificationId has no matching row in classValuesAL, the entry is
                    // still added but all its fields are null.
                    folderDataAL.add(new FolderData(values.getAsString("classificationId"), classValuesAL));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "GuidToFolderDataMap{" +
                "guid='" + guid + '\'' +
                ", folderDataAL=" + folderDataAL +
                '}';
    }
}
