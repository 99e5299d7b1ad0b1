/*
 * Holds the parent id and icon, image and thumbnail values of one classification row. The values
 * are copied from ContentValues keyed by column name, either from a given row or from the row in a
 * list whose "id" matches a classification id.
 */
package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import java.util.ArrayList;

public class FolderData {
    public String parentId;
    public String classIcon;
    public String classImage;
    public String classThumb;

    public FolderData(final String classId, final ArrayList<ContentValues> classValuesAL) {
        if(classValuesAL != null && !classValuesAL.isEmpty()) {
            for (final ContentValues values : classValuesAL) {
                // Every matching row overwrites the fields, so the last match wins. With no match,
                // all four fields stay null. classId must be non-null whenever the list has rows.
                if (classId.equals(values.getAsString("id"))) {
                    setDataFroContentValues(values);
                }
            }
        }
    }

    public FolderData(final ContentValues values) {
        if(values != null) {
            setDataFroContentValues(values);
        }
    }

    /**
     * A missing key gives null for that field rather than failing.
     */
    private void setDataFroContentValues(final ContentValues values) {
        parentId = values.getAsString("parentId");
        classIcon = values.getAsString("classIcon");
        classImage = values.getAsString("classImage");
        classThumb = values.getAsString("classThumb");
    }

    @Override
    public String toString() {
        return "FolderData{" +
                "parentId='" + parentId + '\'' +
                ", classIcon='" + classIcon + '\'' +
                ", classImage='" + classImage + '\'' +
                ", classThumb='" + classThumb + '\'' +
                '}';
    }
}
