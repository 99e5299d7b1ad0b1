/*
 * Pairs a column name with its SQL type for ALTER TABLE statements, using TEXT when the
 * one-argument constructor gets no type.
 */
package com.lormeno.mobileapp.database;

public class ColumnInfo {
    public static final String DEFAULT_COLUMN_TYPE = "TEXT";

    public String mColName;
    public String mColType;

    public ColumnInfo(String name, String type) {
        mColName = name;
        mColType = type;
    }

    public ColumnInfo(String name) {
        mColName = name;
        mColType = DEFAULT_COLUMN_TYPE;
    }
}
