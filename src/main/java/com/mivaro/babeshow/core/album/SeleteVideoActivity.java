/*
 * Lists the videos of one folder, or a list handed over through Constants.bridge, in a grid
 * grouped under time headers, and lets the user check up to SELECTED_MAX of them for upload.
 * onCreate reads the intent extras, builds the views, registers a receiver and starts
 * LoadAndDisplayTask, whose result becomes the data field and gets a new StickyGridAdapter. Each
 * ImportImageItem keeps its own selected flag. Check boxes, header clicks and broadcasts from the
 * detail screen change those flags, and calculateSelectedImage then copies them into the app-wide
 * SelectRecord, which supplies the count shown in the badge. Confirming turns the recorded items
 * into UploadBeans with saved thumbnail covers, queues them in the database, starts the upload and
 * network-check services, clears the record and finishes.
 */
package com.mivaro.babeshow.core.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.Constants;
import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.ImportImagesData;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.ui.SelectUploadModeView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.FindImageHelper;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取手机里面的图片和视频的界面
 * 
 */
public class SeleteVideoActivity extends BaseActivity {
	
    /**
     * Set to this in initView. Listeners and inner classes use it to start activities and services
     * and to finish.
     */
    protected SeleteVideoActivity mContext;

    /**
     * Type value for which the loader takes its list from Constants.bridge instead of querying
     * storage.
     */
    public static final int TYPE_IMPORT_UNUPLOAD_IMAGES = 7;

    /**
     * Type value for which the loader queries the videos of the folder given by the "folder_id"
     * extra.
     */
    public static final int TYPE_SELECT_PICTGURE = 11;

    private SelectUploadModeView mSelectUploadModeView;

    private FindImageHelper mFindImageHelper;

    /** 显示全部图像的列表 */
    private StickyGridHeadersGridView mStickyGridHeaderGridView;

    /** 数据库服务 */
    private DatabaseService dbService;

    /** 图像数据 */
    private ImportImagesData data;
    /**
     * Badge showing how many entries SelectRecord holds. It is hidden when that count is zero.
     */
    private TextView selectImageNumText;

    /**
     * Only one loader runs at a time, because startTask cancels the previous one before starting
     * another.
     */
    private LoadAndDisplayTask mLoadDisplayTask;
    private LayoutInflater mInflater;
    /**
     * Used only for non-video cells. It applies EXIF orientation, fades images in over 150 ms,
     * caches in memory and on disk, and shows a placeholder while loading.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(150)).cacheInMemory(true)
            .cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1)
            .build();
    private CloseClick mCloseClick;
    /**
     * Comes from the "type" extra. When that extra is missing it is -1, so getType returns false
     * and nothing is built.
     */
    private int type;
    private String folderName;
    private TextView folderNameText;
    private StickyGridAdapter mStickyGridAdapter;
    private ImportImageView img;
    /**
     * A single toast carrying the max-selection tip, shared by every path that hits the limit.
     */
    private Toast toast;
    private String biggerThanMaxTipsStr = "";
    private View backBtn;
    private View cancelBtn;
    private View confirmBtn;
    private SelectedPhotoReceiver mSelectedPhotoReceiver;
    private boolean isFolderActivityExist = false;
    /**
     * Reused for every thumbnail click. Its target is set once in initView, and its "index" extra
     * is overwritten on each click.
     */
    private Intent toDetailIntent = new Intent();
    /**
     * Reused for every overflow. Its action is set in initView, and it is sent whenever the
     * recorded selection grows past SELECTED_MAX.
     */
    private Intent broadcastIntent = new Intent();
    //最大可选图片数量
    public static final int SELECTED_MAX = 50;
    /**
     * Action handled by SelectedPhotoReceiver. Its "type" extra is either "upload" or "select".
     */
    public static final String SELECTED_IMAGS = "selected_images";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_video);
        // Views, the receiver and the loader are created only for a positive type. Otherwise the
        // bare layout stays empty and no receiver is registered, which is why onDestroy
        // null-checks it.
        if (getType()) {
            initView();
            startTask();
        }
    }

    /**
     * Copies the extras into fields. It returns true for any positive type, including one the
     * loader has no branch for; in that case the loader returns null and the grid is never filled.
     */
    private boolean getType() {
        Intent intent = getIntent();
        isFolderActivityExist = intent.getBooleanExtra("folder_exist", false);
        folderName = intent.getStringExtra("folder_name");
        type = intent.getIntExtra("type", -1);
        return type > 0;
    }

    /**
     * 启动界面创建一个列表获取子线程.
     */
    private void startTask() {
        if (mLoadDisplayTask != null) {
            // cancel(true) may interrupt the running background work. A cancelled AsyncTask does
            // not deliver its result to onPostExecute.
            mLoadDisplayTask.cancel(true);
        }
        mLoadDisplayTask = new LoadAndDisplayTask();
        // The argument 1 is passed through but never read by doInBackground.
        mLoadDisplayTask.execute(1);
    }

    private void initView() {
        mContext = this;
        toDetailIntent.setClass(this, ImportPhotoDetailActivity.class);
        mInflater = LayoutInflater.from(mContext);
        // The format string is filled with SELECTED_MAX, so the tip shows the number 50.
        biggerThanMaxTipsStr = getString(R.string.bigger_than_seleced_max, SELECTED_MAX);
        toast = Toast.makeText(mContext, biggerThanMaxTipsStr, 1000);
        dbService = new DatabaseService(this);
        mFindImageHelper = new FindImageHelper(this);
        mCloseClick = new CloseClick();
        backBtn = findViewById(R.id.back_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        selectImageNumText = (TextView) findViewById(R.id.select_num_text);
        mSelectUploadModeView = (SelectUploadModeView) findViewById(R.id.select_upload_mode);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel does not sync the selection. It returns to HomeActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, which removes any activities stacked above an existing
				// HomeActivity, and then finishes this screen.
				Intent intent=new Intent(SeleteVideoActivity.this,HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				mContext.finish();
			}
		});
        // The on-screen back button follows the same path as the hardware back key: sync the
        // selection, then finish.
        backBtn.setOnClickListener(mCloseClick);
        img = (ImportImageView) findViewById(R.id.img);
        folderNameText = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(folderName)) {
            folderNameText.setText(folderName);
        }
        confirmBtn = findViewById(R.id.confirm_button);
        mStickyGridHeaderGridView = (StickyGridHeadersGridView) findViewById(R.id.image_list);
        mStickyGridHeaderGridView.setAreHeadersSticky(false);
        confirmBtn.setOnClickListener(new ConfirmClick());
        broadcastIntent.setAction("broadcast_overflow_max_num");
        // The receiver is registered only after the views exist, because its handler reads data
        // and the adapter.
        registerBroadcast();
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SELECTED_IMAGS);
        mSelectedPhotoReceiver = new SelectedPhotoReceiver();
        // From API 33 on, the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it. Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSelectedPhotoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSelectedPhotoReceiver, filter);
        }
    }

    private void updateSelectedText() {
        // Syncs the flags into SelectRecord first, so the badge reflects the latest check. For
        // example, with 3 recorded items, checking a fourth shows 4, and unchecking everything
        // hides the badge.
        calculateSelectedImage();
        int selectedNum = selectedPicNum();
        selectImageNumText.setText("" + selectedNum);
        if (selectedNum > 0 && selectImageNumText.getVisibility() != View.VISIBLE) {
            selectImageNumText.setVisibility(View.VISIBLE);
        } else if (selectedNum <= 0) {
            selectImageNumText.setVisibility(View.GONE);
        }
    }

    private int selectedPicNum() {
        // The count comes from the shared record. calculateSelectedImage only adds or removes
        // items of the current list, so entries left from other lists are counted too.
        return MainApplication.getInstance().getmSelectedRecord().getSize();
    }

    private void updateUI() {
        // Each load gets a fresh adapter, and with it fresh view maps and listeners.
        mStickyGridAdapter = new StickyGridAdapter();
        mStickyGridHeaderGridView.setAdapter(mStickyGridAdapter);
        updateSelectedText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late result from being bound to a destroyed screen. The receiver is
        // unregistered only if initView registered it.
        if (mLoadDisplayTask != null) {
            mLoadDisplayTask.cancel(true);
        }
        if (mSelectedPhotoReceiver != null) {
            unregisterReceiver(mSelectedPhotoReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on ACTION_DOWN and routes it through backClick so the selection is
        // saved. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            backClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回按钮的点击事件.
     */
    private void backClick() {
        // Syncs before finishing, so screens that read SelectRecord afterwards see the final
        // checks.
        calculateSelectedImage();
        mContext.finish();
    }

    /**
     * Reconciles SelectRecord with the flags, keyed by image path. Recorded but unchecked items
     * are removed, and checked but unrecorded items are added. For example, record {a,b} with
     * flags a=true, b=false, c=true becomes {a,c}. It does nothing while data is still null.
     */
    private void calculateSelectedImage() {
        if (data != null) {
            List<ImportImageItem> dataList = data.getList();
            SelectRecord selectRecord = MainApplication.getInstance()
                    .getmSelectedRecord();
            HashMap<String, ImportImageItem> maps = selectRecord.getRecordMaps();
            int len = dataList.size();
            for (int i = 0; i < len; i++) {
                ImportImageItem item = dataList.get(i);
                if (maps.get(item.getImage()) != null) {
                    if (!item.selected) {
                        selectRecord.removeItem(item.getImage());
                    }
                } else {
                    if (item.selected) {
                        selectRecord.addItem(this, item.getImage(), item);
                    }
                }
            }
        }
    }

    /**
     * Receives the record's list, so it can include items beyond this grid. The compress mode is 0
     * when the mode view's getUploadMode returns true and 1 otherwise.
     */
    private void uploadImages(List<ImportImageItem> uploadData) {
        Intent uploadIntent = new Intent(mContext, UploadService.class);
        int compressMode;
        if (mSelectUploadModeView.getUploadMode()) {
            compressMode = 0;
        } else {
            compressMode = 1;
        }
        UploadData fileData = new UploadData();
        List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
        // The current family's id and name are read once and stamped on every bean.
        String curFamilyId = MainApplication.getInstance().getUser_2()
                .getCurrentFamily().getFamilyId();
        String curFamilyName = MainApplication.getInstance().getUser_2()
                .getCurrentFamily().getFamilyName();
        int len = uploadData.size();
        for (int i = 0; i < len; i++) {
            ImportImageItem item = uploadData.get(i);
            // Items whose flag is false are skipped even if they are in the list.
            if (item.selected) {
                // Builds a MINI_KIND video thumbnail from the file path and saves it through
                // vediopath. The saved path becomes the bean's cover.
                String imgPath = vediopath(ThumbnailUtils.createVideoThumbnail(item.getImage(),
                        MediaStore.Images.Thumbnails.MINI_KIND));
                UploadBean bean = new UploadBean();
                bean.setFilepath(item.getImage());
                bean.setOrgSize((long) item.getSize().intValue());
                bean.setDateTaken(item.getDateTaken());
                bean.setFamilyId(curFamilyId);
                bean.setFamilyName(curFamilyName);
                bean.setCompress(compressMode);
                bean.setmVediocoverPath(imgPath);
                bean.setPicType(4);
                // Integer division by 1000, so a duration of 12500 is stored as 12.
                bean.setDuration(item.getDuration() / 1000);
                uploadFileList.add(bean);
            }
        }
        fileData.setFileList(uploadFileList);
        // Beans are written to the waiting-upload table before the service starts, and the same
        // list is passed to the service in the "file_data" extra.
        dbService.addWaitUploadDataFromBean(uploadFileList);
        uploadIntent.putExtra("file_data", fileData);
        mContext.startService(uploadIntent);

        Intent closeFolderIntent = new Intent();
        // Asks the folder-list screen to close, since the selection flow ends here.
        closeFolderIntent.setAction("select_folder_close_broadcast");
        sendBroadcast(closeFolderIntent);
        // Clearing happens after the beans are built, so the next selection starts from an empty
        // record.
        MainApplication.getInstance().getmSelectedRecord().clear();
        //发个服务 检测网络
        Intent intent = new Intent(mContext, CheckUploadNetService.class);
        // Tells the network-check service the request type and whether the network is Wi-Fi at the
        // moment of upload.
        intent.putExtra("type", 1);
        intent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(mContext));
        mContext.startService(intent);
        mContext.finish();
    }

    /**
     * Saves the bitmap as a JPEG named from the current time in milliseconds and returns the path
     * given by FileUtils.saveBitmap. At millisecond 123 the name would be coverimg123.jpeg.
     */
    private String vediopath(Bitmap bm) {
		 String vedioCoverimgname="coverimg"+System.currentTimeMillis()+".jpeg";
		 String vedioCoverimgpath=FileUtils.saveBitmap(vedioCoverimgname, bm);
		 return vedioCoverimgpath;
	}

	/**
	 * Shared by the back button. It syncs the selection and finishes.
	 */
	private final class CloseClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            backClick();
        }
    }

    /**
     * Uploads whatever SelectRecord holds, not just the items in this grid.
     */
    private final class ConfirmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            uploadImages(MainApplication.getInstance().getmSelectedRecord()
                    .getList());
        }
    }

    /**
     * Handles "upload" by uploading the record. It handles "select" by applying a change made on
     * the detail screen to the item at the given index of the data list.
     */
    private final class SelectedPhotoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("upload".equals(type)) {
                uploadImages(MainApplication.getInstance().getmSelectedRecord().getList());
            } else if ("select".equals(type)) {
                int selectedIndex = intent.getIntExtra("index", -1);
                // Ignores indexes outside the list, including the default of -1.
                if (selectedIndex < 0 || selectedIndex >= data.getList().size()) {
                    return;
                }
                ImportImageItem changedItem = data.getList().get(selectedIndex);
                // Looks up the visible check box bound to the changed item, compared by identity.
                // setChecked then fires CheckBoxListener, which enforces the limit on its own.
                HashMap<CheckBox, ImportImageItem> maps = mStickyGridAdapter.checkBoxMap;
                boolean isOnScreen = false;
                for (CheckBox key : maps.keySet()) {
                    ImportImageItem item = maps.get(key);
                    if (item == changedItem) {
                        isOnScreen = true;
                        key.setChecked(changedItem.selected);
                        break;
                    }
                }
                // An item that is off screen has no listener to catch the overflow, so the warning
                // is raised here. For example, 51 recorded with the item not visible shows the
                // toast and sends the overflow broadcast.
                if (selectedPicNum() > SELECTED_MAX && !isOnScreen) {
                    toast.show();
                    mContext.sendBroadcast(broadcastIntent);
                }
                updateSelectedText();
            }
        }
    }

    /**
     * Fires on user taps and also on programmatic setChecked calls from getView, refreshView and
     * the receiver. It writes the flag, dims the image, syncs the record, undoes the check when
     * the count exceeds the max, and then recomputes the group header.
     */
    private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            CheckBox checkBoxView = (CheckBox) buttonView;
            ImportImageItem item = mStickyGridAdapter.checkBoxMap.get(checkBoxView);
            ImportImageView imageView = mStickyGridAdapter.checkBoxImageViewMap.get(checkBoxView);
            if (item != null) {
                item.selected = isChecked;
            }
            if (imageView != null) {
                imageView.setDark(isChecked);
            }
            calculateSelectedImage();
            // The check is strict: 50 recorded items are allowed, and the 51st check is reverted.
            if (selectedPicNum() > SELECTED_MAX) {
                toast.show();
                mContext.sendBroadcast(broadcastIntent);
                // setChecked(false) re-enters this listener with false, which removes the item
                // from the record again.
                checkBoxView.setChecked(false);
                if (item != null) {
                    item.selected = false;
                }
                if (imageView != null) {
                    imageView.setDark(false);
                }
            }
            String timeStr = item.getTimeStr();
            int selectNum = 0;
            int totalNum = 0;
            // data.getMap groups items by time string. The group's header is "all selected" only
            // when every item in it is checked, so 3 of 4 gives false.
            List<ImportImageItem> subList = data.getMap().get(timeStr);
            int size = subList.size();
            for (int i = 0; i < size; i++) {
                ImportImageItem subItem = subList.get(i);
                totalNum++;
                if (subItem.selected) {
                    selectNum++;
                }
            }
            if (selectNum >= totalNum) {
                data.getHeadRecord().put(timeStr, true);
                setHeadViewValue(timeStr, true);
            } else {
                data.getHeadRecord().put(timeStr, false);
                setHeadViewValue(timeStr, false);
            }
            // Redraws the grid so the header changes appear.
            mStickyGridHeaderGridView.invalidate();
            updateSelectedText();
        }

        /**
         * Header views are recycled, so several TextViews may map to the same time string. Every
         * match is updated.
         */
        private void setHeadViewValue(String timeStr, boolean value) {
            for (TextView text : mStickyGridAdapter.headMap.keySet()) {
                String str = mStickyGridAdapter.headMap.get(text);
                if (str.equals(timeStr)) {
                    mStickyGridAdapter.setHeadChecked(text, value);
                }
            }
        }
    }

    /**
     * Toggles a whole time group. The header's tag holds the time string, and the new state is the
     * opposite of the group's head record.
     */
    private final class HeadSelectClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String timeStr = (String) v.getTag();
            boolean isSelected = !data.getHeadRecord().get(timeStr);
            if (isSelected) {
                List<ImportImageItem> subList = data.getMap().get(timeStr);
                int addListLen = subList.size();
                int hasSelected = 0;
                int len = subList.size();
                for (int i = 0; i < len; i++) {
                    if (subList.get(i).selected) {
                        hasSelected++;
                    }
                }
                // Counts only the group's items that are not yet selected. For example, 45
                // recorded plus a group of 8 with 2 checked gives 45+8-2=51, which is over 50.
                // Then only 50-45=5 unchecked items are marked, and the header state is left
                // unchanged.
                if (selectedPicNum() + addListLen - hasSelected > SELECTED_MAX) {
                    toast.show();
                    int remainSelect = SELECTED_MAX - selectedPicNum();
                    int i = 0;
                    int j = 0;
                    while (i < remainSelect) {
                        if (!subList.get(j).selected) {
                            subList.get(j).selected = true;
                            i++;
                        }
                        j++;
                    }
                    // Pushes the flags into the visible check boxes. Their listeners then update
                    // the record and the badge.
                    mStickyGridAdapter.refreshView();
                    return;
                }
            }
            // Within the limit, or when deselecting, every item in the group takes the new state.
            data.getHeadRecord().put(timeStr, isSelected);
            mStickyGridAdapter.setHeadChecked((TextView) v, isSelected);
            List<ImportImageItem> subList = data.getMap().get(timeStr);
            int len = subList.size();
            for (int i = 0; i < len; i++) {
                subList.get(i).selected = isSelected;
            }
            mStickyGridAdapter.refreshView();
        }
        
    }

    /**
     * Opens the detail screen at this item's position in the full list. An index of -1, meaning
     * not found, becomes 0.
     */
    private final class ImageClick implements View.OnClickListener {
        private ImportImageItem itemData;

        public ImageClick(ImportImageItem itemData) {
            this.itemData = itemData;
        }

        @Override
        public void onClick(View v) {
            int index = data.getList().indexOf(itemData);
            toDetailIntent.putExtra("index", index < 0 ? 0 : index);
            mContext.startActivity(toDetailIntent);
        }
    }

    /**
     * Positions are indexes into data's list, and headers are grouped by getHeaderId. The maps
     * record which item, image and time string each recycled view currently shows, so the
     * listeners can find their data.
     */
    private final class StickyGridAdapter extends BaseAdapter implements
            StickyGridHeadersSimpleAdapter, AbsListView.OnScrollListener {
        ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        CheckBoxListener mCheckBoxListener = new CheckBoxListener();
        HeadSelectClick mHeadSelectClick = new HeadSelectClick();
        private Drawable selectDrawable = SeleteVideoActivity.this
                .getResources().getDrawable(R.drawable.icon_xuanzhong);
        private Drawable unselectDrawable = SeleteVideoActivity.this
                .getResources().getDrawable(R.drawable.icon_weixuanzhong);

        /**
         * Keyed by recycled CheckBox instances. Rebinding overwrites an entry, so there is one
         * entry per created cell rather than per item.
         */
        public HashMap<CheckBox, ImportImageItem> checkBoxMap = new HashMap<>();
        private HashMap<CheckBox, ImportImageView> checkBoxImageViewMap = new HashMap<>();
        private HashMap<TextView, String> headMap = new HashMap<>();

        @Override
        public int getCount() {
            return data.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return data.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a view only when its tag is a ViewHolder. Otherwise a new cell is inflated.
            if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.view_import_image_item, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImportImageView) convertView.findViewById(R.id.icon);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                viewHolder.hasUploadText = convertView.findViewById(R.id.has_upload_text);
                viewHolder.videoflag=(ImageView) convertView.findViewById(R.id.video_flagimg);
                convertView.setTag(viewHolder);
            }
            ImportImageItem itemData = data.getList().get(position);
            // The maps are updated before setChecked below. If that call changes the state, the
            // listener fires and must already find the new item.
            checkBoxMap.put(viewHolder.checkBox, itemData);
            checkBoxImageViewMap.put(viewHolder.checkBox, viewHolder.image);
            viewHolder.checkBox.setOnCheckedChangeListener(mCheckBoxListener);
            viewHolder.image.setOnClickListener(new ImageClick(itemData));
        		//视頻時顯示缩略图
            if(itemData.isVedio()){
            	viewHolder.image.setImageBitmap(itemData.getmVedioThumbnail());
        	}else{
        		ImageLoader.getInstance().displayImage("file://"
                                + itemData.getImage(), viewHolder.image,
                                imageOptions);
        	}
            if(itemData.isVedio()){
            	viewHolder.videoflag.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.videoflag.setVisibility(View.GONE);
            }

            
            viewHolder.image.setDark(itemData.selected);
            viewHolder.checkBox.setChecked(itemData.selected);
            // INVISIBLE rather than GONE keeps the cell's layout the same whether or not the
            // uploaded label shows.
            viewHolder.hasUploadText.setVisibility(itemData.isUpload() ? View.VISIBLE
                    : View.INVISIBLE);
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView,
                ViewGroup parent) {
            HeadViewHolder headViewHolder;
            // Header views are reused whenever convertView is non-null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.head_view, null);
                headViewHolder = new HeadViewHolder();
                headViewHolder.title = (TextView) convertView.findViewById(R.id.text);
                headViewHolder.select = (TextView) convertView.findViewById(R.id.select);
                convertView.setTag(headViewHolder);
            } else {
                headViewHolder = (HeadViewHolder) convertView.getTag();
            }
            ImportImageItem dataItem = data.getList().get(position);
            headViewHolder.title.setText(dataItem.getTimeStr());
            headViewHolder.select.setTag(dataItem.getTimeStr());
            headViewHolder.select.setOnClickListener(mHeadSelectClick);
            // Records which time group this select button currently stands for, so
            // setHeadViewValue can find it.
            headMap.put(headViewHolder.select, dataItem.getTimeStr());
            setHeadChecked(headViewHolder.select,
                    data.getHeadRecord().get(dataItem.getTimeStr()));
            return convertView;
        }

        /**
         * Calls setChecked on every bound box. Boxes whose state changes fire CheckBoxListener.
         */
        private void refreshView() {
            for (CheckBox checkBox : checkBoxMap.keySet()) {
                checkBox.setChecked(checkBoxMap.get(checkBox).selected);
            }
        }

        /**
         * Sets the label and the right-hand icon. Bounds must be set by hand because
         * setCompoundDrawables uses the drawable's existing bounds; here they are set to its
         * minimum size.
         */
        private void setHeadChecked(TextView textView, boolean checked) {
            if (checked) {
                textView.setText(R.string.cancel_current_day_all);
                selectDrawable.setBounds(0, 0,
                        selectDrawable.getMinimumWidth(),
                        selectDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, selectDrawable, null);
            } else {
                textView.setText(R.string.select_current_day_all);
                unselectDrawable.setBounds(0, 0,
                        unselectDrawable.getMinimumWidth(),
                        unselectDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, unselectDrawable,
                        null);
            }
        }

        @Override
        public long getHeaderId(int position) {
            // Items with equal time strings get the same id, so they fall under one header.
            return data.getList().get(position).getTimeStr().hashCode();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        private final class ViewHolder {
            CheckBox checkBox;
            ImportImageView image;
            View hasUploadText;
            ImageView videoflag;
        }

        private final class HeadViewHolder {
            TextView title;
            TextView select;
        }
    }

    private final class LoadAndDisplayTask extends
            AsyncTask<Integer, Void, ImportImagesData> {
        @Override
        protected ImportImagesData doInBackground(Integer... params) {
            // For the bridge type, the list is taken from the static Constants.bridge and the
            // field is cleared, so it is consumed only once. A null bridge yields no data.
            if (type == TYPE_IMPORT_UNUPLOAD_IMAGES) {
                if (Constants.bridge == null) {
                    return null;
                }
                @SuppressWarnings("unchecked")
                List<ImageDetailBean> srcList = (List<ImageDetailBean>) Constants.bridge;
                Constants.bridge = null;
                ImportImagesData data = new ImportImagesData(srcList, null);
                return data;
            } else if (type == TYPE_SELECT_PICTGURE) {
                // Missing "folder_id" defaults to 0. The map of files already uploaded for the
                // current family is passed along, so items can be marked as uploaded.
                int folderId = getIntent().getIntExtra("folder_id", 0);
                List<ImageDetailBean> imageList = mFindImageHelper
                        .findVedioByFolder(folderId);
                Map<String, String> hasUploadImagesMap = mFindImageHelper.getHasUploadImageAsMap(
                                MainApplication.getInstance()
                                        .getUser_2()
                                        .getCurrentFamily().getFamilyId());
                ImportImagesData data = new ImportImagesData(imageList,
                        hasUploadImagesMap);
                return data;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ImportImagesData result) {
            super.onPostExecute(result);
            data = result;
            if (data != null) {
                updateUI();
            }
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Page start and end are reported to StatService under the same page name, so each visible
    	// span is counted.
    	StatService.onPageStart(this, "选择视频页");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this, "选择视频页");
    }
}
