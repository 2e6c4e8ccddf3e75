/*
 * Stores courseware records in t_ware and their pages in t_page, keyed by wareid and pageid rather
 * than the _id column. saveWare and savePage delete any row with the same key before inserting, so
 * a save acts as insert-or-replace and leaves one row per key. Reads return an empty WareInfo or
 * an empty list when nothing matches, never null. Pages go away with a ware only through
 * deletePagesOfWare, since deleteWare touches t_ware alone.
 */
package com.norrorix.education.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.education.store.courseedit.model.PageInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;

import java.util.ArrayList;

public class WareDao {
    /**
     * The field is static, so every WareDao constructor call replaces the helper used by all
     * instances, including the one getInstance returns.
     */
    public static DatabaseHelper dbHelper;
    public static WareDao instance = null;

    public WareDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Creates the shared instance on the first call, and the Context passed on later calls is
     * ignored.
     */
    public static WareDao getInstance(Context context) {
        if (instance == null) {
            instance = new WareDao(context);
        }
        return instance;
    }

    public void saveWare(WareInfo wareInfo) {
        // Deleting and then inserting replaces an existing ware with the same wareid, and the
        // replaced row gets a new _id.
        deleteWare(wareInfo.wareid);
        ContentValues contentValues = new ContentValues();
        contentValues.put("wareid", wareInfo.wareid);
        contentValues.put("warecode", wareInfo.warecode);
        contentValues.put("firstpageid", wareInfo.firstpageid);
        contentValues.put("coverimgpath", wareInfo.coverimgpath);
        contentValues.put("imgprefix", wareInfo.imgprefix);
        contentValues.put("path", wareInfo.path);
        contentValues.put("mpath", wareInfo.mpath);
        contentValues.put("warename", wareInfo.warename);
        contentValues.put("warediscription", wareInfo.warediscription);
        contentValues.put("rid", wareInfo.rid);
        contentValues.put("uid", wareInfo.uid);
        contentValues.put("sortnum", wareInfo.sortnum);
        contentValues.put("createtime", wareInfo.createtime);
        contentValues.put("status", wareInfo.status);
        contentValues.put("currentpage", wareInfo.currentpage);
        contentValues.put("isimpoered", wareInfo.isimpoered);

        // getWritableDatabase is called for each operation, and SQLiteOpenHelper caches the open
        // database, so repeated calls return the same connection.
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The nullColumnHack "_id" matters only for an empty ContentValues, which cannot happen
        // here.
        sqLiteDatabase.insert("t_ware", "_id", contentValues);
    }

    public WareInfo getWare(int wareid) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select * from t_ware where wareid=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(wareid)});
        // Returned unfilled when no row matches, so callers get an object rather than null for an
        // unknown wareid.
        WareInfo warelive = new WareInfo();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // saveWare's delete-then-insert keeps one row per wareid, so the first row is the
                // only one.
                cursor.moveToFirst();
                warelive.wareid = cursor.getInt(cursor.getColumnIndex("wareid"));
                warelive.warecode = cursor.getString(cursor.getColumnIndex("warecode"));
                warelive.firstpageid = cursor.getInt(cursor.getColumnIndex("firstpageid"));
                warelive.coverimgpath = cursor.getString(cursor.getColumnIndex("coverimgpath"));
                warelive.imgprefix = cursor.getString(cursor.getColumnIndex("imgprefix"));
                warelive.path = cursor.getString(cursor.getColumnIndex("path"));
                warelive.mpath = cursor.getString(cursor.getColumnIndex("mpath"));
                warelive.warename = cursor.getString(cursor.getColumnIndex("warename"));
                warelive.warediscription = cursor.getString(cursor.getColumnIndex("warediscription"));
                warelive.rid = cursor.getInt(cursor.getColumnIndex("rid"));
                warelive.uid = cursor.getString(cursor.getColumnIndex("uid"));
                warelive.sortnum = cursor.getInt(cursor.getColumnIndex("sortnum"));
                warelive.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                warelive.status = cursor.getInt(cursor.getColumnIndex("status"));
                warelive.currentpage = cursor.getInt(cursor.getColumnIndex("currentpage"));
                warelive.isimpoered = cursor.getInt(cursor.getColumnIndex("isimpoered"));
            }
            cursor.close();
        }
        return warelive;
    }

    /**
     * Only the cover path, name and description change, and when no row has this wareid the update
     * changes nothing and reports no error.
     */
    public void updateWare(String coverimgPath, String warename, String warediscription, int wareid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("coverimgpath", coverimgPath);
        contentValues.put("warename", warename);
        contentValues.put("warediscription", warediscription);

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.update("t_ware", contentValues, "wareid=?", new String[]{String.valueOf(wareid)});
    }

    public void deleteWare(int wareid) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The ware's pages stay in t_page, so call deletePagesOfWare to remove them as well.
        sqLiteDatabase.delete("t_ware", "wareid=?", new String[]{String.valueOf(wareid)});
    }


    /**
     * 存储单个page
     */
    public void savePage(PageInfo pageinfo) {
        // Uses the same replace pattern as saveWare but keys on pageid across all wares, so a
        // pageid reused under another wareid replaces that page.
        deletePage(pageinfo.pageid);
        ContentValues values = new ContentValues();
        values.put("pageid", pageinfo.pageid);
        values.put("wareid", pageinfo.wareid);
        values.put("pagenum", pageinfo.pagenum);
        values.put("rid", pageinfo.rid);
        values.put("content_text", pageinfo.content_text);
        values.put("create_time", pageinfo.create_time);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("t_page", "_id", values);
    }

    /**
     * 删除单个page
     */
    public void deletePage(int pageid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes by pageid alone, whatever wareid the row has.
        db.delete("t_page", "pageid=?", new String[]{String.valueOf(pageid)});
    }

    /**
     * 删除小课件所有的page数据
     */
    public void deletePagesOfWare(int wareid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("t_page", "wareid=?", new String[]{String.valueOf(wareid)});
    }

    /**
     * 获取某课件对应所有的page
     */
    public ArrayList<PageInfo> getPages(int wareid) {
        // Always returns a list, which is empty when the ware has no pages.
        ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows come ordered by pagenum, with insertion order (_id) breaking ties, so a re-saved
        // page keeps its place: if pages 1, 2, 3 are saved and then page 1 is saved again, this
        // still returns 1, 2, 3.
        String sql = "select * from t_page where wareid=? order by pagenum asc, _id asc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(wareid)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Walks the rows from first to last, and isAfterLast ends the loop once moveToNext
                // passes the final row.
                while (!cursor.isAfterLast()) {
                    PageInfo pi = new PageInfo();
                    pi.pageid = cursor.getInt(cursor.getColumnIndex("pageid"));
                    pi.pagenum = cursor.getInt(cursor.getColumnIndex("pagenum"));
                    pi.wareid = cursor.getInt(cursor.getColumnIndex("wareid"));
                    pi.rid = cursor.getInt(cursor.getColumnIndex("rid"));
                    pi.content_text = cursor.getString(cursor.getColumnIndex("content_text"));
                    pi.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                    pages.add(pi);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return pages;
    }
}
