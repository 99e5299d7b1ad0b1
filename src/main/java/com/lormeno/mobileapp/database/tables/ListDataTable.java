/*
 * Keeps one SQLite table of list items per module id and builds the SQL used to search and filter
 * it. Each table has an auto-increment _id, five fixed text columns and one column per configured
 * field. Creating the table from field configuration first compares the live columns with the
 * wanted ones through the inner UpdateHelper. When they differ, the old rows are read out, the
 * table is dropped and rebuilt, and the kept rows are reinserted with blanks for new columns.
 * Other methods look up rows by item guid, insert batches of ContentValues and join items to a
 * classification table, while the static builder turns active search and refine keywords and an
 * optional view id into a SELECT string.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.ui.canvas.ViewConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;

public class ListDataTable extends SmartDbTableBase {

    public static final String VERSION_UNKNOWN = "unknown";
    public static final String VERSION_EUGL_OLD = "old euql";
    public static final String VERSION_EUGL_NEW = "new eugl";

    /**
     * Per-module table name; a module id of "7" gives list_data_table_mboid_7.
     */
    public static final String LIST_DATA_TABLE_FORMAT = "list_data_table_mboid_%s";

    public static final String COL_TABLE_VERSION = "version";
    public static final String COL_UPDATE_TIME = "update_time_millis";
    public static final String COL_ITEM_GUID = "guid";
    public static final String COL_KEYWORD = "keyword";
    public static final String COL_CLASSIFICATION = "classification";

    /**
     * Both doCreateTable and UpdateHelper.initNewColumns read this array, so changing it alters
     * the created schema and also the comparison that decides whether an existing table is
     * rebuilt.
     */
    private final static String[] StaticTextColumns = { COL_TABLE_VERSION,
            COL_UPDATE_TIME, COL_ITEM_GUID, COL_KEYWORD, COL_CLASSIFICATION};

    /**
     * Configured fields whose columns follow the fixed ones; filled by
     * createTableIfNotExists(ConfigJsonFieldsData) and cleared only when an existing table is
     * rebuilt.
     */
    protected ArrayList<ConfigJsonFieldData> mFieldDataAL = new ArrayList<ConfigJsonFieldData>();

    public ListDataTable(Context context, String mboId) {
        super(context);
        // Passes the per-module table name built from mboId.
        createTableIfNotExists((String.format(LIST_DATA_TABLE_FORMAT, mboId)), null);
    }

    public boolean createTableIfNotExists(JSONArray fieldsJA) {
        ConfigJsonFieldsData jsonData = new ConfigJsonFieldsData(fieldsJA);
        return createTableIfNotExists(jsonData);
    }

    public boolean createTableIfNotExists(ConfigJsonFieldsData fieldsData) {
        // The existence check decides whether old rows and columns must be inspected before the
        // create step.
        boolean what = mDatabaseManager.tableExists(mTableName);
        boolean needUpdate = false;
        UpdateHelper uh = null;
        DebugLog.d("mTableName=" + mTableName + ", exist=" + what);

        if (what) {  // table exists
            uh = new UpdateHelper();    // this line must go before table is dropped
            // getExistTableValues returns a nonzero count only when the columns differ and rows
            // exist, so mColumnsDiffer is checked too; it forces a rebuild of a table whose
            // columns changed but which holds no rows.
            if (uh.getExistTableValues(fieldsData) > 0 || uh.mColumnsDiffer) {
                needUpdate = true;
            }
            DebugLog.d("mTableName=" + mTableName + ", needUpdate=" + needUpdate);
            if (needUpdate) {
                // The old rows were already copied into the helper, so dropping here lets the
                // create below build the new schema.
                mDatabaseManager.dropTableIfExists(mTableName);
                mFieldDataAL.clear();
            }
        }

        // Null field entries are skipped, as in initNewColumns, so the columns created and the
        // columns compared stay the same.
        for (ConfigJsonFieldData fieldData : fieldsData.mFieldDataArr) {
            if (fieldData != null) {
                mFieldDataAL.add(fieldData);
            }
        }

        ColumnInfo[] columnInfoList = new ColumnInfo[mFieldDataAL.size()];
        for (int i = 0; i < mFieldDataAL.size(); i++) {
            // Each field's column type comes from its data type name, e.g. "text_datetime" gives
            // DATETIME and anything else TEXT.
            columnInfoList[i] = new ColumnInfo(mFieldDataAL.get(i).mColName,
                                               getSQLiteDataType(mFieldDataAL.get(i).mDataType).toString());
        }

        doCreateTable(columnInfoList);

        // Rows are restored only after a rebuild; if the old table had no rows the helper list
        // stays null and the new table starts empty.
        if (needUpdate && uh.getExistValuesAL() != null) {
            mDatabaseManager.insertRows(mTableName, uh.getExistValuesAL());
        }
        return true;

    }

    public boolean createTableIfNotExists(ArrayList<String> dataCols) {
        // All columns given in this form are created as TEXT columns.
        ColumnInfo[] columnInfoList = new ColumnInfo[dataCols.size()];
        for (int i = 0; i < dataCols.size(); i++) {
            columnInfoList[i] = new ColumnInfo(dataCols.get(i), SQLiteDataType.TEXT.toString());
        }
        return doCreateTable(columnInfoList);
    }

    private boolean doCreateTable(ColumnInfo[] columnInfoList) {

        // Columns are appended in the order _id, the five fixed text columns, then the given
        // columns, the same names UpdateHelper expects when it compares schemas.
        mTableColumns.add(new ColumnInfo("_id", SQLiteDataType.INTEGER.toString() + " PRIMARY KEY AUTOINCREMENT"));
        // The following static columns go first
        for (String col : StaticTextColumns) {
            mTableColumns.add(new ColumnInfo(col, SQLiteDataType.TEXT.toString()));
        }

        Collections.addAll(mTableColumns, columnInfoList);
        return super.createTableIfNotExists();

    }


    /**
     * returns true if a row with the given item guid exists.
     */
    public boolean containsItem(String guid) {
        boolean result = false;
        String[] selectionArgs = new String[]{guid};
        // Matches rows whose guid column equals the given value; the count alone decides the
        // result.
        Cursor c = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_GUID, selectionArgs, null);
        if (c != null) {
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }
        // The database is closed on every call, even when the query returned no cursor.
        mDatabaseManager.closeDatabase();
        DebugLog.d("mTableName=" + mTableName + ", result=" + result);
        return result;
    }


    /**
     * insert content to this database, optionally emptying the table first
     * and stamping every row with the current update time.
     */
    public boolean insertContentsToDataTable(ArrayList<ContentValues> ceList,
                                             boolean resetTable, boolean updateTime) {
        boolean result = false;
        // A null or empty list returns false without touching the table, even when resetTable is
        // true.
        if (ceList != null && ceList.size() > 0) {

            if (resetTable) {
                mDatabaseManager.emptyTable(mTableName);
            }

            if (updateTime) {
                // One timestamp string is shared by the whole batch and written into the caller's
                // ContentValues in place.
                String tnow = Long.toString(System.currentTimeMillis());
                for (ContentValues values : ceList) {
                    values.put(COL_UPDATE_TIME, tnow);
                }
            }

            long retVal = insertRows(ceList);
            // Any non-negative value from insertRows counts as success.
            if (retVal >= 0) {
                result = true;
            }
            else {
                result = false;
            }
        }
        DebugLog.d("mTableName=" + mTableName, "resetTable=" + resetTable, "result=" + result);
        return result;
    }

    /**
     * returns a list of ContentValues (dictionaries) where item guid (i.e. guid) equals the specified serial #
     */
    public ArrayList<ContentValues> getCustomAlertValuesAL(String snum, String customTableAlertDateTimeCol, String customTableAlertEventNameCol) {
        ArrayList<ContentValues> valuesAL;
        // With a valid serial number only rows whose guid equals it are read; otherwise every row
        // is read with the same column choice.
        if (AppUtility.isValidString(snum)) {
            String[] whereArgs = new String[]{snum};
            String where = DatabaseUtilities.formQuerySelection(COL_ITEM_GUID, whereArgs);
            if (AppUtility.isValidString(customTableAlertEventNameCol) && AppUtility.isValidString(customTableAlertDateTimeCol)) {
                // The projection is always guid, followed by whichever of the date-time and
                // event-name columns are valid, in that order; e.g. only a date-time column "due"
                // gives {guid, due}.
                String[] cols = {COL_ITEM_GUID, customTableAlertDateTimeCol, customTableAlertEventNameCol};
                valuesAL = getContentValues(cols, where, whereArgs, null);
            }
            else if (AppUtility.isValidString(customTableAlertEventNameCol)) {
                String[] cols = {COL_ITEM_GUID, customTableAlertEventNameCol};
                valuesAL = getContentValues(cols, where, whereArgs, null);
            }
            else if (AppUtility.isValidString(customTableAlertDateTimeCol)) {
                String[] cols = {COL_ITEM_GUID, customTableAlertDateTimeCol};
                valuesAL = getContentValues(cols, where, whereArgs, null);
            }
            else {
                String[] cols = {COL_ITEM_GUID};
                valuesAL = getContentValues(cols, where, whereArgs, null);
            }
        }
        else {
            // no guid given: fetch values from all rows
            if (AppUtility.isValidString(customTableAlertEventNameCol) && AppUtility.isValidString(customTableAlertDateTimeCol)) {
                String[] cols = {COL_ITEM_GUID, customTableAlertDateTimeCol, customTableAlertEventNameCol};
                valuesAL = getContentValues(cols, null, null, null);
            }
            else if (AppUtility.isValidString(customTableAlertEventNameCol)) {
                String[] cols = {COL_ITEM_GUID, customTableAlertEventNameCol};
                valuesAL = getContentValues(cols, null, null, null);
            }
            else if (AppUtility.isValidString(customTableAlertDateTimeCol)) {
                String[] cols = {COL_ITEM_GUID, customTableAlertDateTimeCol};
                valuesAL = getContentValues(cols, null, null, null);
            }
            else {
                String[] cols = {COL_ITEM_GUID};
                valuesAL = getContentValues(cols, null, null, null);
            }
        }
        return valuesAL;
    }

    public ArrayList<ContentValues> rawQueryClassification(String ctiTable, String classificationId, boolean closeDatabase) {
        // Joins items to the given table on itemId = guid and keeps rows whose classificationId
        // equals the argument, which is bound as a parameter rather than placed into the SQL text.
        String query = String.format("SELECT * FROM %s INNER JOIN %s ON %s = %s WHERE %s = ?",
                mTableName, ctiTable, "itemId", ListDataTable.COL_ITEM_GUID,
                "classificationId");
        String[] selectionArgs = new String[] { classificationId };
        DebugLog.d("sql=" + query);
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        Cursor c = db.rawQuery(query, selectionArgs);
        ArrayList<ContentValues> values = getContentValuesAL(c);
        // Leaving the database open lets a caller run further queries on the same connection.
        if (closeDatabase == true) {
            db.close();
        }
        return values;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // static methods here
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a full database query, provided a SmartModuleActivity
     * which looks up the current search and refinement keywords to plug into a
     * passed in query
     *
     * @param smActivity - instance of SmartModuleActivity where it is possible to have active search/refinement
     * @return fullQuery - the full query for the requesting class
     */
    public static String fullQueryListDataTable(SmartModuleActivity smActivity, String listDataTableName, String classificationsTableName, String cti_table, String viewID) {
        // Uses no ORDER BY and a limit of -1, which adds no LIMIT clause.
        return fullQueryListDataTable(smActivity, listDataTableName, classificationsTableName, cti_table, viewID, null, -1);
    }

    /**
     * Creates a full database query, provided a SmartModuleActivity
     * which looks up the current search and refinement keywords to plug into a
     * passed in query
     *
     * @param smActivity - instance of SmartModuleActivity where it is possible to have active search/refinement
     * @return fullQuery - the full query for the requesting class
     */
    public static String fullQueryListDataTable(SmartModuleActivity smActivity, String listDataTableName, String classificationsTableName, String cti_table, String viewID, String orderByColumn) {
        // Uses a limit of -1, which adds no LIMIT clause.
        return fullQueryListDataTable(smActivity, listDataTableName, classificationsTableName, cti_table, viewID, orderByColumn, -1);
    }

    /**
     * Creates a full database query, provided a SmartModuleActivity
     * which looks up the current search and refinement keywords to plug into a
     * passed in query
     *
     * @param smActivity - instance of SmartModuleActivity where it is possible to have active search/refinement
     * @return fullQuery - the full query for the requesting class
     */
    public static String fullQueryListDataTable(SmartModuleActivity smActivity, String listDataTableName, String classificationsTableName, String cti_table, String viewID, String orderByColumn, int limit) {
        String fullQuery;
        // Both keyword arrays come from the activity's current module; either may be null or
        // empty, which adds no filter for that group.
        KeywordProperty[] savedKeywordPropArr = smActivity.getCurModuleSearchKeywords();
        KeywordProperty[] savedRefinePropArr = smActivity.getCurModuleRefineKeywords();
        DebugLog.d("refreshListFragment: keywords=" + savedKeywordPropArr);

        // INNER JOIN is where both sides SHARE THE SAME key value
        if (AppUtility.isValidString(viewID)) {
            // With a view id the query starts from the classifications table as c and reaches
            // items as d through joins added further down; otherwise items are selected directly
            // as d.
            fullQuery = "SELECT DISTINCT d.* FROM " + classificationsTableName + " c ";
        }
        else {
            fullQuery = "SELECT DISTINCT d.* FROM " + listDataTableName + " d ";
        }

        String selection = "";
        // Only active keywords count, and every one must appear in the keyword column as a
        // substring.
        if (savedKeywordPropArr != null && savedKeywordPropArr.length > 0) {
            ArrayList<String> tmpKeywords = new ArrayList<String>();
            for (KeywordProperty prop : savedKeywordPropArr) {
                if (prop.mActive) {
                    tmpKeywords.add(prop.mKeyword);
                }
            }

            if (tmpKeywords.size() > 0) {
                for (int i = 0; i < tmpKeywords.size(); i++) {
                    // Active keywords "red" and "blue" give d.keyword LIKE '%red%' AND d.keyword
                    // LIKE '%blue%'; quotes in a keyword are doubled first.
                    selection += "d." + ListDataTable.COL_KEYWORD + " LIKE '%" + escapeSqlLiteral(tmpKeywords.get(i))
                            + "%' ";
                    if (i + 1 < tmpKeywords.size()) {
                        selection += "AND ";
                    }
                }
            }
        }

        if (savedRefinePropArr != null && savedRefinePropArr.length > 0) {

            ArrayList<String> tmpRefine = new ArrayList<String>();
            for (KeywordProperty prop : savedRefinePropArr) {
                if (prop.mActive) {
                    tmpRefine.add(prop.mKeyword);
                }
            }

            if (tmpRefine.size() > 0) {
                // The refine group is joined to any keyword clause with AND and wrapped in
                // parentheses so its own OR terms cannot escape.
                if (selection != "") {
                    selection += "AND ";
                }
                selection += "( ";
                for (int i = 0; i < tmpRefine.size(); i++) {
                    selection += "d." + ListDataTable.COL_CLASSIFICATION + " LIKE '%"
                            + escapeSqlLiteral(tmpRefine.get(i)) + "%' ";
                    if (i + 1 < tmpRefine.size()) {
                        // Match-all joins refine terms with AND, otherwise OR; e.g. "a" and "b"
                        // with match-any give ( d.classification LIKE '%a%' OR d.classification
                        // LIKE '%b%' ).
                        if (smActivity.isCurModuleRefineMatchAll() == true) {
                            selection += "AND ";
                        }
                        else {
                            selection += "OR ";
                        }
                    }
                }
                selection += ") ";
            }
        }

        // Check if we are getting a stored view instead of just setting the keywords
        if (AppUtility.isValidString(viewID)) {
            if (AppUtility.isValidString(classificationsTableName) && AppUtility.isValidString(cti_table)) {
                // The chain links classification c.id to cti.classificationId and cti.itemId to
                // the item guid, so items are reached only through their classification rows.
                fullQuery += String.format("JOIN %s cti ON c.%s = cti.%s JOIN %s d ON cti.%s = d.%s ", cti_table, "id", "classificationId", listDataTableName, "itemId", ListDataTable.COL_ITEM_GUID);
            }

            if (selection != "") {
                selection += "AND ";
            }

            // The view id is compared as a quoted literal with its quotes doubled, and is always
            // ANDed after the keyword and refine clauses.
            selection += String.format("c.%s == '%s' ", "id", escapeSqlLiteral(viewID));
        }

        if (selection != "") {
            // WHERE is added only when at least one clause was built, so with no keywords and no
            // view every item row is returned.
            fullQuery += "WHERE " + selection;
        }

        // see if we wanted to add an 'ORDER BY', if it is specified
        if (AppUtility.isValidString(orderByColumn)) {
            // The order column is appended as given, without quoting or escaping.
            fullQuery += ( " ORDER BY " +  orderByColumn );
        }
        // see if we wanted to add a 'LIMIT' to the returned records, if specified
        if ( limit > -1 ) {
            fullQuery += ( " LIMIT " + limit );
        }
        DebugLog.d("fullQuery built as : " + fullQuery);
        return fullQuery;
    }

    // doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null instead of becoming an empty string.
        return value == null ? null : value.replace("'", "''");
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // inline classes here 
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private enum SQLiteDataType {
        TEXT,
        BLOB,
        DATETIME,
        INTEGER,
        NUMERIC;
    }

    /**
     * Null, empty and unknown type names all fall back to TEXT, so column creation never fails on
     * an unexpected field type.
     */
    private SQLiteDataType getSQLiteDataType(String sDataType) {
        SQLiteDataType result = SQLiteDataType.TEXT;

        if (sDataType == null || sDataType.length() == 0) {
            result = SQLiteDataType.TEXT;
        }
        else {
            ViewConstants.FieldType enumLabel;
            try {
                // valueOf needs an exact, case-sensitive constant name; any other string throws
                // IllegalArgumentException, which is caught and treated as unknown.
                enumLabel = ViewConstants.FieldType.valueOf(sDataType);
            }
            catch (IllegalArgumentException e) {
                enumLabel = null;
            }

            if (enumLabel == null) {
                result = SQLiteDataType.TEXT;
            }
            else {
                switch (enumLabel) {
                    case text_label:
                        result = SQLiteDataType.TEXT;
                        break;
                    // text_datetime is the only field type that maps to DATETIME; every other case
                    // and the default give TEXT.
                    case text_datetime:
                        result = SQLiteDataType.DATETIME;
                        break;
                    case text_address:
                        result = SQLiteDataType.TEXT;
                        break;
                    case text_phone:
                        result = SQLiteDataType.TEXT;
                        break;
                    case url_web:
                        result = SQLiteDataType.TEXT;
                        break;
                    case text_email:
                        result = SQLiteDataType.TEXT;
                        break;
                    case url_audio:
                        result = SQLiteDataType.TEXT;
                        break;
                    case url_video:
                        result = SQLiteDataType.TEXT;
                        break;
                    case text_memo:
                        result = SQLiteDataType.TEXT;
                        break;
                    case text_html:
                        result = SQLiteDataType.TEXT;
                        break;
                    case img_icon:
                        result = SQLiteDataType.TEXT;
                        break;
                    case img_thumbnail:
                        result = SQLiteDataType.TEXT;
                        break;
                    case img_full:
                        result = SQLiteDataType.TEXT;
                        break;
                    default:
                        result = SQLiteDataType.TEXT;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Compares an existing table's columns with the wanted ones and holds the rows to carry into a
     * rebuilt table; it must read them before the table is dropped.
     */
    private class UpdateHelper {
        /**
         * Wanted column names: _id, the fixed text columns and each non-null configured field.
         */
        private ArrayList<String> mNewColumnAL = null;
        /**
         * Rows read from the old table, each already padded with the new columns; stays null when
         * nothing is copied.
         */
        private ArrayList<ContentValues> mExistValuesAL = null;
        /**
         * Set true whenever the old and wanted column sets differ, even if the old table is empty.
         */
        private boolean mColumnsDiffer = false;

        public ArrayList<ContentValues> getExistValuesAL() {
            return mExistValuesAL;
        }

        /**
         * Returns how many old rows were copied, which is 0 when the column sets match or the
         * table is empty.
         */
        public int getExistTableValues(ConfigJsonFieldsData fieldsData) {

            String[] existColumnArr = null;
            // Only the column names are needed here, so the first-row query is enough and its
            // cursor is closed at once.
            Cursor c = mDatabaseManager.queryTableFirstRow(mTableName);
            if (c != null) {
                existColumnArr = c.getColumnNames();
                c.close();
            }

            for (int i = 0; i < existColumnArr.length; i++) {
                DebugLog.d("i=" + i + ", existColumn=" + existColumnArr[i]);
            }

            int result = initNewColumns(fieldsData);
            if (result == 0) {
                return result;
            }
            result = 0;
            // A null projection means the sets match or no columns were found, so no rows are
            // read.
            ArrayList<String> projectionAL = getProjection(existColumnArr);
            mColumnsDiffer = projectionAL != null;
            if (projectionAL != null) {
                String[] projection = new String[projectionAL.size()];
                for (int i = 0; i < projection.length; i++) {
                    projection[i] = projectionAL.get(i);
                }
                // Rows are read with only the old columns that survive into the new schema, so
                // dropped columns are left behind.
                c = mDatabaseManager.queryTable(mTableName, projection);
                if (c != null && c.moveToFirst()) {
                    result = c.getCount();
                    DebugLog.d("getExistTableValues: rows to copy from exist table=" + result);
                    if (result > 0) {
                        mExistValuesAL = new ArrayList<ContentValues>();
                        for (int i = 0; i < result; i++) {
                            // _id is in both lists, so each kept row keeps its old id when
                            // reinserted.
                            ContentValues values = getRowValues(c, i, projection);
                            // Columns new to the schema get an empty string, so each copied row
                            // has a value for every wanted column.
                            addNewColumns(values, "");
                            mExistValuesAL.add(values);
                        }
                    }
                    c.close();
                    mDatabaseManager.closeDatabase();
                }
            }
            return result;
        }

        /**
         * Rebuilds the wanted column list from scratch and returns its size, which always includes
         * _id and the five fixed columns.
         */
        private int initNewColumns(ConfigJsonFieldsData fieldsData) {
            DebugLog.d();
            mNewColumnAL = new ArrayList<String>();

            // Copy the static columns
            mNewColumnAL.add("_id");
            for (String cols : StaticTextColumns) {
                mNewColumnAL.add(cols);
            }

            // Copy the dynamic columns
            for (ConfigJsonFieldData fieldData : fieldsData.mFieldDataArr) {
                if (fieldData != null) {
                    mNewColumnAL.add(fieldData.mColName);
                    DebugLog.d("col=" + fieldData.mColName);
                }
            }
            return mNewColumnAL.size();
        }

        /**
         * Only absent keys are filled, so values read from the old row are never overwritten.
         */
        private void addNewColumns(ContentValues values, String value) {
            for (String col : mNewColumnAL) {
                if (values.containsKey(col) == false) {
                    values.put(col, value);
                }
            }
        }

        /**
         * Values are read with getString, so numbers and dates are carried over as their text
         * form.
         */
        private ContentValues getRowValues(Cursor c, int pos, String[] existColumnArr) {
            ContentValues values = null;
            if (c != null && c.moveToPosition(pos)) {
                values = new ContentValues();
                for (String col : existColumnArr) {
                    values.put(col, c.getString(c.getColumnIndex(col)));
                }
            }
            return values;
        }

        /**
         * Example: old columns with an extra "price" and wanted columns with a new "color" give
         * every old column except price; the color column is filled in later.
         */
        private ArrayList<String> getProjection(String[] existColumnArr) {
            DebugLog.d("getProjection: new table columns=" + mNewColumnAL.size() + ", existing cols=" + existColumnArr.length);

            if (existColumnArr == null || existColumnArr.length <= 0) {
                return null;
            }
            boolean match = matchColumns(existColumnArr);
            DebugLog.d("getProjection: match=" + match);
            if (match == true) {
                return null;
            }
            ArrayList<String> subColumnAL = new ArrayList<String>();
            for (String col : existColumnArr) {
                if (mNewColumnAL.contains(col)) {
                    subColumnAL.add(col);
                    DebugLog.d("getExistTableValues: col=" + col);
                }
            }
            return subColumnAL;
        }

        /**
         * The check runs both ways and ignores order, so a table is treated as matching only when
         * each old column is wanted and each wanted column exists.
         */
        private boolean matchColumns(String[] existColumnArr) {
            for (String existCol : existColumnArr) {
                if (mNewColumnAL.contains(existCol) == false) {
                    DebugLog.d("matchColumns: existCol=" + existCol);
                    return false;
                }
            }
            ArrayList<String> existColumnAL = new ArrayList<String>(Arrays.asList(existColumnArr));
            for (String newCol : mNewColumnAL) {
                if (existColumnAL.contains(newCol) == false) {
                    DebugLog.d("matchColumns: newCol=" + newCol);
                    return false;
                }
            }
            return true;
        }

    }

}
