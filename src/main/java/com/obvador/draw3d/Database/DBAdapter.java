/*
 * Stores favorite drawings in a SQLite table named Favorite, one row per unique category, holding
 * the drawing object as Gson JSON plus a package name and an app name. The constructor builds an
 * open helper and puts it in a static field that all instances share. Each data method gets a
 * writable database from that helper and assigns it to the static db field before using it. Reads
 * turn column 1 (fav_data) back into ImageObject.dataobj. Lookups by category return a list of
 * drawings, a package name or an app name.
 */
package com.obvador.draw3d.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obvador.draw3d.Model.ImageObject;

import java.util.ArrayList;

public class DBAdapter {

    /**
     * Static, so every DBAdapter instance shares it; each data method reassigns it before use.
     */
    private static SQLiteDatabase db;
    private final Context context;
    /**
     * Also static: constructing another DBAdapter replaces the helper for all instances with one
     * built on the newest context.
     */
    private static DatabaseHelper DBHelper;


    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }


    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }


    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Opens the file "Draw3D.sql" at schema version 3; a higher number here makes the
            // platform call onUpgrade on devices that already have the file.
            super(context, "Draw3D.sql", null, 3);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                // category is UNIQUE, so inserting a category that already exists fails and the
                // earlier row is kept.
                String CREATE_FAV_TABLE = "CREATE TABLE IF NOT EXISTS Favorite ("
                        + "category" + " TEXT UNIQUE NULL,"
                        + "fav_data" + " TEXT NULL,"
                        + "package_name" + " TEXT NULL,"
                        + "app_name" + " TEXT NULL"
                        + ");";
                db.execSQL(CREATE_FAV_TABLE);

            } catch (SQLException e) {
            }
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Reruns the IF NOT EXISTS create on any version increase, so an existing Favorite
            // table and its rows are left as they are.
            if (newVersion > oldVersion) {

                onCreate(db);

            }
        }
    }

    /**
     * Serializes dataobj to JSON for fav_data. A duplicate category makes insert return -1 rather
     * than throw, so the call leaves the table unchanged and reports nothing to the caller.
     */
    public void saveDrawData(String category, ImageObject.dataobj dataobj,String package_name,String app_name) {
        try {
            db = DBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            Gson gson = new Gson();
            String json_fav_data = gson.toJson(dataobj);
            values.put("category", category);
            values.put("fav_data", json_fav_data);
            values.put("package_name", package_name);
            values.put("app_name", app_name);
            db.insert("Favorite", null, values);
            db.close();
        } catch (Throwable e) {

        }
    }

    public ArrayList<ImageObject.dataobj> getFavData() {
        ArrayList<ImageObject.dataobj> dataobjs = new ArrayList<>();
        String selectQuery = "SELECT  * FROM Favorite";
        db = DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Gson gson = new Gson();
                // With SELECT * the columns come back in declared order (category, fav_data,
                // package_name, app_name), so index 1 is the JSON.
                String json = cursor.getString(1);
                ImageObject.dataobj dataobj = gson.fromJson(json, ImageObject.dataobj.class);
                dataobjs.add(dataobj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dataobjs;
    }

    public ArrayList<ImageObject.dataobj> getSingleFavData(String category) {
        ArrayList<ImageObject.dataobj> dataobjs = new ArrayList<>();
        db = DBHelper.getWritableDatabase();
        // Because category is UNIQUE, the list has at most one element. String.valueOf turns a
        // null category into the text "null", which is then matched literally.
        Cursor cursor = db.rawQuery("select * FROM Favorite where category=?", new String[]{String.valueOf(category)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Gson gson = new Gson();
                String json = cursor.getString(1);
                ImageObject.dataobj dataobj = gson.fromJson(json, ImageObject.dataobj.class);
                dataobjs.add(dataobj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dataobjs;
    }

    public String getSinglePackName(String category) {
        // Stays null when no row matches the category.
        String PackName = null;
        db = DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select package_name FROM Favorite where category=?", new String[]{String.valueOf(category)});
        if (cursor.moveToFirst()) {
            do {
                PackName = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return PackName;
    }

    public String getSingleAppName(String category) {
        String AppName = null;
        db = DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select app_name FROM Favorite where category=?", new String[]{String.valueOf(category)});
        if (cursor.moveToFirst()) {
            do {
                AppName = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return AppName;
    }


    /**
     * open() reassigns db to a writable database; a category with no row deletes nothing.
     */
    public void deleteDrawDetails(String category) {
        try {
            open();
            String whereClause = "category" + " = ?";

            db.delete("Favorite", whereClause, new String[]{category});
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
