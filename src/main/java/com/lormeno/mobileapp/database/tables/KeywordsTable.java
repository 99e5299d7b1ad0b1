package com.lormeno.mobileapp.database.tables;

import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the keywords of the list content for a module.
 */

public class KeywordsTable extends SmartDbTableBase {

    public static final String LIST_CONTENT_KEYWORD = "content_keywords";
    /**
     * One keyword table per module, with mboId substituted into the name.
     */
    private static final String TABLE_NAME = "list_content_keywords_table_mboid_%s";
    private static final ColumnInfo[] COLUMN_INFOS =
            {
                    new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    new ColumnInfo(LIST_CONTENT_KEYWORD, "TEXT")
            };

    protected ArrayList<String> mKeywordsArr = new ArrayList<>();

    /**
     * Constructor of the Table calls the super constructor and intializes the table name and column info.
     *
     * @param con context
     */
    public KeywordsTable(Context con, String mboId) {
        super(con);
        createTableIfNotExists(String.format(TABLE_NAME, mboId), COLUMN_INFOS);
    }

    /**
     * A null list returns false without touching the table. If the table is missing it is created
     * first, and isClearTable has nothing to clear. Otherwise old keywords are removed only when
     * isClearTable is true, and new ones are appended.
     */
    public boolean storeListKeywordsToDataBase(List<String> keywordsList, boolean isClearTable) {
        boolean status = false;
        if (keywordsList != null) {
            if (!exists()) {
                createTableIfNotExists();
            } else if (isClearTable) {
                mDatabaseManager.emptyTable(mTableName);
            }
            status = mDatabaseManager.bulkInsertQuery(mTableName, keywordsList, LIST_CONTENT_KEYWORD);
        }
        return status;
    }
}
