/*
 * Wraps the app's SQLite database so callers can record scanned images, per-album selections for
 * batch upload, a per-user queue of images waiting to upload, and images already uploaded. Each
 * data method takes one static lock, either directly or through the method it delegates to, so
 * calls from any thread or instance run one at a time. The constructor opens or creates the
 * database through SqliteOpen. It then wipes and rebuilds every table once, using a counter kept
 * in preferences. Queue rows are tied to the user returned by MainApplication's getUser_2 at
 * insert time.
 */
package com.mivaro.babeshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.db.model.NoFamilyIdImage;
import com.mivaro.babeshow.db.model.WaitUploadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class DatabaseService {
    /**
     * Static, so this one lock covers every DatabaseService instance and serialises all their
     * reads and writes on the same database file.
     */
    private static final ReentrantLock mLock = new ReentrantLock();
    private SqliteOpen sqliteOpen;

    public DatabaseService(Context context) {
        // The version argument 1 has no effect; SqliteOpen always opens with its own fixed file
        // name and version.
        sqliteOpen = new SqliteOpen(context, SqliteOpen.DATA_BASE, null, 1);
        // Opening here runs onCreate or onUpgrade right away, so the tables exist before
        // deleteLastSQL or any caller touches them.
        sqliteOpen.getReadableDatabase(); // 有数据库则直接打开,没有则创建
        deleteLastSQL();
    }

    private void deleteLastSQL() {
        // 首次运行删除表
        int firstStart = MainApplication.getInstance().getPrefs().getInt("first_delete_sql", 1);

        // The stored counter defaults to 1, so with no saved value the tables are dropped and
        // rebuilt; e.g. the first run reads 1, wipes and stores 2, and the next run reads 2, keeps
        // the data and stores 3.
        if (firstStart <= 1) {
            SQLiteDatabase sqliteDatabase = sqliteOpen.getReadableDatabase();
            sqliteOpen.DeleteSQL(sqliteDatabase);
        }

        // The counter grows on every construction, not only after a wipe, so once it is past 1 the
        // wipe never runs again.
        MainApplication.getInstance().putInt("first_delete_sql", firstStart + 1);
    }

    /**
     * 添加已经上传的图片，已存在相同拍摄时间的记录则不添加
     */
    public long addHasUploadTable(String dateTakne, String filePath, int picType) {
        // Returns the new row id, 0 when a row with the same DATETAKEN already exists, or -1 if
        // the insert fails.
        long json = 0;
        try {
            mLock.lock();
            // The existence check and the insert both run under the lock, so two callers of this
            // method cannot both see the time as absent and insert it twice.
            if (!hasImageByTaken(dateTakne)) {
                SQLiteDatabase db = sqliteOpen.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("PIC_TYPE", picType);
                values.put("DATETAKEN", dateTakne);
                values.put("PATH", filePath);
                values.put("NAME", filePath);
                values.put("ADDTIME", System.currentTimeMillis() + "");
                json = db.insert("SCAN_IMAGES_DB", null, values);
                db.close();
            }


        } finally {
            mLock.unlock();
        }
        return json;
    }

    /**
     * Private and only called from addHasUploadTable while that method holds the lock, so it takes
     * no lock itself; one or more matching rows count as present.
     */
    private boolean hasImageByTaken(String dateTaken) {
        SQLiteDatabase db = sqliteOpen.getReadableDatabase();
        String whereClause = "DATETAKEN = ?";
        String[] whereArgs = new String[]{dateTaken};
        Cursor cursor = db.query("SCAN_IMAGES_DB", new String[]{"ID"}, whereClause, whereArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        if (count >= 1) {
            return true;
        }
        return false;
    }

    // 获取扫描库中的图片，键为拍摄时间，值为路径
    public HashMap<String, String> getHashScanImages() {
        // Keyed by DATETAKEN, so when several rows share a taking time, the row read last replaces
        // the earlier path; an empty table gives an empty map.
        HashMap<String, String> hash = new HashMap<String, String>();
        try {
            mLock.lock();
            SQLiteDatabase db = sqliteOpen.getReadableDatabase();
            Cursor cursor = db.query("SCAN_IMAGES_DB", new String[]{"PATH", "DATETAKEN"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("PATH"));
                String dateTaken = cursor.getString(cursor.getColumnIndex("DATETAKEN"));
                hash.put(dateTaken, path);
            }
            cursor.close();
            db.close();
        } finally {
            mLock.unlock();
        }
        return hash;
    }


    /**
     * 添加本地批量上传时保存本地的图片分类记录
     */
    public long addLocalSelect(Map<String, HashSet<ImageData>> localSelectMap) {
        // Returns the row id of the last insert, or 0 when the map holds no images; the map keys
        // are used only to look up each set.
        long json = 0;
        try {
            mLock.lock();
            Long cuttime = System.currentTimeMillis();
            Set<String> han = localSelectMap.keySet();
            Iterator<String> ite = han.iterator();
            while (ite.hasNext()) {
                final String key = ite.next();
                HashSet<ImageData> imaSet = localSelectMap.get(key);

                Iterator<ImageData> iteratorImageData = imaSet.iterator();
                while (iteratorImageData.hasNext()) {
                    ImageData imagedata = iteratorImageData.next();

                    String path = imagedata.getPath();
                    String token = imagedata.getToken();
                    // Long.valueOf throws NumberFormatException for a non-numeric original token;
                    // the finally block still releases the lock, but rows inserted before that
                    // point stay, because there is no transaction here.
                    Long originalToken = Long.valueOf(imagedata.getOriginalToken());
                    String dirName = imagedata.getDirName();
                    int type = imagedata.getPicType();

                    // Each image gets its own open, insert and close, unlike addHasScan, which
                    // batches its rows in one transaction.
                    SQLiteDatabase db = sqliteOpen.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("PATH", path);
                    values.put("DATETOKEN", token);
                    values.put("ORIGINALTOKEN", originalToken);
                    values.put("PIC_TYPE", type);
                    values.put("DIRNAME", dirName);
                    json = db.insert("LOCAL_SELECT_IMAGE_DB", null, values);
                    db.close();
                }
            }

            Long curtime_end = System.currentTimeMillis();
            // Logs the elapsed milliseconds for the whole batch at error level.
            Log.e("addLocalSelect", "插入图片耗时====" + (curtime_end - cuttime));
        } finally {
            mLock.unlock();
        }
        return json;
    }


    /**
     * 批量上传获取相册的图片
     */
    public List<ImageData> queryLocalSelect(String albumName) {
        // Results are ordered by ORIGINALTOKEN descending, so stored tokens 30, 10 and 20 come
        // back as 30, 20, 10; an album with no rows yields an empty list.
        List<ImageData> localDataList = new ArrayList<ImageData>();
        try {
            mLock.lock();
            StringBuilder where = new StringBuilder();
            String[] selectionArgs = new String[]{albumName};
            where.append("DIRNAME").append("=?");
            SQLiteDatabase db = sqliteOpen.getReadableDatabase();
            Cursor cursor = db.query("LOCAL_SELECT_IMAGE_DB", null, where.toString(), selectionArgs, null, null, "ORIGINALTOKEN desc");
            while (cursor.moveToNext()) {
                ImageData imageData = new ImageData();
                String path = cursor.getString(cursor.getColumnIndex("PATH"));
                String token = cursor.getString(cursor.getColumnIndex("DATETOKEN"));
                // Read back as a long and turned into a string again, mirroring how addLocalSelect
                // parsed it on the way in, so a value stored from "0042" returns as "42".
                Long originToken = cursor.getLong(cursor.getColumnIndex("ORIGINALTOKEN"));
                String originTokenString = String.valueOf(originToken);
                int type = cursor.getInt(cursor.getColumnIndex("PIC_TYPE"));
                imageData.setPath(path);
                imageData.setToken(token);
                imageData.setOriginalToken(originTokenString);
                // DIRNAME is not read from the row, because the WHERE clause already guarantees it
                // equals albumName.
                imageData.setDirName(albumName);
                imageData.setPicType(type);
                localDataList.add(imageData);
            }
            cursor.close();
            db.close();
        } finally {
            mLock.unlock();
        }
        return localDataList;
    }


    /**
     * Deletes every selection row whose ORIGINALTOKEN matches, across all albums, and returns how
     * many were removed (0 when none match).
     */
    public int delLocalSelect(String originToken) {
        int rowCount = 0;
        try {
            mLock.lock();
            SQLiteDatabase db = sqliteOpen.getReadableDatabase();
            rowCount = db.delete("LOCAL_SELECT_IMAGE_DB", "ORIGINALTOKEN=?", new String[]{originToken});
            db.close();
        } finally {
            mLock.unlock();
        }

        return rowCount;
    }


    /**
     * Inserts the whole list inside one transaction with no DATETAKEN duplicate check, unlike
     * addHasUploadTable; returns the last row id, or 0 for an empty list.
     */
    public long addHasScan(List<ImportImageItem> list) {
        mLock.lock();
        long json = 0;
        SQLiteDatabase db = sqliteOpen.getWritableDatabase();
        try {
            db.beginTransaction();
            for (ImportImageItem item : list) {
                ContentValues values = new ContentValues();
                values.put("DATETAKEN", item.getDateTaken());
                values.put("PATH", item.getImage());
                values.put("NAME", item.getImage());
                values.put("ADDTIME", System.currentTimeMillis() + "");
                values.put("PIC_TYPE", item.getType());
                json = db.insert("SCAN_IMAGES_DB", null, values);
            }
            // Marking success before endTransaction is what commits the batch; without it,
            // endTransaction would roll back every insert made above.
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
            mLock.unlock();
        }
        return json;
    }


    /**
     * Writes queue rows in one transaction. USER_ID and USER_NAME always come from getUser_2
     * rather than from the item, so each row belongs to whichever user is current when the insert
     * runs.
     */
    public long addWaitUploadData(List<WaitUploadImage> waitUploadImagesList) {
        mLock.lock();
        long json = 0;
        SQLiteDatabase db = sqliteOpen.getWritableDatabase();
        try {
            db.beginTransaction();

            for (WaitUploadImage item : waitUploadImagesList) {
                ContentValues values = new ContentValues();
                // The column name IAMGE_PATH must keep this spelling to match the table built in
                // SqliteOpen and the reads in selectAllWaitUploadImages.
                values.put("IAMGE_PATH", item.getImagePath());
                values.put("NAME", item.getName());
                values.put("PIC_TYPE", item.getPicType());
                values.put("DATETOKEN", item.getDateTaken());
                values.put("EXTRA", item.getExtra());
                values.put("USER_ID", MainApplication.getInstance().getUser_2().getId());
                values.put("USER_NAME", MainApplication.getInstance().getUser_2().getName());
                values.put("FAMILY_ID", item.getFamilyId());
                values.put("FAMILY_NAME", item.getFamilyName());
                json = db.insert("WAIT_UPLOAD_IMAGE_DB", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
            mLock.unlock();
        }
        return json;
    }

    /**
     * Adapts UploadBean entries: the file path doubles as NAME, EXTRA is never set, and the list
     * then goes through addWaitUploadData, which takes the lock.
     */
    public long addWaitUploadDataFromBean(List<UploadBean> uploadFileList) {
        List<WaitUploadImage> waitUploadImagesList = new ArrayList<>();
        for(UploadBean srcBean:uploadFileList){
            WaitUploadImage item = new WaitUploadImage();
            item.setImagePath(srcBean.getFilepath());
            item.setPicType(srcBean.getPicType());
            item.setName(srcBean.getFilepath());
            item.setDateTaken(srcBean.getDateTaken());
            item.setUserID(MainApplication.getInstance().getUser_2().getId());
            item.setUserName(MainApplication.getInstance().getUser_2().getName());
            item.setFamilyId(srcBean.getFamilyId());
            item.setFamilyName(srcBean.getFamilyName());
            waitUploadImagesList.add(item);
        }
        return addWaitUploadData(waitUploadImagesList);
    }

    public long clearAllWaitUploadImages() {
        try {
            mLock.lock();
            SQLiteDatabase db = sqliteOpen.getWritableDatabase();
            // Removes only the current user's queued rows, whatever their family, and returns the
            // number removed.
            return (long) db.delete("WAIT_UPLOAD_IMAGE_DB", "USER_ID=?", new String[]{MainApplication.getInstance().getUser_2().getId()});
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Fetches the current user's queue ordered by DATETOKEN, then keeps only rows whose FAMILY_ID
     * equals familyID. Rows with a null FAMILY_ID are always dropped, and a null familyID returns
     * an empty list.
     */
    public List<WaitUploadImage> selectAllWaitUploadImages(String familyID) {
        List<WaitUploadImage> retList = new ArrayList<WaitUploadImage>();
        mLock.lock();
        SQLiteDatabase db = sqliteOpen.getReadableDatabase();
        try {
            Cursor cursor = db.query("WAIT_UPLOAD_IMAGE_DB", new String[]{"ID", "PIC_TYPE", "IAMGE_PATH", "NAME", "DATETOKEN", "USER_ID", "USER_NAME", "FAMILY_ID", "FAMILY_NAME", "EXTRA"}, "USER_ID= ?", new String[]{MainApplication.getInstance().getUser_2().getId()}, null, null, "DATETOKEN");
            while (cursor.moveToNext()) {
                WaitUploadImage itemData = new WaitUploadImage();
                itemData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                itemData.setPicType(cursor.getInt(cursor.getColumnIndex("PIC_TYPE")));
                itemData.setImagePath(cursor.getString(cursor.getColumnIndex("IAMGE_PATH")));
                itemData.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                itemData.setDateTaken(cursor.getLong(cursor.getColumnIndex("DATETOKEN")));
                itemData.setUserID(cursor.getString(cursor.getColumnIndex("USER_ID")));
                itemData.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
                itemData.setFamilyId(cursor.getString(cursor.getColumnIndex("FAMILY_ID")));
                itemData.setFamilyName(cursor.getString(cursor.getColumnIndex("FAMILY_NAME")));

                itemData.setExtra(cursor.getString(cursor.getColumnIndex("EXTRA")));
                // Filtering in Java after the query keeps the DATETOKEN order from the query in
                // retList.
                if (itemData.getFamilyId() != null && itemData.getFamilyId().equals(familyID)) {
                    retList.add(itemData);
                }
            }
            cursor.close();
        } finally {
            db.close();
            mLock.unlock();
        }


        return retList;
    }


    /**
     * Deletes queue rows whose DATETOKEN equals the given value for every user, not only the
     * current one; the long is bound as its decimal string, e.g. 1234 becomes "1234". Returns the
     * number of rows removed.
     */
    public long removeWaitUploadDate(long datetokentime) {
        mLock.lock();

        SQLiteDatabase db = sqliteOpen.getWritableDatabase();
        try {
            return (long) db.delete("WAIT_UPLOAD_IMAGE_DB", "DATETOKEN=?", new String[]{datetokentime + ""});
        } finally {
            mLock.unlock();
        }
    }


    /**
     * 添加已经上传完成的备份图片至数据库
     */
    public long addUploadImageItem(UploadBean bean) {
        // Records one finished upload in UPLOAD_IMAGE_DB, with ADDTIME set to the current
        // milliseconds as a string. No duplicate check is made, so adding the same file again
        // creates a second row. Returns the row id, or -1 on failure.
        long json  =0;
        try {
            mLock.lock();
            SQLiteDatabase db = sqliteOpen.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PATH", bean.getFilepath());
            values.put("PIC_TYPE", bean.getPicType());
            values.put("DATETAKEN", bean.getDateTaken());
            values.put("NAME", bean.getName());
            values.put("ADDTIME", System.currentTimeMillis() + "");
            values.put("FAMILY_ID", bean.getFamilyId());
            values.put("FAMILY_NAME", bean.getFamilyName());
            json = db.insert("UPLOAD_IMAGE_DB", null, values);
            db.close();

        } finally {
            mLock.unlock();
        }
        return json;
    }

    /**
     * Maps PATH to DATETAKEN for one family. Rows arrive in DATETAKEN order and later puts
     * overwrite earlier ones, so a path stored with times 100 and 200 ends up mapped to 200.
     */
    public Map<String, String> queryUploadImages(String familyId) {
        try {
            mLock.lock();
            Map<String, String> retMap = new HashMap<>();

            SQLiteDatabase db = sqliteOpen.getReadableDatabase();
            Cursor cursor = db.query("UPLOAD_IMAGE_DB", new String[]{"PATH", "DATETAKEN"}, "FAMILY_ID = ?", new String[]{familyId}, null, null, "DATETAKEN");
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("PATH"));
                String dateta = cursor.getString(cursor.getColumnIndex("DATETAKEN"));
                retMap.put(path, dateta);
            }
            cursor.close();
            db.close();

            return retMap;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 没有家庭ID的图片，以当前账号记录到等待上传表
     */
    public long addNofamilyIdData(List<NoFamilyIdImage> noFamilyIdImageList) {
        // Queues images that have no family, using the same table and transaction pattern as
        // addWaitUploadData but leaving FAMILY_ID and FAMILY_NAME unset. selectAllWaitUploadImages
        // therefore never returns these rows, while clearAllWaitUploadImages and
        // removeWaitUploadDate can still delete them.
        mLock.lock();
        long json = 0;
        SQLiteDatabase db = sqliteOpen.getWritableDatabase();
        try {
            db.beginTransaction();

            for (NoFamilyIdImage item : noFamilyIdImageList) {
                ContentValues values = new ContentValues();
                values.put("IAMGE_PATH", item.getImagePath());
                values.put("NAME", item.getName());
                values.put("PIC_TYPE", item.getPicType());
                values.put("DATETOKEN", item.getDateTaken());
                values.put("EXTRA", item.getExtra());
                values.put("USER_ID", MainApplication.getInstance().getUser_2().getId());
                values.put("USER_NAME", MainApplication.getInstance().getUser_2().getName());
                values.put("ACCOUNT_NUM", MainApplication.getInstance().getUser_2().getId());
                json = db.insert("WAIT_UPLOAD_IMAGE_DB", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
            mLock.unlock();
        }
        return json;
    }

    /**
     * Adapts UploadBean entries like addWaitUploadDataFromBean, but skips the family fields and
     * stores the current user id as the account number before delegating.
     */
    public long addnofamilyIdDataFromBean(List<UploadBean> uploadFileList) {
        List<NoFamilyIdImage> noFamilyIdImageList = new ArrayList<>();
        for(UploadBean srcBean:uploadFileList){
            NoFamilyIdImage item = new NoFamilyIdImage();
            item.setImagePath(srcBean.getFilepath());
            item.setPicType(srcBean.getPicType());
            item.setName(srcBean.getFilepath());
            item.setDateTaken(srcBean.getDateTaken());
            item.setUserID(MainApplication.getInstance().getUser_2().getId());
            item.setUserName(MainApplication.getInstance().getUser_2().getName());
            item.setAccountNum(MainApplication.getInstance().getUser_2().getId());
            noFamilyIdImageList.add(item);
        }
        return addNofamilyIdData(noFamilyIdImageList);
    }
}
