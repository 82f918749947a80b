package com.melvovio.app.utils.localization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.melvovio.app.utils.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helper over a per-app localization file, seeded from a bundled asset the first time
 * the file is missing.
 */
public class LocalizationDatabase extends SQLiteOpenHelper {

    // Path of the application's database file.
    private String myPath;

    // Database Version
    private static final int DB_VERSION = 1;

    // Database Name
    private static final String DB_NAME = "localization" + App.id + ".db";

    private SQLiteDatabase sqlDb;
    /**
     * One shared instance, created lazily inside the synchronized getInstance.
     */
    private static LocalizationDatabase db;

    private LocalizationDatabase(@NonNull Context context) {
        super(context, context.getDatabasePath(DB_NAME).getPath(), null, DB_VERSION);
        myPath = context.getDatabasePath(DB_NAME).getPath();
        // The seed copy must run before getWritableDatabase. Otherwise the helper creates an empty
        // file, databaseExists then reports true, and seeding never happens. A failed copy throws
        // Error, which this catch does not stop.
        try {
            createDataBase(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWritableDatabase();
    }

    public static synchronized LocalizationDatabase getInstance(@NonNull Context context) {
        if (db == null) {
            db = new LocalizationDatabase(context);
        }
        return db;
    }


    private void createDataBase(@NonNull Context context) throws IOException {
        //If the database does not exist, copy it from the assets.
        boolean dbExist = databaseExists(context);
        if (!dbExist) {
            //By calling this method an empty database will be created.
            this.getReadableDatabase();
            try {
                copyDataBase(context);
                // Keeps this handle so getSQLiteDatabase reuses it instead of opening another.
                sqlDb = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists(Context context) {
        boolean checkDB = false;
        try {
            String myPath = context.getDatabasePath(DB_NAME).getPath();
            File dbFile = new File(myPath);
            checkDB = dbFile.exists();
        } catch (SQLiteException e) {
        }
        return checkDB;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase(Context context) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open("localizations/tc_localizations.db");

        //Path to the just created empty db
        SQLiteDatabase database = getReadableDatabase();
        String filePath = database.getPath();
        // The helper's connection is closed before its file is overwritten.
        database.close();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(filePath);

        //Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream; only the bytes read are written.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private String getLocalizationDbPath(Context context) {
        LocalizationDatabase localizationDatabase = new LocalizationDatabase(context);
        SQLiteDatabase sqlDb = localizationDatabase.getReadableDatabase();
        String path = sqlDb.getPath();
        sqlDb.close();
        return path;
    }

    /**
     * onCreate is empty because the schema comes from the asset, so an upgrade changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public void beginTransaction() {
        getSQLiteDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getSQLiteDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getSQLiteDatabase().endTransaction();
    }

    public void insertOrUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Update first; insert only when no row matched. Callers wanting both steps atomic must
        // wrap them in a transaction.
        if (getSQLiteDatabase().update(table, values, whereClause, whereArgs) == 0) {
            getSQLiteDatabase().insert(table, null, values);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getSQLiteDatabase().rawQuery(sql, selectionArgs);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // Opens its own read-write connection on myPath, separate from the helper's managed one.
        if (sqlDb == null) {
            sqlDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return sqlDb;
    }
}
