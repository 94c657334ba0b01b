/*
 * Creates and versions the app's SQLite file through Android's SQLiteOpenHelper, defining four
 * tables: scanned images, per-album local selections, the upload queue and finished uploads. The
 * constructor fixes the file name and version, so opening the helper runs onCreate for a new file,
 * or onUpgrade when the stored version is lower. onCreate, onUpgrade and DeleteSQL all build
 * tables through the same three private builders. onUpgrade and DeleteSQL drop every table first,
 * which discards all rows.
 */
package com.mivaro.babeshow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteOpen extends SQLiteOpenHelper {
    /**
     * Name of the database file; DatabaseService passes it in, but the constructor uses this
     * constant directly.
     */
    public static final String DATA_BASE = "babeshow_db";

    /**
     * 数据库名和版本固定，传入的名称和版本不使用
     */
    public SqliteOpen(Context context, String dataBase, SQLiteDatabase.CursorFactory factory, int paramInt) {
        // Version 15 is compared with the version stored in the file; a lower stored version
        // triggers onUpgrade, which wipes all tables.
        super(context, DATA_BASE, factory, 15);
    }

    /**
     * Runs only when the file does not exist yet; createScanImageDb builds two tables, so these
     * three calls create all four.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createScanImageDb(db);
        createWaitUploadImageDB(db);
        createHasUploadDB(db);
    }

    /**
     * Called by DatabaseService to wipe data outside of an upgrade; drops all four tables, then
     * recreates them with the same builders as onCreate.
     */
    public void DeleteSQL(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "SCAN_IMAGES_DB");
        db.execSQL("DROP TABLE IF EXISTS " + "WAIT_UPLOAD_IMAGE_DB");
        db.execSQL("DROP TABLE IF EXISTS " + "LOCAL_SELECT_IMAGE_DB");
        db.execSQL("DROP TABLE IF EXISTS " + "UPLOAD_IMAGE_DB");
        createScanImageDb(db);
        createWaitUploadImageDB(db);
        createHasUploadDB(db);
    }

    /**
     * Ignores oldVersion and newversion: any upgrade to version 15 drops every table and loses all
     * rows instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
        db.execSQL("DROP TABLE IF EXISTS " + "SCAN_IMAGES_DB");
        db.execSQL("DROP TABLE IF EXISTS " + "WAIT_UPLOAD_IMAGE_DB");
        db.execSQL("DROP TABLE IF EXISTS " + "LOCAL_SELECT_IMAGE_DB");
        db.execSQL("DROP TABLE IF EXISTS " + "UPLOAD_IMAGE_DB");
        createScanImageDb(db);
        createWaitUploadImageDB(db);
        createHasUploadDB(db);
    }


    /**
     * 扫描图片的表和本地选择的未上传的表
     */
    private void createScanImageDb(SQLiteDatabase db) {

        // Both statements use create if not exists, so running them on an existing table changes
        // nothing and keeps its rows. SQLite does not enforce the varchar(300) lengths; declared
        // types only set each column's affinity.
        StringBuilder createScanTableBuilder = new StringBuilder();
        createScanTableBuilder.append("create table if not exists ").append("SCAN_IMAGES_DB").append("(")
                .append("ID").append(" integer primary key autoincrement,")
                .append("PIC_TYPE").append(" integer(10),")
                .append("PATH").append(" varchar(300),")
                .append("NAME").append(" varchar(300),")
                .append("DATETAKEN").append(" varchar(300),")
                .append("ADDTIME").append(" varchar(300),")
                .append("CREATETIME").append(" varchar(300),")
                .append("EXTRA").append(" varchar(300)").append(")");
        db.execSQL(createScanTableBuilder.toString());

        StringBuilder createLocalSelect = new StringBuilder();
        // ORIGINALTOKEN is declared long, which SQLite gives numeric affinity, so queryLocalSelect
        // sorts these values as numbers rather than text.
        createLocalSelect.append("create table if not exists ").append("LOCAL_SELECT_IMAGE_DB").append("(")
                .append("ID").append(" integer primary key autoincrement,")
                .append("PIC_TYPE").append(" integer(10),")
                .append("PATH").append(" varchar(300),")
                .append("DATETOKEN").append(" varchar(300),")
                .append("ORIGINALTOKEN").append(" long,")
                .append("DIRNAME").append(" varchar(300)").append(")");
        db.execSQL(createLocalSelect.toString());
    }


    /**
     * 本地等待上传的图片
     */
    private void createWaitUploadImageDB(SQLiteDatabase db) {
        // FAMILY_ID is nullable, which is how queue rows without a family are stored;
        // DatabaseService reads and writes IAMGE_PATH under this exact spelling.
        StringBuilder createWaitUploadImageDB = new StringBuilder();
        createWaitUploadImageDB.append("create table if not exists ").append("WAIT_UPLOAD_IMAGE_DB").append("(")
                .append("ID").append(" integer primary key autoincrement,")
                .append("PIC_TYPE").append(" integer(10),")
                .append("IAMGE_PATH").append(" varchar(300),")
                .append("NAME").append(" varchar(300),")
                .append("DATETOKEN").append(" long,")
                .append("USER_ID").append(" varchar(300),")
                .append("USER_NAME").append(" varchar(300),")
                .append("FAMILY_ID").append(" varchar(300),")
                .append("FAMILY_NAME").append(" varchar(300),")
                .append("EXTRA").append(" varchar(300)").append(")");
        db.execSQL(createWaitUploadImageDB.toString());
    }


    /**
     * 已经上传的图片的数据库
     */
    private void createHasUploadDB(SQLiteDatabase db) {
        // DATETAKEN and FAMILY_ID are declared long here, while SCAN_IMAGES_DB declares DATETAKEN
        // as varchar, so the same kind of value gets different affinity in the two tables.
        StringBuilder createHasUploadTable = new StringBuilder();
        createHasUploadTable.append("create table if not exists ").append("UPLOAD_IMAGE_DB").append("(")
                .append("ID").append(" integer primary key autoincrement,")
                .append("PIC_TYPE").append(" integer(10),")
                .append("PATH").append(" varchar(300),")
                .append("DATETAKEN").append(" long,")
                .append("NAME").append(" varchar(300),")
                .append("ADDTIME").append(" varchar(300),")
                .append("FAMILY_ID").append(" long,")
                .append("FAMILY_NAME").append(" varchar(300),")
                .append("EXTRA").append(" varchar(300)").append(")");
        db.execSQL(createHasUploadTable.toString());
    }
}
