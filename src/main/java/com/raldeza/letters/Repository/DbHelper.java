/*
 * Keeps a prebuilt SQLite database copied from the app assets, and reads and writes two tables in
 * it: content, whose rows have title, desc and a fav flag, and Saved, whose rows have title and
 * description. The constructor sets the file name and folder in static fields that copydatabase
 * and checkDbExist depend on, so an instance must be built before those run. Every query method
 * calls openDatabase, which fills one static shared handle. It then runs its SQL, maps rows to
 * ContentModel objects and closes the handle, so each call reopens the file.
 */
package com.raldeza.letters.Repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldeza.letters.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {



    /**
     * Set by the constructor from the dbName string resource and null until an instance exists.
     */
    public static String DBNAME = null;
    public static String DBLOCATION = null;
    public static final int DBVERSION = 1;
    public static final int FAVORITE_FLAG = 1;
    public Context context;
    /**
     * One handle shared by all instances; closeDatabase closes it but keeps the reference, which
     * is why openDatabase checks isOpen as well as null.
     */
    public static SQLiteDatabase database;
    SharedPreferences preferences;

    public DbHelper(Context context) {
        super(context, context.getString(R.string.dbName), null, DBVERSION);
        this.context = context;
        // Parent folder of the app's database path plus a trailing slash, so copydatabase can
        // append DBNAME to form the target file path.
        DBLOCATION = context.getDatabasePath(context.getString(R.string.dbName)).getParent() + "/";
        DBNAME = context.getString(R.string.dbName);

        preferences = context.getSharedPreferences("Letter_templates",
                Context.MODE_PRIVATE);
    }

    /**
     * Acts only when the database file is absent. getReadableDatabase makes the framework create
     * the file, which runs onCreate and its copy, and the copy here then writes the asset over
     * that file again.
     */
    public void checkDbExist() {
        File database = context.getDatabasePath(DBNAME);
        if (!database.exists()) {
            getReadableDatabase();
            if (copydatabase())
                Log.d("db", "copy db success");
            else
                Log.d("db", "copy data fail");
        }
    }

    public void openDatabase() {
        String dbPath = context.getDatabasePath(DBNAME).getPath();
        // Reuses the shared handle while it is still open, so a second open before a close does
        // not create another handle.
        if (database != null && database.isOpen()) {
            return;
        }
        // Opens the file directly rather than through SQLiteOpenHelper, so onCreate and onUpgrade
        // do not run on this path.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public boolean copydatabase() {
        String outFileName = DBLOCATION + DBNAME;
        // Both streams are closed on success and on an error alike.
        try (InputStream myinput = context.getAssets().open(DBNAME);
             OutputStream myoutput = new FileOutputStream(outFileName)) {

            // Copies in 1024-byte chunks, and read returns -1 at the end of the asset, which stops
            // the loop; a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            Log.d("db", "database copied.");
            return true;
        } catch (IOException e) {
            // A missing asset or an unwritable target yields false instead of an exception;
            // checkDbExist only logs the result.
            return false;
        }

    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        copydatabase();
        Log.e("TAG", "database created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Whenever the version rises, the asset is copied over the file, replacing every row,
        // including fav flags and Saved letters.
        if (newVersion > oldVersion) {
            copydatabase();
        }
    }

    public List<ContentModel> getAllContents(int currentPage, int resultCount) {

        List<ContentModel> contentsList = new ArrayList<>();
        openDatabase();

        // SQLite reads LIMIT a, b as offset a and count b, so currentPage is a row offset. For
        // example, currentPage 20 with resultCount 10 skips 20 rows and returns up to 10, and no
        // ORDER BY fixes which rows those are.
        String query = "SELECT * FROM content LIMIT ? , ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(currentPage), String.valueOf(resultCount)});

        if (cursor == null) {
            throw new AssertionError();
        } else {
            // An empty result only logs and returns an empty list.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row gets a fresh model whose id, title, desc and fav are
                        // overwritten from the content table's columns.
                        ContentModel contentModel = new ContentModel("", "", 0);
                        contentModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        contentModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        contentModel.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        contentModel.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
                        contentsList.add(contentModel);
                    } while (cursor.moveToNext());
                }
            } else {
                Log.d("db.db", "No data found.");
            }
        }
        cursor.close();
        closeDatabase();

        return contentsList;

    }

    public ContentModel getContent(int id) {
        openDatabase();
        String query = "SELECT * FROM content WHERE id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        ContentModel contentModel = new ContentModel("", "", 0);
        contentModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contentModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        contentModel.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
        contentModel.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
        cursor.close();
        closeDatabase();
        return contentModel;

    }

    public void updateFave(int id, int fav) {
        openDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("fav", fav);
        // Sets fav on the content row with this id; getFavorites later selects rows whose fav
        // equals FAVORITE_FLAG.
        database.update("content", cv, "id=" + id, null);
        closeDatabase();
    }

    public List<ContentModel> getFavorites() {

        List<ContentModel> faveList = new ArrayList<>();
        openDatabase();
        String query = "SELECT * FROM content WHERE fav = ?";
        // Only rows whose fav equals FAVORITE_FLAG, which is 1, are returned, and no match gives
        // an empty list.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(FAVORITE_FLAG)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ContentModel faveLetter = new ContentModel("", "", 0);
                faveLetter.setId(cursor.getInt(cursor.getColumnIndex("id")));
                faveLetter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                faveLetter.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                faveLetter.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
                faveList.add(faveLetter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();

        return faveList;

    }

    public void saveLetter(ContentModel savedModel) {
        openDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("title", savedModel.getTitle());
            // Saved keeps the text in a column named description, not desc as in content, and no
            // id is put here.
            values.put("description", savedModel.getDesc());
            database.insert("Saved", null, values);

        } catch (Exception e) {
            Log.d("TAG", e.toString());
        }
        closeDatabase();
    }

    public void updateLetter(int id, ContentModel contentModel) {
        openDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("title", contentModel.getTitle());
        cv.put("description", contentModel.getDesc());
        // Overwrites title and description of the Saved row with this id and leaves every other
        // row unchanged.
        database.update("Saved", cv, "id=" + id, null);
        closeDatabase();
    }

    public List<ContentModel> getAllSaved() {
        List<ContentModel> saveList = new ArrayList<>();
        openDatabase();
        String query = "SELECT * FROM Saved";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ContentModel saveLetter = new ContentModel("", "", 0);
                // Saved rows have no fav column, so fav is not set from the cursor here.
                saveLetter.setId(cursor.getInt(cursor.getColumnIndex("id")));
                saveLetter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                saveLetter.setDesc(cursor.getString(cursor.getColumnIndex("description")));
                saveList.add(saveLetter);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return saveList;
    }

    public ContentModel getSavedContent(int id) {
        openDatabase();
        String query = "SELECT * FROM Saved WHERE id= ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        ContentModel contentModel = new ContentModel("", "", 0);
        contentModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contentModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        contentModel.setDesc(cursor.getString(cursor.getColumnIndex("description")));
        cursor.close();
        closeDatabase();
        return contentModel;

    }

    public List<ContentModel> getSearchResult(String searchTxt) {
        List<ContentModel> resultList = new ArrayList<>();
        openDatabase();
        String query = "SELECT * FROM content WHERE title LIKE ?";
        // The text is wrapped in % wildcards so it matches anywhere in the title; for example,
        // leave matches Sick leave request. SQLite LIKE ignores ASCII case, and any % or _ in the
        // search text also acts as a wildcard.
        Cursor cursor = database.rawQuery(query, new String[]{"%" + searchTxt + "%"});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    ContentModel contentModel = new ContentModel("", "", 0);
                    contentModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    contentModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    contentModel.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    contentModel.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
                    resultList.add(contentModel);
                } while (cursor.moveToNext());
            }
        } else {
            Log.d("db", "No data found.");

        }
        cursor.close();
        closeDatabase();
        return resultList;
    }




}
