/*
 * Static helpers for the app's SQLite databases: building IN selections, dropping tables, turning
 * cursors into lists of ContentValues, listing tables and columns, appending ORDER BY, and
 * checking, opening and copying database files. Every file path is the parent directory of the
 * locations database path plus the database name. A database shipped in the app's assets is
 * written there by copyDatabaseToAppData and then opened read-only by openDatabase. Methods with a
 * closeDatabase flag close the passed database after their work when the flag is true, so the
 * caller must not use that handle afterwards.
 */
package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class DatabaseUtilities
{
    /**
     * Private so the class, which holds only static members, is never instantiated.
     */
    private DatabaseUtilities()
    {
    }

    public static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS";
    public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS";

    /**
     * Builds a placeholder clause whose values are bound separately, with one '?' per argument:
     * column "Zipcode" with three args gives "Zipcode IN (?, ?, ?)". Returns null when the args
     * array is null or empty.
     */
    public static String formQuerySelection(String selectionColumn, String[] selectionArg)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "formQuerySelection()", selectionColumn, selectionArg);
        StringBuilder selection = null;
        if(selectionArg!=null && selectionArg.length>0)
        {
            selection = new StringBuilder(selectionColumn).append(" IN (?");

            // The first '?' was written with the opening bracket, so the loop starts at 1 and adds
            // one ", ?" for each further argument.
            for(int i=1; i<selectionArg.length; i++)
            {
                selection.append(", ?");
            }
            selection.append(")");
        }
        String output = (selection==null)? null : selection.toString();
        if(DebugLog.isInDebugMode()) DebugLog.v("---", output);
        return output;
    }

    public static void dropTableIfExists(SQLiteDatabase database, String table, boolean closeDatabase)
    {
        // DROP TABLE IF EXISTS makes a missing table no error; the table name goes into the SQL
        // text unescaped. A null database does nothing and is not closed.
        if(DebugLog.isInDebugMode()) DebugLog.v(database, "dropTableIfExists: table="+table);

        if(database!=null)
        {
            database.execSQL(String.format("%s %s", DROP_TABLE_IF_EXISTS, table));

            if(closeDatabase)
            {
                database.close();
            }
        }
    }

    /**
     * Translate a Cursor to an ArrayList of ContentValues.
     * Column="_id", Value="0": Record 0
     * Column="_id", Value="1": Record 1
     * Column="_id", Value="2": Record 2
     * ...
     */
    public synchronized static ArrayList<ContentValues> getContentValuesAL(Cursor cursor)
    {
        // Returns null, not an empty list, when the cursor is null or has no rows. Each row
        // becomes its own ContentValues keyed by column name. The cursor is closed whenever it is
        // non-null, so the caller must not read it afterwards. As a synchronized static method,
        // calls from all threads take the class lock one at a time.
        ArrayList<ContentValues> contentValuesAL = null;

        if(cursor != null)
        {
            if (cursor.moveToFirst())
            {
                contentValuesAL = new ArrayList<>();

                do
                {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    contentValuesAL.add(cv);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return contentValuesAL;
    }

    /**
     * Lists table names from sqlite_master sorted by name, leaving out Android's android_metadata
     * table. Returns an empty list, never null, including when the database is null.
     */
    public static ArrayList<String> getTableNames(SQLiteDatabase database, boolean closeDatabase)
    {
        ArrayList<String> output = new ArrayList<>();
        if(database!=null)
        {
            String query = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
            Cursor cursor = database.rawQuery(query, null);
            if(cursor!=null)
            {
                // moveToNext from the starting position before the first row visits every row, and
                // an empty result simply skips the loop.
                while (cursor.moveToNext())
                {
                    String table = cursor.getString(0);
                    if("android_metadata".equals(table))
                    {
                        if(DebugLog.isInDebugMode()) DebugLog.v("getTableNames: Skip: table="+table);
                    }
                    else
                    {
                        if(DebugLog.isInDebugMode()) DebugLog.v("getTableNames: Add: table="+table);

                        output.add(table);
                    }
                }

                cursor.close();
            }

            if(closeDatabase)
            {
                database.close();
            }
        }

        return output;
    }


    /**
     * Returns an ArrayList of column names for a database table.
     *
     * @param database SQLiteDatabase object
     * @param table String tablename in the SQLiteDatabase
     * @param closeDatabase boolean flag to close the database when finished
     * @return ArrayList of column names (String)
     */
    public static ArrayList<String> getTableColumns(SQLiteDatabase database, String table, boolean closeDatabase)
    {
        ArrayList<String> columns = null;
        int columnIndex = 1;

        String query = String.format("PRAGMA table_info(%s)", table);
        if(database!=null)
        {
            Cursor cursor = database.rawQuery(query, null);
            if(cursor!=null)
            {
                if(cursor.moveToFirst())
                {
                    columns = new ArrayList<>();

                    do
                    {
                        String column = cursor.getString(columnIndex);
                        columns.add(column);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            if(closeDatabase)
            {
                database.close();
            }
        }

        return columns;
    }

    public static String appendOrderByClause(String query, String orderByClause)
    {
        String result = query;
        // Appends only when both strings pass AppUtility.isValidString and the query holds no
        // ORDER BY in any letter case. For example, "SELECT * FROM Cities" with "Name" becomes
        // "SELECT * FROM Cities ORDER BY Name", while a query containing "order by" anywhere, even
        // inside a literal, is returned unchanged.
        if(AppUtility.isValidString(query) && !query.toUpperCase().contains("ORDER BY") && AppUtility.isValidString(orderByClause))
        {
            result = query + " ORDER BY " + orderByClause;
        }
        return result;
    }

    /**
     * Checks whether the database file exists in the app's databases directory.
     *
     * @param context Context
     * @param databaseName database name
     * @return true if the database file exists
     */
    public static boolean doesDatabaseExist(Context context, String databaseName)
    {
        // The directory path from getPathToDatabases already ends in '/', so the name is simply
        // appended.
        return (new File(getPathToDatabases(context) + databaseName).exists());
    }

    /**
     * Opens the given database.
     *
     * @param context Context
     * @param databaseName database name
     * @return SQLiteDatabase
     * @throws SQLiteException
     */
    public static SQLiteDatabase openDatabase(Context context, String databaseName) throws SQLiteException
    {
        // Opens read-only without localized collators; SQLiteDatabase.openDatabase throws
        // SQLiteException when the file is missing or cannot be opened.
        return SQLiteDatabase.openDatabase(getPathToDatabases(context) + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Copies the named database from the app's assets over the file of the same name in the app's databases directory.
     */
    public static void copyDatabaseToAppData(Context context, String databaseName) throws IOException
    {
        InputStream myInput = null;
        OutputStream myOutput = null;

        String dbPath = getPathToDatabases(context);
        // mkdirs returns false both when the directory already exists and when creation fails; the
        // result is only logged, so a failure shows up later when the output stream is opened.
        boolean result = new File(dbPath).mkdirs();
        StringBuilder outputFilenameSB = new StringBuilder(dbPath).append(databaseName);
        String outputFilePath = outputFilenameSB.toString();

        if(DebugLog.isInDebugMode()) DebugLog.v("copyDatabaseToAppData: dbPath="+dbPath+", databaseName="+databaseName+", result="+result+", outputFilename="+outputFilenameSB+", outputFilePath="+outputFilePath);

        // Remove a file:
        File file = new File(outputFilePath);
        // Deletes any earlier copy first so the asset replaces it; the result is ignored, which is
        // harmless when no file exists yet.
        file.delete();

        try
        {
            //Open your local database as the input stream
            myInput = context.getAssets().open(databaseName);
            //Open the empty database as the output stream
            myOutput = new FileOutputStream(outputFilePath);
            //Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, ending the loop, and only the bytes
            // actually read are written, so a short final chunk is copied exactly.
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
        }
        finally
        {
            //Close the streams
            if(myOutput!=null)
            {
                // Runs even when opening or copying throws, closing whichever stream was opened.
                myOutput.flush();
                myOutput.close();
            }

            if(myInput!=null)
            {
                myInput.close();
            }
        }
    }

    private static String getPathToDatabases(Context context)
    {
        // Takes the parent directory of the locations database path, so every database handled
        // here lives beside it, and adds '/' for direct concatenation with a file name.
        return context.getDatabasePath(LocationsDbOpenHelper.LOCATIONS_DB_NAME).getParent() + "/";
    }
}
