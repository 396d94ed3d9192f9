/*
 * Wraps one SQLite file with two tables, created on first open. Callers run prepareDatabase, then
 * openDatabase, which stores the writable handle that every insert, update and query method uses,
 * so openDatabase must come first. The number column has no unique rule, so insertScreen can add a
 * second row for a number, while updateScreen changes every row with that number.
 */
package apps.suitwear.photocallerfullscreen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The caller database: the screens set for single numbers and the block list. In both tables the
 * number is column 1.
 */
public class CallerDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "caller.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_SCREENS = "screens";
    public static final String TABLE_BLOCK_LIST = "block_list";

    private SQLiteDatabase database;

    public CallerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order sets the indexes that callers read: in screens, _id is 0, number 1,
        // value 2 and image 3.
        db.execSQL("CREATE TABLE " + TABLE_SCREENS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, value TEXT, image TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BLOCK_LIST
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the database file and its tables where they do not exist yet.
     */
    public void prepareDatabase() throws IOException {
        try {
            // Opening the writable database runs onCreate when the file is new. The handle is not
            // kept here.
            getWritableDatabase();
        } catch (SQLException e) {
            // Wrapped so callers handle the failure through the checked IOException.
            throw new IOException("Unable to create database", e);
        }
    }

    public void openDatabase() {
        database = getWritableDatabase();
    }

    public long insertScreen(String number, String value, String image) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("value", value);
        values.put("image", image);
        // Answers the new row id, or -1 when the insert fails.
        return database.insert(TABLE_SCREENS, null, values);
    }

    public int updateScreen(String number, String value, String image) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("image", image);
        // Answers how many rows had exactly this number. 0 means none existed and nothing changed.
        // The number itself is left as stored.
        return database.update(TABLE_SCREENS, values, "number = ?", new String[]{number});
    }

    /**
     * Rows of _id, number, value and image.
     */
    public Cursor getSetScreens() {
        // All rows, in no set order. The caller must close the cursor.
        return database.query(TABLE_SCREENS, null, null, null, null, null, null);
    }

    /**
     * Rows of _id and number.
     */
    public Cursor getBlockList() {
        return database.query(TABLE_BLOCK_LIST, null, null, null, null, null, null);
    }
}
