/*
 * Keeps state for the whole process and hands it out through the static getInstance. onCreate sets
 * that instance first, then sets up preferences, configuration, screen size and the image loader
 * in that order. The typed put and get helpers all go through the same SharedPreferences object
 * and write with commit, so each write finishes before the call returns. The other fields are
 * plain values that one screen sets and another reads later; only the user accessors are
 * synchronized. asynAddScanImage is the one method that hands work to another thread.
 */
package com.mivaro.babeshow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivaro.babeshow.config.Config;
import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.babyshow.model.AlbumTemplate;
import com.mivaro.babeshow.core.babyshow.model.ModelBean;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.TaskExecutor;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 应用入口。启动时：
 * 1. 打开偏好文件 babeshow_prefs（getPrefs 与 put/get 辅助方法读写同一个文件，User 也把自己存在这里）；
 * 2. 取得 Config 的单例（WebViewUtils 直接读 Config.getInstance()，两处是同一个对象）；
 * 3. 按屏幕记下宽高（启动页会再设置一次）；
 * 4. 初始化图片加载器（磁盘缓存不限大小、文件名取地址的 MD5，启动页的图和分享图都从这个缓存取，
 *    getDiskCache().get() 总给出缓存文件的位置）。
 * 本地数据库由用到它的页面和服务各自打开（DatabaseService 第一次打开时按 first_delete_sql 重建各表）。
 * 此外保存各页面之间交接的状态：选中的图片、云相册数据、模板、当前成员和上传权限等。
 */
public class MainApplication extends Application {
	/**
	 * Every helper below reads and writes under this name, so renaming it would leave values
	 * stored under the old name unread.
	 */
	private static final String PREFS_NAME = "babeshow_prefs";

	/**
	 * Null until onCreate has run; from then on it is this object for the life of the process.
	 */
	private static MainApplication instance;

	private SharedPreferences mPrefs;
	private Config mConfig;
	/**
	 * Created lazily by getUser_2 or replaced by setUser; both methods hold this object's lock
	 * while touching it.
	 */
	private User mUser;

	/**
	 * Width and height are in pixels, taken once in onCreate; the setters overwrite them later.
	 */
	private int screenWidth;
	private int screenHight;
	private HomeActivity mHomeActivity;
	private String moblieModel;

	/** 退出登录或退出家庭后置 true，首页据此处理 */
	private boolean quitFamily;
	/** 当前家庭里是否有上传权限（family/getMemberDetail.do） */
	private boolean uploadAuth;
	/** 是否上传原图 */
	private boolean originUpload;
	/** 正在查看的成员和家庭（成员页、TA 的空间） */
	private String memberId = "";
	private String familyId = "";
	/** 自己在当前家庭的角色 */
	private String parentRole = "";
	/** 网页加载中是否显示进度 */
	private boolean enableTalkProgressChange;
	/** 话题里正在下载视频云图片 */
	private boolean isTalkPpyPicDownloading;

	/**
	 * A set, so registering the same activity twice keeps one entry; an entry stays until
	 * something removes it.
	 */
	private final HashSet<Activity> activityList = new HashSet<Activity>();
	/**
	 * Final, so every caller shares this one record for the whole process and changes it in place
	 * rather than replacing it.
	 */
	private final SelectRecord mSelectedRecord = new SelectRecord();
	/**
	 * These lists start empty, so their getters never return null unless a setter was given null;
	 * setDiaryList is the only setter that turns null into an empty list.
	 */
	private ArrayList<ImportImageItem> resultList = new ArrayList<ImportImageItem>();
	private List<ImportImageItem> albumToDetailList = new ArrayList<ImportImageItem>();
	private List<PicListAblum.AlbumData> talkCloundData = new ArrayList<PicListAblum.AlbumData>();
	private ArrayList<PicListAblum.AlbumData> talkCloundData0 = new ArrayList<PicListAblum.AlbumData>();
	private ArrayList<PicListAblum.DiaryList> updateDiaryList = new ArrayList<PicListAblum.DiaryList>();
	private List<PicListAblum.DiaryList> diaryList = new ArrayList<PicListAblum.DiaryList>();
	private AlbumTemplate.Template template;
	private ModelBean.Model model;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so getInstance already returns this object while the rest
		// of onCreate runs.
		instance = this;
		mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mConfig = Config.getInstance();
		// Config then reads and writes through the same preferences object that the put and get
		// helpers below use.
		mConfig.setPreferences(mPrefs);

		// Metrics reflect the orientation at startup, so width and height swap if the app starts
		// in landscape.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;

		// The loader has to be initialized before any image is displayed; here that happens once
		// per process.
		initImageLoader(this);
	}

	/**
	 * 图片加载器：内存缓存不存同一图片的多个尺寸，磁盘缓存在应用缓存目录，后进先出加载
	 */
	private static void initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Default for every display call: keep images in memory and on disk, and rotate them by
		// their EXIF orientation.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		// Thread priority is NORM_PRIORITY - 2, which is 3, so decoding runs below the UI thread.
		// LIFO order loads the most recently requested image first, such as a row just scrolled
		// into view. The cache directory comes from StorageUtils, and the null second argument
		// means no fallback directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator()))
				.tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(defaultOptions).build();
		imageLoader.init(config);
	}

	// ======================== 配置与存储 ========================

	public Config getConfig() {
		return mConfig;
	}

	public SharedPreferences getPrefs() {
		return mPrefs;
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the write is done. Its
		// boolean result is ignored here and in the other put methods.
		mPrefs.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void clearString(String key) {
		mPrefs.edit().remove(key).commit();
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	/**
	 * 安装包的渠道名（随构建写入 BuildConfig.FLAVOR），注册时上报
	 */
	public String getCHANNELNAME() {
		return BuildConfig.FLAVOR;
	}

	// ======================== 用户 ========================

	/**
	 * 登录用户。User 的各项都存在偏好里，所以新建的 User 读到的就是保存的登录信息；不会返回 null。
	 */
	public synchronized User getUser_2() {
		// The check and the creation sit under the same lock, so two threads cannot each create
		// their own User.
		if (mUser == null) {
			mUser = new User();
		}
		return mUser;
	}

	public synchronized void setUser(User user) {
		mUser = user;
	}

	// ======================== 屏幕与设备 ========================

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHight() {
		return screenHight;
	}

	public void setScreenHight(int screenHight) {
		this.screenHight = screenHight;
	}

	public void setMoblieModel(String moblieModel) {
		this.moblieModel = moblieModel;
	}

	/**
	 * 网页是否要关闭硬件加速：Android 4.4 以前的 WebView 在硬件加速下绘制影集页面会出错
	 */
	public boolean isCloseHardWareAcceleration() {
		// True for API level 18 and below. For example, API 18 gives true and API 19 (KITKAT)
		// gives false.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	// ======================== 页面 ========================

	public void setmHomeActivity(HomeActivity homeActivity) {
		this.mHomeActivity = homeActivity;
	}

	/**
	 * 需要一起关闭的页面（选择家庭、加入家庭等），BaseActivity.clearActivities 统一关闭
	 */
	public HashSet<Activity> getActivityList() {
		return activityList;
	}

	// ======================== 家庭与成员 ========================

	public boolean isQuitFamily() {
		return quitFamily;
	}

	public void setQuitFamily(boolean quitFamily) {
		this.quitFamily = quitFamily;
	}

	public boolean isUploadAuth() {
		return uploadAuth;
	}

	public void setUploadAuth(boolean uploadAuth) {
		this.uploadAuth = uploadAuth;
	}

	public boolean isOriginUpload() {
		return originUpload;
	}

	public void setOriginUpload(boolean originUpload) {
		this.originUpload = originUpload;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getParentRole() {
		return parentRole;
	}

	public void setParentRole(String parentRole) {
		this.parentRole = parentRole;
	}

	// ======================== 网页与话题 ========================

	public boolean getEnableTalkProgressChange() {
		return enableTalkProgressChange;
	}

	public void setEnableTalkProgressChange(boolean enableTalkProgressChange) {
		this.enableTalkProgressChange = enableTalkProgressChange;
	}

	public boolean getIsTalkPpyPicDownloading() {
		return isTalkPpyPicDownloading;
	}

	public void setIsTalkPpyPicDownloading(boolean isTalkPpyPicDownloading) {
		this.isTalkPpyPicDownloading = isTalkPpyPicDownloading;
	}

	// ======================== 选图与云相册交接 ========================

	public SelectRecord getmSelectedRecord() {
		return mSelectedRecord;
	}

	public ArrayList<ImportImageItem> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<ImportImageItem> resultList) {
		this.resultList = resultList;
	}

	public List<ImportImageItem> getAlbumToDetailList() {
		return albumToDetailList;
	}

	public void setAlbumToDetailList(ArrayList<ImportImageItem> albumToDetailList) {
		// Takes an ArrayList but stores it in a List field, which getAlbumToDetailList returns as
		// a List.
		this.albumToDetailList = albumToDetailList;
	}

	public List<PicListAblum.AlbumData> getTalkCloundData() {
		return talkCloundData;
	}

	public void setTalkCloundData(ArrayList<PicListAblum.AlbumData> talkCloundData) {
		this.talkCloundData = talkCloundData;
	}

	public ArrayList<PicListAblum.AlbumData> getTalkCloundData0() {
		return talkCloundData0;
	}

	public void setTalkCloundData0(ArrayList<PicListAblum.AlbumData> talkCloundData0) {
		this.talkCloundData0 = talkCloundData0;
	}

	public ArrayList<PicListAblum.DiaryList> getUpdateDiaryList() {
		return updateDiaryList;
	}

	public void setUpdateDiaryList(ArrayList<PicListAblum.DiaryList> updateDiaryList) {
		this.updateDiaryList = updateDiaryList;
	}

	public List<PicListAblum.DiaryList> getDiaryList() {
		return diaryList;
	}

	/**
	 * 云相册大图页的数据；null 表示清空
	 */
	public void setDiaryList(List<PicListAblum.DiaryList> diaryList) {
		// After this call getDiaryList returns an empty list, never null.
		this.diaryList = diaryList == null ? new ArrayList<PicListAblum.DiaryList>() : diaryList;
	}

	public AlbumTemplate.Template getTemplate() {
		return template;
	}

	public void setTemplate(AlbumTemplate.Template template) {
		this.template = template;
	}

	public ModelBean.Model getModel() {
		return model;
	}

	public void setModel(ModelBean.Model model) {
		this.model = model;
	}

	// ======================== 本地扫描记录 ========================

	/**
	 * 在后台把扫描到的本地图片记入扫描记录表（SCAN_IMAGES_DB），下次扫描时不再提示这些图片
	 */
	public void asynAddScanImage(ArrayList<ImageDetailBean> imageList) {
		// Null or empty input returns at once, so no background task starts.
		if (imageList == null || imageList.isEmpty()) {
			return;
		}
		// The copy is built on the caller's thread and keeps only image, dateTaken and picType.
		// The background task reads this list, not imageList, so later additions to or removals
		// from imageList do not reach it.
		final List<ImportImageItem> items = new ArrayList<ImportImageItem>(imageList.size());
		for (ImageDetailBean bean : imageList) {
			ImportImageItem item = new ImportImageItem();
			item.setImage(bean.getImage());
			item.setDateTaken(bean.getDateTaken());
			item.setPicType(bean.getPicType());
			items.add(item);
		}
		// Each call opens its own DatabaseService on the TaskExecutor thread.
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					new DatabaseService(MainApplication.this).addHasScan(items);
				} catch (RuntimeException e) {
					LogBabyShow.e("asynAddScanImage: " + e);
				}
			}
		});
	}
}
