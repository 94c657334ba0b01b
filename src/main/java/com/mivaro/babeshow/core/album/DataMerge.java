package com.mivaro.babeshow.core.album;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.db.model.WaitUploadImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 合并本地数据
 */
public class DataMerge {
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
            "yyyy-MM-dd");

    private DatabaseService dbService;

    public DataMerge(DatabaseService dbService) {
        this.dbService = dbService;
    }

    /**
     * Passes straight through to dbService; readPicturesAsMap calls this on every merge, so each
     * merge sees the current database rows.
     */
    public List<WaitUploadImage> selectWaitUploadImages(String familyId) {
        return dbService.selectAllWaitUploadImages(familyId);
    }

    public List<Picture> clearLocalPicsByDay(List<Picture> day) {
        for (int k = 0; k < day.size(); ) {
            if (day.get(k).getRpicUrl().startsWith("file://")) {
                day.remove(k);
                continue;
            }
            k++;
        }
        return day;
    }

    /**
     * Appends the pending pictures whose day key equals day to oldDays, then sorts oldDays oldest
     * first and returns it. Unlike mergeDaysPicturesByNull, it sorts even when no local pictures
     * match that day.
     */
    public List<Picture> mergeDaysPictures(String day,
                                           List<Picture> oldDays, String familyId) {
        Map<String, List<Picture>> datas = readPicturesAsMap(familyId);
        List<Picture> localDays = datas.get(day);
        if (localDays != null) {
            oldDays.addAll(localDays);
        }
        Collections.sort(oldDays, DataMerge.mPictureComparator);
        return oldDays;
    }

    /**
     * Sorts only when local pictures were added, so a list with no local match keeps its incoming
     * order.
     */
    public List<Picture> mergeDaysPicturesByNull(String day,
                                                 List<Picture> oldDays, String familyId) {
        Map<String, List<Picture>> datas = readPicturesAsMap(familyId);
        List<Picture> localDays = datas.get(day);
        if (localDays != null) {
            oldDays.addAll(localDays);
            Collections.sort(oldDays, DataMerge.mPictureComparator);
        }
        return oldDays;
    }

    /**
     * Scratch Date reused for each formatted timestamp, so concurrent calls on one instance share
     * it.
     */
    private final Date date = new Date();

    /**
     * Builds a map from day string to pictures: each dateTaken (epoch millis) goes through
     * Diary.sdfNormalDate, and each list keeps the database order. No pending rows gives an empty
     * map. Each call creates new Picture objects, so callers may change them freely.
     */
    private Map<String, List<Picture>> readPicturesAsMap(String familyId) {
        List<WaitUploadImage> imageList = selectWaitUploadImages(familyId);
        Map<String, List<Picture>> imageMaps = new HashMap<>();
        for (WaitUploadImage waitUploadImage : imageList) {
            long createTime = waitUploadImage.getDateTaken();
            date.setTime(createTime);
            String dateStr = Diary.sdfNormalDate.format(date);
            List<Picture> lists = imageMaps.get(dateStr);
            if (lists == null) {
                lists = new ArrayList<>();
                lists.add(createPictureFromWaitUploadImage(waitUploadImage, familyId));
                imageMaps.put(dateStr, lists);
            } else {
                lists.add(createPictureFromWaitUploadImage(waitUploadImage, familyId));
            }
        }
        return imageMaps;
    }

    public List<Diary> clearLocalDiaryData(List<Diary> diaryList) {
        if (diaryList == null) {
            diaryList = new ArrayList<>();
        }

        // i advances only when the diary at i is kept, because a removal shifts the next diary
        // into slot i.
        for (int i = 0; i < diaryList.size(); ) {
            Diary diary = diaryList.get(i);
            List<Picture> pics = diary.getList();
            int count = 0;
            for (int j = 0; j < pics.size(); ) {
                // 本地路径,以file://开头,本地数据，移除(清除数据)
                if (pics.get(j).getRpicUrl().startsWith("file://")) {
                    pics.remove(j);
                    count++;
                    continue;
                }
                j++;
            }
            if (count > 0) {
                // 读取数目
                int curCount = Integer.parseInt(diary.getPicCount());
                curCount = curCount - count;
                diary.setPicCount("" + curCount);
            }

            //如果删除相片后，相册为空，则移除List集合（用于清空本地数据）
            if (pics.size() == 0) {
                diaryList.remove(i);
                continue;
            }
            i++;
        }
        return diaryList;
    }

    /**
     * 合并Diary数据
     *
     * @param netDiaryList 远程相册的全部数据
     * @return 合并后的diary数据
     */
    public List<Diary> mergeDiaryData(List<Diary> netDiaryList, String familyId) {
        if (netDiaryList == null) {
            netDiaryList = new ArrayList<>();
        }
        // Each local day that matches a remote diary's getTimeNormalDate key is removed from the
        // map once it is attached, so only days without a remote diary remain for the loop below.
        Map<String, List<Picture>> localPictures = readPicturesAsMap(familyId);
        List<Picture> localPictureLists;
        int diaryLen = netDiaryList.size();
        Diary diary;
        for (int i = 0; i < diaryLen; i++) {
            diary = netDiaryList.get(i);
            localPictureLists = localPictures.get(diary.getTimeNormalDate());
            if (localPictureLists != null) {
                localPictures.remove(diary.getTimeNormalDate());
                diary.getList().addAll(localPictureLists);
                // Adds the local count to the stored count: "3" with 2 local pictures becomes "5".
                int picCount = Integer.parseInt(diary.getPicCount());
                picCount += localPictureLists.size();
                diary.setPicCount("" + picCount);
            }
        }

        // Each leftover day becomes a local-only diary marked isLocalData and not editable. Its
        // stamp and date are read back from nDiary's own getters after setList, and the day key
        // becomes its date string.
        Set<String> keys = localPictures.keySet();
        Iterator<String> keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            List<Picture> pics = localPictures.get(key);
            Diary nDiary = new Diary();
            nDiary.isLocalData = true;
            nDiary.canEdit = false;
            nDiary.setList(pics);
            nDiary.setPicCount("" + pics.size());
            nDiary.setDiaryDateStamp(nDiary.getDiaryTime());
            nDiary.setDiaryDate(nDiary.getTimeNormalDate());
            nDiary.setDiaryDateString(key);
            netDiaryList.add(nDiary);
        }

        // Diaries go newest first by getDiaryTime, while the pictures inside each diary are then
        // sorted oldest first.
        if (netDiaryList.size() > 1) {
            Collections.sort(netDiaryList, new Comparator<Diary>() {
                @Override
                public int compare(Diary lhs, Diary rhs) {
                    return Long.compare(rhs.getDiaryTime(), lhs.getDiaryTime());
                }
            });
        }
        Iterator<Diary> netDiaryIterator = netDiaryList.iterator();
        while (netDiaryIterator.hasNext()) {
            Diary aDiary = netDiaryIterator.next();
            Collections.sort(aDiary.getList(), DataMerge.mPictureComparator);
        }
        return netDiaryList;
    }

    private Picture createPictureFromWaitUploadImage(WaitUploadImage waitUploadImage, String familyId) {
        Picture tempPicture = new Picture();
        tempPicture.setPicId("");
        tempPicture.setPicType(waitUploadImage.getPicType());
        tempPicture.setFamilyId(familyId);
        tempPicture.setCreatorId(MainApplication.getInstance().getUser_2().getId());
        tempPicture.setCreatorName(MainApplication.getInstance().getUser_2().getName());
        tempPicture.setPicDatetime("");
        //设置路径，rpicurl、spicurl一样
        String url = "file://" + waitUploadImage.getImagePath();
        tempPicture.setRpicUrl(url);
        tempPicture.setSpicUrl(url);
        //缩略图
        tempPicture.setThubmnailUrl(url);
        tempPicture.setCpicUrl(url);
        tempPicture.setPicComment("");
        tempPicture.setCommentCount("0");
        tempPicture.setCreatedDatetime("");
        tempPicture.setPicDateStamp(waitUploadImage.getDateTaken());
        return tempPicture;
    }

    /**
     * Like the three-argument mergeDaysPictures, but it also sets each local picture's date string
     * to currentDay and its creator name to userName, replacing the name taken from
     * MainApplication.
     */
    public List<Picture> mergeDaysPictures(String currentDay,
                                           List<Picture> oldDays, String userName, String familyId) {
        Map<String, List<Picture>> localPics = readPicturesAsMap(familyId);
        List<Picture> pics = localPics.get(currentDay);
        if (pics != null) {
            for (Picture picture : pics) {
                picture.setPicDateString(currentDay);
                picture.setCreatorName(userName);
            }
            oldDays.addAll(pics);
        }
        Collections.sort(oldDays, DataMerge.mPictureComparator);
        return oldDays;
    }

    /**
     * Same as above, but it sorts only when local pictures matched currentDay.
     */
    public List<Picture> mergeDaysPicturesByNull(
            String currentDay, List<Picture> oldDays, String userName, String familyId) {

        Map<String, List<Picture>> localPics = readPicturesAsMap(familyId);
        List<Picture> pics = localPics.get(currentDay);
        if (pics != null) {
            for (Picture picture : pics) {
                picture.setPicDateString(currentDay);
                picture.setCreatorName(userName);
            }
            oldDays.addAll(pics);
            Collections.sort(oldDays, DataMerge.mPictureComparator);
        }

        return oldDays;
    }

    /**
     * Sorts in place and returns the same list.
     */
    public List<Picture> sortPictures(List<Picture> pictureList) {
        Collections.sort(pictureList, DataMerge.mPictureComparator);
        return pictureList;
    }

    /**
     * Shared comparator. Collections.sort is stable, so pictures with equal stamps keep their
     * relative order.
     */
    public static Comparator<Picture> mPictureComparator = new Comparator<Picture>() {
        @Override
        public int compare(Picture lhs, Picture rhs) {
            // Sorts oldest first by picDateStamp; a missing stamp counts as 0.
            Long l = lhs.getPicDateStamp(), r = rhs.getPicDateStamp();
            return Long.compare(l == null ? 0 : l, r == null ? 0 : r);
        }
    };
}
