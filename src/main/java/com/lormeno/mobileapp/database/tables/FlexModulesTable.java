/*
 * Keeps one row per module id in the FlexModules table, holding its display name, the name of that
 * module's data table, server timestamps, a send-to-server flag, create, update and delete URLs
 * and a root node id. One shared instance is built lazily by getInstance, and its constructor
 * creates the table on first use. insertOrUpdateFlexModule is the write path: it looks the module
 * id up, then either refreshes the server-supplied fields of the existing row or inserts a new row
 * whose display name is read from ConfigJsonModulesTable. getRootNodeId reads the root node id
 * back from the first matching row.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

/**
 * Holds the Flex Modules records.
 */
public class FlexModulesTable extends SmartDbTableBase {
    public static final String COL_ID                        = "ID";
    public static final String COL_MBOID                     = "MBOID";
    public static final String COL_NavDisplayName            = "NavDisplayName";
    public static final String COL_FlexModuleDataTableName   = "FlexModuleDataTableName";
    public static final String COL_DeviceCreatedDate         = "DeviceCreatedDate";
    public static final String COL_DeviceModifiedDate        = "DeviceModifiedDate";
    public static final String COL_ServerLastConfigDate      = "ServerLastConfigDate";
    public static final String COL_ServerLastContentUpdate   = "ServerLastContentUpdate";
    public static final String COL_ServerLastSchemaUpdate    = "ServerLastSchemaUpdate";
    public static final String COL_SendToServer              = "SendToServer";
    public static final String COL_CreateUrl                 = "CreateUrl";
    public static final String COL_UpdateUrl                 = "UpdateUrl";
    public static final String COL_DeleteUrl                 = "DeleteUrl";
    /**
     * Unlike the other columns, this one is also added to an already existing table by
     * createTableIfNotExists below.
     */
    public static final String COL_ROOT_NODE_ID             = "rootNodeId";

    private static final String FLEX_MODULES_TABLE = "FlexModules";

    /**
     * MBOID has no UNIQUE constraint here, so one row per module id depends on the existence check
     * in insertOrUpdateFlexModule.
     */
    private static final ColumnInfo[] COLUMN_INFOS = {
            new ColumnInfo(COL_ID,                      "INTEGER PRIMARY KEY AUTOINCREMENT"),
            new ColumnInfo(COL_MBOID,                   "TEXT"),
            new ColumnInfo(COL_NavDisplayName,          "TEXT"),
            new ColumnInfo(COL_FlexModuleDataTableName, "TEXT"),
            new ColumnInfo(COL_ServerLastConfigDate,    "NUMERIC"),
            new ColumnInfo(COL_ServerLastContentUpdate, "NUMERIC"),
            new ColumnInfo(COL_ServerLastSchemaUpdate,  "NUMERIC"),
            new ColumnInfo(COL_SendToServer,            "INTEGER"),
            new ColumnInfo(COL_CreateUrl,               "TEXT"),
            new ColumnInfo(COL_UpdateUrl,               "TEXT"),
            new ColumnInfo(COL_DeleteUrl,               "TEXT"),
            new ColumnInfo(COL_DeviceCreatedDate,       "NUMERIC"),
            new ColumnInfo(COL_DeviceModifiedDate,      "NUMERIC"),
            new ColumnInfo(COL_ROOT_NODE_ID,            "TEXT")
    };

    /**
     * Shared instance handed out by getInstance; only the Context of the first call reaches the
     * constructor, and later calls ignore theirs.
     */
    private static FlexModulesTable self = null;

    private FlexModulesTable(Context con) {
        super(con);
        createTableIfNotExists(FLEX_MODULES_TABLE, COLUMN_INFOS);
    }

    @Override
    public boolean createTableIfNotExists() {
        // An existing table that lacks rootNodeId gains it before the base check runs, so later
        // reads and writes of that column do not fail.
        if(mDatabaseManager.tableExists(mTableName)) {
            addColumnIfNotExist(new ColumnInfo(COL_ROOT_NODE_ID));
        }
        return super.createTableIfNotExists();
    }

    public static FlexModulesTable getInstance(Context con) {
        if (self == null) {
            self = new FlexModulesTable(con);
        }
        return self;
    }

    /**
     * Returns the result of updateRow or insertRow, or -1 when nothing is written. generalData,
     * dCMOptionsData and its mCreate, mUpdate and mDelete parts are dereferenced unchecked, so all
     * must be non-null.
     */
    public long insertOrUpdateFlexModule(String mboId, ConfigJsonGeneralData generalData, String rootNodeId, ConfigJsonDCMOptionsData dCMOptionsData) {
        long result = -1;
        if (isModuleExist(mboId)) {
            result = updateFlexModule(mboId, generalData.mLastConfigDate
                    , generalData.mLastContentUpdate
                    , generalData.mLastSchemaUpdate
                    , dCMOptionsData.mSendToServer
                    , dCMOptionsData.mCreate.url
                    , dCMOptionsData.mUpdate.url
                    , dCMOptionsData.mDelete.url
                    , rootNodeId);
        } else {
            // The display name is taken from the first config row whose mboid matches; with no
            // such row it stays "", and the module is still inserted with an empty name.
            ConfigJsonModulesTable configXmlTable = ConfigJsonModulesTable.getInstance(mContext);
            ArrayList<ContentValues> valuesAL = configXmlTable.getContentValuesByColumn("mboid", new String[]{mboId}, null);
            String displayName = "";
            if (null != valuesAL && valuesAL.size() > 0) {
                displayName = valuesAL.get(0).getAsString("displayName");
            }
            // displayName becomes null only when the matching config row has no usable
            // displayName; then nothing is inserted and -1 is returned.
            if (mboId != null && displayName != null) {
                result = insertFlexModule(mboId
                        , displayName
                        , generalData.mLastConfigDate
                        ,generalData.mLastContentUpdate
                        , generalData.mLastSchemaUpdate
                        , dCMOptionsData.mSendToServer
                        , dCMOptionsData.mCreate.url
                        , dCMOptionsData.mUpdate.url
                        , dCMOptionsData.mDelete.url
                        , rootNodeId);
            }
        }
        return result;
    }


    /**
     * Any row with this MBOID counts, so duplicate rows still report true.
     */
    private boolean isModuleExist(String mboId) {
        ArrayList<ContentValues> valuesAL = getContentValuesByColumn(COL_MBOID, new String[]{mboId}, null);
        return (null != valuesAL && valuesAL.size() > 0);
    }

    private long insertFlexModule(String mboId
                                  , String displayName
                                  , long svrLastConfigDate
                                  , long svrLastContentUpdate
                                  , long svrLastSchemaUpdate
                                  , int sendToSvr
                                  , String createUrl
                                  , String updateUrl
                                  , String deleteUrl
                                  , String rootNodeId
                                  ){
        // One timestamp feeds both created and modified dates, so a new row starts with them
        // equal.
        long nowMillis = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(COL_MBOID, mboId);
        values.put(COL_NavDisplayName, displayName);
        // The per-module data table name is derived from mboId by FlexModuleDataTable, tying this
        // row to that table.
        values.put(COL_FlexModuleDataTableName, FlexModuleDataTable.getFlexModuleDataTableName(mboId));
        values.put(COL_DeviceCreatedDate, nowMillis);
        values.put(COL_DeviceModifiedDate, nowMillis);
        values.put(COL_ServerLastConfigDate, svrLastConfigDate);
        values.put(COL_ServerLastContentUpdate, svrLastContentUpdate);
        values.put(COL_ServerLastSchemaUpdate, svrLastSchemaUpdate);
        values.put(COL_SendToServer, sendToSvr);
        values.put(COL_CreateUrl, createUrl);
        values.put(COL_UpdateUrl, updateUrl);
        values.put(COL_DeleteUrl, deleteUrl);
        values.put(COL_ROOT_NODE_ID, rootNodeId);

        return insertRow(values);
    }

    private long updateFlexModule(String mboId
                                  , long svrLastConfigDate
                                  , long svrLastContentUpdate
                                  , long svrLastSchemaUpdate
                                  , int sendToSvr
                                  , String createUrl
                                  , String updateUrl
                                  , String deleteUrl
                                  , String rootNodeId
    ) {
        // Created date, display name and data table name are left untouched on update; only the
        // modified date and server-supplied fields change.
        long nowMillis = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(COL_DeviceModifiedDate, nowMillis);
        values.put(COL_ServerLastConfigDate, svrLastConfigDate);
        values.put(COL_ServerLastContentUpdate, svrLastContentUpdate);
        values.put(COL_ServerLastSchemaUpdate, svrLastSchemaUpdate);
        values.put(COL_SendToServer, sendToSvr);
        values.put(COL_CreateUrl, createUrl);
        values.put(COL_UpdateUrl, updateUrl);
        values.put(COL_DeleteUrl, deleteUrl);
        values.put(COL_ROOT_NODE_ID, rootNodeId);

        // Every row whose MBOID equals mboId receives these values.
        return updateRow(values, COL_MBOID, mboId);
    }

    /**
     * Builds the selection from whereCol and selectionArgs, reads only the rootNodeId column, and
     * returns the value from the first row or null when no row matches or the list is invalid.
     */
    public String getRootNodeId(String whereCol, String[] selectionArgs){
        String result = null;

        String[] columns = new String[]{COL_ROOT_NODE_ID};
        String selection = DatabaseUtilities.formQuerySelection(whereCol, selectionArgs);
        ArrayList<ContentValues> valuesAL = getContentValues(columns, selection, selectionArgs, null);

        if(AppUtility.isValidArrayList(valuesAL)){
            result = valuesAL.get(0).getAsString(COL_ROOT_NODE_ID);
        }

        return result;
    }
}
