/*
 * Shows the images of one folder in a grid grouped by day under sticky headers, and lets the user
 * pick one or several of them depending on the "type" extra. A background task loads the folder,
 * restores the flags of images already in MainApplication's result list, sets each day's header
 * state and then installs the grid adapter. Checkbox changes, header select-all clicks,
 * detail-screen broadcasts and strip delete dialogs all edit selectList and write it back with
 * setResultList, and Handler messages redraw the bottom preview strip. For album creation, each
 * pick is either downloaded or compressed, and goToCreateAlbum opens the create screen once the
 * two counters together reach the result list size.
 */
package com.mivaro.babeshow.core.album;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.ImportImagesData;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.adapter.GridTemplateAdapter;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.localalbum.activity.PostPhotoActivity;
import com.mivaro.babeshow.core.photo.FindImageHelper;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lib.UILExtra.ScaleInBitmapDisplayer;
import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * Nearly every member reads state that getType, initView and LoadAndDisplayTask set in that order.
 * The adapter, receivers and click handlers read data without a null check, so they must not run
 * before the load task has posted its result.
 */
public class SelectPhotoActivity extends BaseActivity {

	/**
	 * Values of the "type" extra. getType accepts any positive value, but only these four get
	 * their own branches in the adapter, the checkbox listener and confirmIntent.
	 */
	public static final int TYPE_SELECT_HEAD = 7;
	public static final int TYPE_SELECT_MODEL_PIC = 11;
	public static final int TYPE_SELECT_CROPYJ_IMG = 12;
	public static final int TYPE_SELECT_QUTU = 13;


	/**
	 * Action that SelectePicReceiver listens on. The sender sets a "type" extra of "upload" or
	 * "select" and, for "select", an "index" into data's flat list.
	 */
	public static final String SELECTED_IMAGS = "selected_local_images";
	/**
	 * getType overwrites this with GridTemplateAdapter.MAX_SELECT_COUNT before initView formats
	 * the limit tip from it, so the toast text and the HeadSelectClick limit use the same number.
	 */
	public int SELECTED_MAX = 50;

	/**
	 * Set in getType from the "TYPE_SELECT_MODEL_PIC" preference, or -1 when that preference is
	 * absent, and forced to 1 for the head and crop types. startIntent requires this many picks in
	 * the model-pic type. Because the field is static, the last instance that ran getType sets the
	 * value for all instances.
	 */
	public static int selectCount ;
	/**
	 * Holds the flat list, the per-day lists and the per-day header flags. It stays null until
	 * LoadAndDisplayTask posts its result.
	 */
	private ImportImagesData data;
	/**
	 * Handler message codes. HAS_SELECT and NO_SELECT set the initial bar state from initView.
	 * CHANGE_SELECT redraws after any selection change. DEL_SELECT removes the item passed in
	 * msg.obj.
	 */
	static final int HAS_SELECT = 1;
	static final int NO_SELECT = 2;
	static final int CHANGE_SELECT = 3;
	static final int DEL_SELECT = 4;
	/**
	 * Compression counts when its task result is posted and downloads count in their response
	 * callback, each after its item is added to the result list.
	 */
	private AtomicInteger downloadCount = new AtomicInteger(0);

	private AtomicInteger compressCount = new AtomicInteger(0);
	private int downloadNum = 0;
	private int compressNum = 0;
	/**
	 * Copied from the "type" extra in getType. It decides checkbox visibility, which click handler
	 * a cell gets, the bottom bar layout and what confirming does.
	 */
	private int actionType;
	/**
	 * Non-cancelable loading dialog. CreateClick shows it, and goToCreateAlbum or a failed
	 * download dismisses it.
	 */
	private Dialog dialog;
	private View backBtn;
	private View cancelBtn;
	private View confirmBtn;
    private CloseClick mCloseClick;
    public  SelectePicReceiver mSelectePicReceiver;
    public  CloseReceiver mCloseReceiver ;
    private LoadAndDisplayTask mLoadDisplayTask;
    private LayoutInflater mInflater;
    private StickyGridAdapter mStickyGridAdapter;

    private TextView selectedText;
    protected SelectPhotoActivity mContext;
    private String total;
    private StickyGridHeadersGridView mStickyGridHeaderGridView;
    /**
     * A single intent shared by every DetailClick. Each click overwrites its index and actionType
     * extras before starting ImportPicDetailActivity.
     */
    private Intent toDetailIntent = new Intent();

    
    /**
     * Page start and page end are reported with the same page name in onResume and onPause, so the
     * statistics service can pair them.
     */
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "宝宝秀选择照片页");
    }

    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this, "宝宝秀选择照片页");
    }

	/**
	 * Options for grid thumbnails: they respect EXIF orientation, fade in over 150 ms, are cached
	 * in memory and on disk, and show a placeholder while loading.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder() //
			.considerExifParams(true)//
			.displayer(new FadeInBitmapDisplayer(150))//
			.cacheInMemory(true)//
			.cacheOnDisk(true)//
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	/**
	 * Options for the bottom preview strip. Caching and the placeholder match imageOptions, but a
	 * scale-in displayer is used instead of the fade.
	 */
	public  DisplayImageOptions selectImageOptions = new DisplayImageOptions.Builder() //
            .considerExifParams(true)
            .displayer(new ScaleInBitmapDisplayer(200,true,true,false))
            .cacheInMemory(true)//
            .cacheOnDisk(true)//
            .showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	/**
	 * Current picks in the order they were made. getType takes this from
	 * MainApplication.getResultList, and each change is written back with setResultList so other
	 * screens read the same picks.
	 */
	private ArrayList<ImportImageItem> selectList;
	/**
	 * Items produced for album creation. CreateClick replaces this with a fresh list, and each
	 * download or compression callback appends one item.
	 */
	private ArrayList<ImportImageItem> resultListCreate=new ArrayList<ImportImageItem>();
	private View createBtn;
	/**
	 * Recounted in updateSelectedText from the grid items' selected flags, not from selectList.
	 */
	public int selectedNum = 0;
	LinearLayout llBottom;
	LinearLayout llBottomMultipy;
	LinearLayout llBottomPic;
	PicAdapter picAdapter;
	HorizontalScrollView picHorizontalScrollView;
	private TextView mTvselectnum;
	private TextView mTvSuppoteNum;
	String itemUrl;
	/**
	 * Built once in initView with the SELECTED_MAX tip. It is shown when a header select-all would
	 * exceed that limit.
	 */
	private Toast toast;
	private String biggerThanMaxTipsStr = "";
	/**
	 * Used by LoadAndDisplayTask on its worker thread to query the images of the requested folder.
	 */
	private FindImageHelper mFindImageHelper;
	/**
	 * Created during construction on the main thread, so every message it receives is handled
	 * there. Work posted from initView therefore runs only after onCreate returns.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Sent from initView when the model-pic type starts with picks already present. The
			// preview strip is then built from selectList.
			case HAS_SELECT:
				llBottom.setVisibility(View.GONE);
				if(actionType!=TYPE_SELECT_MODEL_PIC)
				{
					llBottomMultipy.setVisibility(View.GONE);
				}else
				{
					llBottomMultipy.setVisibility(View.VISIBLE);
				}
				llBottomMultipy.setVisibility(View.VISIBLE);
				setSelect2View();

				break;
			// Sent from initView when nothing is picked yet. The strip and the count are hidden,
			// and the multi-select bar stays visible only in the model-pic type.
			case NO_SELECT:
				llBottom.setVisibility(View.GONE);
				if(actionType!=TYPE_SELECT_MODEL_PIC)
				{
					llBottomMultipy.setVisibility(View.GONE);
				}else
				{
					llBottomMultipy.setVisibility(View.VISIBLE);
				}
				picHorizontalScrollView.setVisibility(View.GONE);
				mTvselectnum.setVisibility(View.GONE);

				break;
			// Rebuilds the strip while picks remain; otherwise it hides the strip like NO_SELECT.
			// Checkbox and header changes send it, and so do detail-screen "select" broadcasts in
			// the model-pic type.
			case CHANGE_SELECT:
				if (selectList.size() > 0) {
					setSelect2View();
				} else {
					if(actionType!=TYPE_SELECT_MODEL_PIC)
					{
						llBottomMultipy.setVisibility(View.GONE);
					}else
					{
						llBottomMultipy.setVisibility(View.VISIBLE);
					}
					picHorizontalScrollView.setVisibility(View.GONE);
					mTvselectnum.setVisibility(View.GONE);
				}
				break;
			// Comes from the delete confirmation in setSelect2View or PicAdapter. The item is
			// removed from the application's SelectRecord by its image string, cleared in the grid
			// and in selectList, and its day header is set to not fully selected.
			case DEL_SELECT:

				ImportImageItem delItem = (ImportImageItem) msg.obj;

				SelectRecord selectRecord = MainApplication.getInstance()
						.getmSelectedRecord();
				selectRecord.removeItem(delItem.getImage());
				List<ImportImageItem> list = data.getList();
				// Only the first grid item that equals the deleted one is cleared, and the loop
				// then stops. Matching uses ImportImageItem.equals, not identity.
				for (int j = 0; j < list.size(); j++) {
					ImportImageItem sitem = list.get(j);
					if (sitem.equals(delItem)) {
						sitem.selected = false;
						data.getHeadRecord().put(delItem.getTimeStr(), false);
						break;
					}
				}
				if (selectList.contains(delItem)) {
					selectList.remove(delItem);
				}
				// The pick list is written back before the grid redraws, so screens that read the
				// result list see the removal.
				MainApplication.getInstance().setResultList(selectList);
				mStickyGridHeaderGridView.invalidate();
				// notifyDataSetChanged makes the grid rebind its visible cells, and getView then
				// applies the cleared flag to the checkbox and the dark state.
				mStickyGridAdapter.notifyDataSetChanged();
				if (selectList.size() > 0) {
					setSelect2View();
				} else {
					llBottom.setVisibility(View.GONE);
					if(actionType!=TYPE_SELECT_MODEL_PIC)
					{
						llBottomMultipy.setVisibility(View.GONE);
					}else
					{
						llBottomMultipy.setVisibility(View.VISIBLE);
					}
					picHorizontalScrollView.setVisibility(View.GONE);
					mTvselectnum.setVisibility(View.GONE);
				}
				break;

			}
		};
	};

	/**
	 * Sets the bottom bars like NO_SELECT. It creates PicAdapter on the first call and only
	 * refreshes it on later calls.
	 */
	public void checkSlelct()
	{
		llBottom.setVisibility(View.GONE);
		if(actionType!=TYPE_SELECT_MODEL_PIC)
		{
			llBottomMultipy.setVisibility(View.GONE);
		}else
		{
			llBottomMultipy.setVisibility(View.VISIBLE);
		}
		
		if(picAdapter==null)
		{
			picAdapter = new PicAdapter();
		}else
		{
			picAdapter.notifyDataSetChanged();	
		}

	}
    /**
     * Rebuilds the preview strip from scratch. Each call removes every thumbnail and inflates one
     * cell per selectList entry, so the cost grows with the number of picks. Each cell has a
     * delete icon that asks for confirmation before posting DEL_SELECT.
     */
    @SuppressWarnings("deprecation")
	protected void setSelect2View() {
        llBottom.setVisibility(View.GONE);
        llBottomMultipy.setVisibility(View.VISIBLE);
        picHorizontalScrollView.setVisibility(View.VISIBLE);
        mTvselectnum.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        int width  = getResources().getDisplayMetrics().widthPixels;

        llBottomPic.removeAllViews();
        mTvselectnum.setText(selectList.size() + "");
        int len = selectList.size();
        for (int i = 0; i < len; i++) {
        	View subView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_multipy_select_item, null);
        	// Each cell is a square one fifth of the screen width wide. On a 1080-pixel-wide
        	// screen that is 216 by 216 pixels, so five cells fill the visible width and the rest
        	// scroll.
        	RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(width / 5,width / 5);
          	subView.setLayoutParams(params);
            ImageView img = (ImageView) subView.findViewById(R.id.img_icon);
            final ImageView imgDel = (ImageView) subView.findViewById(R.id.img_del);
            RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) img.getLayoutParams();
            // 10 pixels of margin on the left and right of the image, inside its cell.
            int margewidth = 10;
            margin.setMargins(margewidth, 0, margewidth, 0);
            img.setLayoutParams(margin);
            llBottomPic.addView(subView);
             String familyIcon = selectList.get(i).getImage();
            if(selectList.get(i).getSize()==null)
            {
            	  ImageLoader.getInstance().displayImage(familyIcon, img, selectImageOptions);	
            }else
            {
            	  ImageLoader.getInstance().displayImage("file://"+familyIcon, img, selectImageOptions);
            }


            // The item is stored as a tag on the delete icon because the loop index cannot be
            // captured by the listener. The click handler reads the item bound to this icon from
            // the tag.
            imgDel.setTag(R.id.img_del, selectList.get(i));
            imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String messgae="是否确定删除该照片？";
                    final ImportImageItem imageItem =(ImportImageItem) imgDel.getTag(R.id.img_del);
                    // Only the confirm button posts DEL_SELECT, so the removal runs through the
                    // handler after the dialog is dismissed. The cancel button only dismisses.
                    final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(SelectPhotoActivity.this);
                    dialogBuilder.withButton1Text("确定").withButton2Text("取消").withMessage(messgae).withEffect(Effectstype.RotateBottom).withDuration(200)
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialogBuilder.dismiss();
                                    Message messgae=new Message();
                                    messgae.what=DEL_SELECT;
                                    messgae.obj=imageItem;
                                    handler.sendMessage(messgae);

                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();

                        }
                    })
                            .show();
                }
            });
        }
    }


    /**
     * Views are wired and the image load starts only when getType finds a positive type. Otherwise
     * the layout is shown with no listeners, no receivers and no load task.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        if (getType()) {
            initView();
            startTask();
        }
    }
    /**
     * When a started screen returns result code 52, this screen passes the same code to its caller
     * and finishes. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (resultCode) {
		case 52:
			setResult(52);
			finish();
			break;

		default:
			break;
		}
    	
    }

    /**
     * Must run before initView, because it fills actionType, selectCount, SELECTED_MAX, total and
     * selectList, and initView and the adapter read them. total stays null when the extra is
     * missing.
     */
    private boolean getType() {
        actionType = getIntent().getIntExtra("type", -1);
        selectCount = MainApplication.getInstance().getPrefs().getInt("TYPE_SELECT_MODEL_PIC", -1);
        SELECTED_MAX = GridTemplateAdapter.MAX_SELECT_COUNT;
        total = getIntent().getStringExtra("total");
        selectList = MainApplication.getInstance().getResultList();
        if(actionType ==TYPE_SELECT_HEAD || actionType == TYPE_SELECT_CROPYJ_IMG)
        {
            selectCount = 1;   //头像及裁剪图片时只选择一张
        }

        // A missing "type" extra gives -1 and a zero type gives 0, and both return false.
        return actionType > 0;
    }

    /**
     * Cancels any earlier load before starting a new one. A cancelled AsyncTask never reaches
     * onPostExecute, so only the newest task replaces data. The argument 1 is not read by
     * doInBackground.
     */
    private void startTask() {
        if (mLoadDisplayTask != null) {
            mLoadDisplayTask.cancel(true);
        }
        mLoadDisplayTask = new LoadAndDisplayTask();
        mLoadDisplayTask.execute(1);
    }

    /**
     * Uses the state set by getType. It builds the dialog and the limit toast, binds the buttons
     * and views, sets the initial bar state for the current type, and registers both receivers
     * last; onDestroy unregisters them.
     */
    private void initView() {
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        // selectIntent is broadcast only from confirmIntent in the head type, and it carries type
        // "upload".
        selectIntent.setAction("selected_local_head");
        dialog = getNotCancleLoadingDialog(this);
        biggerThanMaxTipsStr = getString(R.string.bigger_than_seleced_max, SELECTED_MAX);
        toast = Toast.makeText(mContext, biggerThanMaxTipsStr, Toast.LENGTH_LONG);
        toDetailIntent.setClass(this, ImportPicDetailActivity.class);
        mFindImageHelper = new FindImageHelper(this);
        mCloseClick = new CloseClick();
        backBtn = findViewById(R.id.back_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(mCloseClick);
        picHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalscrollview_pic);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llBottomMultipy = (LinearLayout) findViewById(R.id.ll_bottom_multipy);
        llBottomPic = (LinearLayout) findViewById(R.id.ll_bottom_multipy_pic);
        mTvSuppoteNum = (TextView) findViewById(R.id.ssupport_pic_text);
        mTvselectnum = (TextView) findViewById(R.id.tv_selectnum);
        // When the minimum and maximum counts are equal, the support text shows one number.
        // Otherwise it shows a range, for example 4~9.
        if(GridTemplateAdapter.MIN_SELECT_COUNT ==GridTemplateAdapter.MAX_SELECT_COUNT  )
        {
        	mTvSuppoteNum.setText("支持制作"+GridTemplateAdapter.MIN_SELECT_COUNT+"张图片");	
        }else
        {
        	mTvSuppoteNum.setText("支持制作"+GridTemplateAdapter.MIN_SELECT_COUNT+"~"+GridTemplateAdapter.MAX_SELECT_COUNT+"张图片");
        }

        createBtn = findViewById(R.id.create_button);
        createBtn.setOnClickListener(new CreateClick());

        // In the model-pic type the bar state goes through the handler. In every other type the
        // bars are hidden directly and stay hidden, because only the model-pic paths send bar
        // messages.
        if (actionType == TYPE_SELECT_MODEL_PIC) {
            if (selectList.size() > 0) {
                handler.sendEmptyMessage(HAS_SELECT);
            } else {
                handler.sendEmptyMessage(NO_SELECT);
            }
        } else {

            llBottom.setVisibility(View.GONE);
            picHorizontalScrollView.setVisibility(View.GONE);
            llBottomMultipy.setVisibility(View.GONE);
        }

        // Back counts the picks whose folder id and size are both null, which are the ones
        // CreateClick would download. It returns that count as "albumselectnum" with result code
        // 36 and leaves the pick list in MainApplication.
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	int mAlbumNum = 0;
            	ArrayList<ImportImageItem> listdata =  MainApplication.getInstance().getResultList();
            	  int lenght = listdata.size();
                  for (int i = 0; i < lenght; i++) {
                      ImportImageItem item = listdata.get(i);
                      if (item.getFolderId() ==null && item.getSize()==null) {
                          mAlbumNum++;
                      }
                     
                  }
                calculateSelectedImage();
                Intent intent = new Intent();
                intent.putExtra("albumselectnum", mAlbumNum);
                setResult(36, intent);
                finish();
            }
        });
        confirmBtn = findViewById(R.id.confirm_button);


        mStickyGridHeaderGridView = (StickyGridHeadersGridView) findViewById(R.id.image_list);
        mStickyGridHeaderGridView.setAreHeadersSticky(false);
        selectedText = (TextView) findViewById(R.id.selected_text);
        confirmBtn.setOnClickListener(new ConfirmClick());

        registerBroadcast();

    }

    /**
     * Both receivers are registered on this activity's context and unregistered in onDestroy. The
     * null checks there cover the case where getType returned false and initView never ran.
     */
    private void registerBroadcast() {
        //注册接收选择图片的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(SELECTED_IMAGS);
        mSelectePicReceiver = new SelectePicReceiver();
        registerReceiver(mSelectePicReceiver, filter);
        //注册接收关闭本页面的广播
        IntentFilter closefilter = new IntentFilter();
        closefilter.addAction("close_select_photoactivity");
        mCloseReceiver = new CloseReceiver();
        registerReceiver(mCloseReceiver, closefilter);
    }

    /**
     * Cancel replaces the application-wide pick list with an empty one, syncs the selection record
     * from the grid's flags, and returns result code 32.
     */
    private final class CloseClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
			MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
            calculateSelectedImage();
            setResult(32);
            mContext.finish();
        }
    }




    /**
     * Refreshes the counter text and also triggers immediate confirmation. In the QUTU type every
     * call confirms. In the head type a call confirms when exactly one grid item is flagged.
     */
    private void updateSelectedText() {
        calculateSelectedImage();

        int len = data.getList().size();
        selectedNum = 0;
        for (int i = 0; i < len; i++) {
            ImportImageItem item = data.getList().get(i);
            if (item.selected) {
                selectedNum++;
            }
        }
        // Example: in the head type, checking a cell leaves exactly one flagged item, so
        // confirmIntent runs and the counter text is skipped. Unchecking leaves zero flagged
        // items, so the text is refreshed instead.
        if(actionType ==TYPE_SELECT_QUTU ||(actionType == TYPE_SELECT_HEAD && selectedNum ==1))
        {
                confirmIntent();
                return;
        }
        selectedText.setText(getString(R.string.selected_image, selectList.size(), total));
    }

    private final class ConfirmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
           
                confirmIntent();
           
        }
    }

    /**
     * With no picks, this only shows a toast. In the model-pic type, fewer picks than
     * MIN_SELECT_COUNT also only shows a toast and the screen stays. Otherwise the type-specific
     * step runs, the picks are stored, the updateHeadView preference is committed and the screen
     * finishes.
     */
    public void confirmIntent()
    {
    	if(!selectList.isEmpty()) 
		  {
    		  
			   if(actionType == TYPE_SELECT_MODEL_PIC)
				{
				   if (selectList.size() < GridTemplateAdapter.MIN_SELECT_COUNT) {
	                   displayToast("至少选择"+GridTemplateAdapter.MIN_SELECT_COUNT+"照片");
	                   return;
	               }
				}else if(actionType == TYPE_SELECT_HEAD)
	            {
	                selectIntent.putExtra("type", "upload");
	                mContext.sendBroadcast(selectIntent);
	            } else if(actionType == TYPE_SELECT_QUTU)
	            {
                    Intent intent = new Intent(this, PostPhotoActivity.class);
                    intent.putExtra("isFromQutu", true);
                    startActivity(intent);
	            }else if (actionType == TYPE_SELECT_CROPYJ_IMG) {
	            	 Intent in = new Intent();
	                 in.putExtra("imageRatio",getIntent().getFloatExtra("imageRatio",1f));
	                 // Only the first pick's path is sent, along with the imageRatio extra (1 by
	                 // default) and the extra_output extra from the incoming intent.
	                 in.putExtra("file_path",selectList.get(0).getImage());
	                 LogBabyShow.d("剪切重选照片2="+selectList.get(0).getImage());
	                 in.putExtra("extra_output",getIntent().getStringExtra("extra_output"));
	                 setResult(44, in);
				}
			   MainApplication.getInstance().setResultList(selectList);
			    // commit writes synchronously, so the flag is stored before finish runs.
			    MainApplication.getInstance().getPrefs().edit().putBoolean("updateHeadView", true).commit();
			    finish();
		  }else
		  {
			  displayToast("请选择照片");
		  }
    }

    /**
     * Called once the data has loaded. It installs a new grid adapter, and only the model-pic type
     * shows the selection counter.
     */
    private void updateUI() {
        mStickyGridAdapter = new StickyGridAdapter();
        mStickyGridHeaderGridView.setAdapter(mStickyGridAdapter);
        if (actionType == TYPE_SELECT_MODEL_PIC) {
            updateSelectedText();
        }
    }

    /**
     * Counts the grid items whose selected flag is set. The result can differ from selectList's
     * size.
     */
    private int selectedPicNum() {
        int len = data.getList().size();
        int selectedNum = 0;
        for (int i = 0; i < len; i++) {
            ImportImageItem item = data.getList().get(i);
            if (item.selected) {
                selectedNum++;
            }
        }
        return selectedNum;
    }

    /**
     * Reached from an "upload" broadcast. It follows confirmIntent, with two differences: the
     * model-pic check uses selectCount from preferences, and QUTU starts PostPhotoActivity without
     * isFromQutu. For example, with selectCount 9 and 8 picks, the toast shows and the screen
     * stays. When selectCount is -1, the count check never fails.
     */
    public void startIntent(List<ImportImageItem> list) {
        if(!selectList.isEmpty()) 
		  { 
			   if(actionType == TYPE_SELECT_MODEL_PIC)
				{
	               if (selectList.size() < selectCount) {
	                   displayToast("请选择"+selectCount+"照片");
	                   return;
	               }
					
				} else if(actionType == TYPE_SELECT_QUTU)
	            {
	            	 Intent intent = new Intent(this,PostPhotoActivity.class);
                     startActivity(intent);
	            }
			   MainApplication.getInstance().setResultList(selectList);
			    MainApplication.getInstance().getPrefs().edit().putBoolean("updateHeadView", true).commit();
			    finish();
		  }else
		  {
			  displayToast("请选择照片");
		  }
        
    }
    
    /**
     * Builds a new list of the flagged grid items in grid order, which can differ from the order
     * of selectList.
     */
    public ArrayList<ImportImageItem> getSelectResult() {
		ArrayList<ImportImageItem> resultList = new ArrayList<ImportImageItem>();
		for (int i = 0; i < data.getList().size(); i++) {
			ImportImageItem item = data.getList().get(i);
			if (item.selected) {
				resultList.add(item);
			}
		}
		return resultList;
	}

    /**
     * Syncs the application's SelectRecord with the grid flags, keyed by image string. Flagged
     * items missing from the record are added, and unflagged items present in it are removed.
     * Record entries for images outside this folder are left as they are. Nothing happens before
     * the data has loaded.
     */
    private  void calculateSelectedImage() {
        if (data == null) {
            return;
        }
        List<ImportImageItem> dataList = data.getList();
        SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord();
        HashMap<String, ImportImageItem> maps = selectRecord.getRecordMaps();
        int len = dataList.size();
        for (int i = 0; i < len; i++) {
            ImportImageItem item = dataList.get(i);
            // A non-null map entry means the image is recorded, so only a mismatch between the
            // record and the flag changes anything.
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

    /**
     * Declared here but initialized when the activity is constructed, so it already exists when
     * initView sets its action.
     */
    private Intent selectIntent = new Intent();

    /**
     * Handles broadcasts sent with the SELECTED_IMAGS action. "upload" confirms through
     * startIntent. "select" resyncs one item's checkbox, then the bars, the counter and the grid.
     */
    private final class SelectePicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("upload".equals(type)) {
                startIntent(data.getList());
            } else if ("select".equals(type)) {
                int index = intent.getIntExtra("index", -1);
                // An index that is missing (-1) or out of range is ignored. This keeps the
                // receiver from reading past the grid list.
                if (index < 0 || index >= data.getList().size()) {
                    return;
                }
                ImportImageItem item = data.getList().get(index);

                // Looks for the checkbox currently bound to the item, compared by identity. A cell
                // that was recycled or scrolled off is not found, and getView applies the flag
                // when that item is bound again.
                HashMap<CheckBox, ImportImageItem> maps = mStickyGridAdapter.checkBoxMap;
                Set<CheckBox> set = maps.keySet();
                Iterator<CheckBox> it = set.iterator();
                while (it.hasNext()) {
                    CheckBox checkBox = it.next();
                    ImportImageItem subItem = maps.get(checkBox);
                    if (subItem == item) {
                        checkBox.setChecked(item.selected);
                        break;
                    }
                }
                if (actionType == TYPE_SELECT_MODEL_PIC) {
                    handler.sendEmptyMessage(CHANGE_SELECT);
                }
                updateSelectedText();
                mStickyGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Finishes on the "close_select_photoactivity" broadcast without setting a result.
     */
    private final class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Cancels the load task so that no result is applied to destroyed views, then unregisters the
     * receivers that initView registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadDisplayTask != null) {
            mLoadDisplayTask.cancel(true);
        }
        if (mSelectePicReceiver != null) {
            unregisterReceiver(mSelectePicReceiver);
        }
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
        }
    }

    /**
     * picToken is the item's date taken as text. It names the target file through getEmptyFile and
     * is parsed back to a long for the new item. When getEmptyFile returns null, nothing is
     * downloaded and this item is not counted.
     */
    public void downLoadhandleImg(String sharePicUrl,final String picToken) {
        File imageFile = getEmptyFile(picToken);
        if (imageFile != null) {
            NetClient.get(sharePicUrl, null, new FileAsyncHttpResponseHandler(imageFile) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // A failed download is not counted toward the total checked in
                    // goToCreateAlbum, so the loading dialog is closed here. The partial file is
                    // only scheduled for removal when the VM exits.
                    file.deleteOnExit();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    displayToast("下载图片失败!");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    String fileName = file.getAbsolutePath();
                    ImportImageItem importImageItem = new ImportImageItem();
                    importImageItem.setImage("file://"+fileName);
                    // Long.valueOf throws NumberFormatException when picToken is not a decimal
                    // number, so the token must come from a numeric date.
                    importImageItem.setDateTaken(Long.valueOf(picToken));
                    resultListCreate.add(importImageItem);
                    LogBabyShow.d("downLoadhandleImg=tt=="+fileName);
        			BitmapUtils.getYJImageCompress(fileName, fileName,300);
        			  downloadCount.incrementAndGet();
                    goToCreateAlbum();
                    
                  
                }
            });
        }
    }

    /**
     * Writes a compressed copy into the image loader's disk cache directory under the source file
     * name and returns a new item pointing at that copy with the given date. For example,
     * /sdcard/DCIM/a.jpg becomes <cache dir>/a.jpg.
     */
    public ImportImageItem compressHandleImg(String fileName,Long dateToken) {
    	ImportImageItem item = new ImportImageItem();
        String filepath = fileName;
        String picName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        String diskCachePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
        // The destination depends only on the file name, so two picks with the same name in
        // different folders write to the same cache file.
        String destfilepath = diskCachePath + "/" + picName;
        LogBabyShow.d("compressHandleImg fileName=",picName);
        LogBabyShow.d("compressHandleImg newFileName=",destfilepath);
        LogBabyShow.e("------jiaodu-------"+ImageUtils.readPicDegree(filepath));
        BitmapUtils.getYJImageCompress(filepath, destfilepath,300);
        item.setImage(destfilepath);
        item.setDateTaken(dateToken);
        return item;
    }

    /**
     * Compresses one pick off the main thread, since compressHandleImg reads and writes files.
     */
    private final class LoadImageTask extends AsyncTask<ImportImageItem, Void, ImportImageItem> {

        @Override
    	protected ImportImageItem doInBackground(ImportImageItem... params) {
        	return compressHandleImg(params[0].getImage(), params[0].getDateTaken());
    	}

    	/**
    	 * Runs on the main thread, so resultListCreate is appended to and the count checked on
    	 * that thread.
    	 */
    	protected void onPostExecute(ImportImageItem result) {
    		super.onPostExecute(result);
    		resultListCreate.add(result);
    		compressCount.incrementAndGet();
			  goToCreateAlbum();
    	}
    }
    private void goToCreateAlbum() {
    	
		// This runs after each compressed or downloaded item. Only once their sum reaches the size
		// of the shared result list is that list replaced by the produced items and the create
		// screen opened. The counters are reset each time create is tapped.
		if (compressCount.get() + downloadCount.get() >= MainApplication.getInstance()
                .getResultList().size()) {
			if(dialog !=null && dialog.isShowing())
            {
            	dialog.dismiss();
            }
			// resultListCreate holds items in the order their callbacks completed, not in pick
			// order, because downloads and compressions finish independently.
			MainApplication.getInstance().setResultList(resultListCreate);
			LogBabyShow.d("jinru CreatImage=="+resultListCreate.size());
			Intent intent = new Intent(this, CreatAlbumActivity.class);
			startActivity(intent);

		}
	}

    /**
     * Validates the number of picks before creating. For example, with a range of 4 to 9, three
     * picks or ten picks only show a toast. Any count in range starts the processing.
     */
    private final class CreateClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectList.size() < GridTemplateAdapter.MIN_SELECT_COUNT) {
                displayToast("至少选择"+GridTemplateAdapter.MIN_SELECT_COUNT+"照片");
            } else if(selectList.size() > GridTemplateAdapter.MAX_SELECT_COUNT){
                displayToast("最多支持选择"+GridTemplateAdapter.MAX_SELECT_COUNT+"张照片");
            }else {
                // The loading dialog stays up until goToCreateAlbum sees every item processed, or
                // a download fails.
                compressCount.set(0);
                downloadCount.set(0);
                resultListCreate = new ArrayList<ImportImageItem>();
                if (dialog != null) {
        		 	dialog.show();
        	 	}
                // Each pick with a null folder id and a null size is downloaded from its image
                // string as a URL. The rest are compressed by a LoadImageTask. Both paths count
                // toward the total that goToCreateAlbum checks.
                ArrayList<ImportImageItem> listseleted = MainApplication.getInstance().getResultList();
      		  for(ImportImageItem item:listseleted)
      		  {
      			  if(item.getFolderId() ==null && item.getSize()==null)
      			  {
      				downLoadhandleImg(item.getImage(),item.getDateTaken()+"");
      			  }else
      			  {
      			     LoadImageTask tast  = new LoadImageTask();
    	            	tast.execute(item);
      			      LogBabyShow.d("compressHandleImg=url="+item.getImage());
      			  }
      		  }
            }
        }
    }

    /**
     * List adapter over selectList with the same cell layout and delete confirmation as
     * setSelect2View. checkSlelct creates it.
     */
    class PicAdapter extends BaseAdapter

    {

        @Override
        public int getCount() {

            return selectList.size();
        }

        @Override
        public Object getItem(int position) {
            return selectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView =LayoutInflater.from(mContext).inflate(R.layout.view_multipy_select_item, null);
                holder.imgPic = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            final ImportImageItem imageItem = (ImportImageItem) getItem(position);

            ImageLoader.getInstance().displayImage("file://"+selectList.get(position).getImage(),holder.imgPic);
            // The tag is refreshed on every bind, so a recycled cell deletes the item it now
            // shows.
            holder.imgDel.setTag(R.id.img_del, imageItem);
            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    String messgae="是否确定删除该照片？";
                    final ImportImageItem imageItem =(ImportImageItem) holder.imgDel.getTag(R.id.img_del);
                    final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(SelectPhotoActivity.this);
                    dialogBuilder.withButton1Text("确定").withButton2Text("取消").withMessage(messgae).withEffect(Effectstype.RotateBottom).withDuration(200)
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialogBuilder.dismiss();
                                    Message messgae=new Message();
                                    messgae.what=DEL_SELECT;
                                    messgae.obj=imageItem;
                                    handler.sendMessage(messgae);

                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();

                        }
                    })
                            .show();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the two image views of a PicAdapter cell so a recycled view skips findViewById.
     */
    public static class PicViewHolder {
        ImageView imgPic;
        ImageView imgDel;
    }

    /**
     * Queries the folder given by the "folder_id" extra (0 when absent) on a worker thread. It
     * wraps the result in ImportImagesData, whose getList, getMap and getHeadRecord the grid
     * reads.
     */
    private final class LoadAndDisplayTask extends AsyncTask<Integer, Void, ImportImagesData> {
        @Override
        protected ImportImagesData doInBackground(Integer... params) {

            int folderId = getIntent().getIntExtra("folder_id", 0);
            List<ImageDetailBean> imageList;
            
            imageList = mFindImageHelper.findImagesByFolder(folderId);
            ImportImagesData newData = new ImportImagesData(imageList, null);
            return newData;
        }

        /**
         * Restores the flags from the application-wide pick list and sets each day's header. A day
         * counts as fully selected when its selected count reaches its size: 3 of 3 gives true and
         * 2 of 3 gives false. A day with no items also gives true.
         */
        @Override
        protected void onPostExecute(ImportImagesData result) {
            super.onPostExecute(result);

            //初始化结果表头选择状态
            data = result;
            Set<Map.Entry<String, Boolean>> set = result.getHeadRecord().entrySet();
            Iterator<Map.Entry<String, Boolean>> it = set.iterator();
            List<ImportImageItem> resultlist = MainApplication.getInstance().getResultList();
            int resultsize = resultlist.size();


            while (it.hasNext()) {
                Map.Entry<String, Boolean> entry = it.next();
                String timestr = entry.getKey();
                List<ImportImageItem> subList = result.getMap().get(timestr);

                int size = subList.size();
                int selectNum = 0;
                for (int i = 0; i < size; i++) {
                    ImportImageItem subItem = subList.get(i);
                    // When picks exist, an item is selected only if it equals one of them. The
                    // inner loop clears the flag for each pick that does not match until one does,
                    // so an item with no match ends unselected. With no picks, the item's existing
                    // flag is kept.
                    if(resultsize>0)
                    {
                    	for(int j = 0; j < resultlist.size(); j++)
                    	{
                    		if(resultlist.get(j).equals(subItem))
                        	{
                        	    subItem.selected = true;
                        	    selectNum++;
                        		break;
                        	}else
                        	{
                        		subItem.selected = false;
       						}	
                    	}
                    																																	
    					
                    }else if (subItem.selected) {
                        selectNum++;
                    }
                }
                // selectNum never exceeds size, so >= works the same as equality here.
                if (selectNum >= size) {
                    result.getHeadRecord().put(timestr, true);
                } else {
                    result.getHeadRecord().put(timestr, false);
                }
                LogBabyShow.d("0000000==" + entry.getKey() + "=" + entry.getValue());

            }

            if (data != null) {
                updateUI();
            }
        }
    }

    /**
     * Caches the title and select-all label of a day header.
     */
    private final class HeadViewHolder {
        TextView title;
        TextView select;
    }

    private final class ViewHolder {
        ImportImageView image;
        CheckBox checkBox;
    }

    /**
     * Feeds the sticky-header grid from data's flat list and groups items by the hash of their day
     * string. The three maps link each recycled view to the item or day it was last bound to, so
     * listeners can find their data.
     */
    private final class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter,
            AbsListView.OnScrollListener {

        CheckBoxListener mCheckBoxListener = new CheckBoxListener();
        HeadSelectClick mHeadSelectClick = new HeadSelectClick();
        private Drawable selectDrawable = getResources().getDrawable(R.drawable.icon_xuanzhong);
        private Drawable unselectDrawable = getResources().getDrawable(R.drawable.icon_weixuanzhong);
        /**
         * Keys are view objects, so each map holds one entry per created view. Rebinding a view
         * overwrites its entry rather than adding a new one.
         */
        public HashMap<CheckBox, ImportImageView> checkBoxImageViewMap = new HashMap<CheckBox, ImportImageView>();
        public HashMap<TextView, String> headMap = new HashMap<TextView, String>();
        public HashMap<CheckBox, ImportImageItem> checkBoxMap = new HashMap<CheckBox, ImportImageItem>();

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

        /**
         * Rebinds one cell. The maps are updated before the listener is set and before setChecked,
         * so any listener call that setChecked causes resolves to the new item, not the item the
         * view showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_import_image_item, null);
                holder = new ViewHolder();
                holder.image = (ImportImageView) convertView.findViewById(R.id.icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Single-pick types hide the checkbox and toggle it through ImageClick. The model-pic
            // type shows the checkbox and opens the detail screen when the image is tapped.
            if (actionType == TYPE_SELECT_QUTU || actionType == TYPE_SELECT_CROPYJ_IMG || actionType==TYPE_SELECT_HEAD) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            ImportImageItem itemData = data.getList().get(position);
            // Updated before setChecked below, because CheckBoxListener looks the item up through
            // this map.
            checkBoxMap.put(holder.checkBox, itemData);
            checkBoxImageViewMap.put(holder.checkBox, holder.image);
            holder.checkBox.setOnCheckedChangeListener(mCheckBoxListener);
            if (actionType == TYPE_SELECT_QUTU || actionType == TYPE_SELECT_CROPYJ_IMG || actionType==TYPE_SELECT_HEAD) {
                holder.image.setOnClickListener(new ImageClick(holder.checkBox));
            } else {
                holder.image.setOnClickListener(new DetailClick(itemData));
            }
            ImageLoader.getInstance().displayImage("file://" + itemData.getImage(), holder.image, imageOptions);
            // Items in selectList are marked selected here, but the flag of an item not in
            // selectList is never cleared here.
            if (selectList.contains(itemData)) {
                itemData.selected = true;
            }
            holder.image.setDark(itemData.selected);
            // setChecked calls CheckBoxListener only when the box state actually changes. The
            // head, QUTU and model-pic branches act only when that state differs from the item's
            // flag, so binding a box to its own flag changes no selection in those types.
            holder.checkBox.setChecked(itemData.selected);
            return convertView;
        }

        /**
         * Binds the header of the day that contains the item at position. The select label's tag
         * and its headMap entry carry the day string that HeadSelectClick and setHeadViewValue
         * use. The select-all label is visible only in the model-pic type.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeadViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.head_view, null);
                holder = new HeadViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.select = (TextView) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (HeadViewHolder) convertView.getTag();
            }

            ImportImageItem dataItem = data.getList().get(position);
            holder.title.setText(dataItem.getTimeStr());

            holder.select.setTag(dataItem.getTimeStr());
            if (actionType != TYPE_SELECT_MODEL_PIC) {
                holder.select.setVisibility(View.INVISIBLE);
            } else {
                holder.select.setVisibility(View.VISIBLE);
                holder.select.setOnClickListener(mHeadSelectClick);
            }
            headMap.put(holder.select, dataItem.getTimeStr());
            LogBabyShow.d("88888888=" + position + "==" + data.getHeadRecord().get(dataItem.getTimeStr()));
            // The Boolean from headRecord is unboxed, so every day in the list must have an entry
            // there. LoadAndDisplayTask writes one entry for each day key.
            setHeadChecked(holder.select, data.getHeadRecord().get(dataItem.getTimeStr()));

            return convertView;
        }

        /**
         * Pushes each bound item's flag to its checkbox and darkens the images of selected items.
         * It never lightens an image, so callers that unselect items clear the dark state
         * themselves.
         */
        private void refreshView() {
            Set<CheckBox> checkBoks = checkBoxMap.keySet();
            for (CheckBox checkBox : checkBoks) {
                Log.e("refreshView", "checkBoxMap.get(checkBox).selected===" + checkBoxMap.get(checkBox).selected+"----checkBox---"+checkBox.hashCode());
                checkBox.setChecked(checkBoxMap.get(checkBox).selected);
                if (checkBoxMap.get(checkBox).selected) {
                    checkBoxImageViewMap.get(checkBox).setDark(true);
                }
            }
        }
        
        /**
         * The label text and the right-hand icon show whether the whole day is selected. Bounds
         * are set to the drawable's minimum size because setCompoundDrawables, unlike its
         * WithIntrinsicBounds variant, uses the bounds as given.
         */
        private void setHeadChecked(TextView textView, boolean checked) {
            if (checked) {
                textView.setText(R.string.cancel_current_day_all);
                selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, selectDrawable, null);
            } else {
                textView.setText(R.string.select_current_day_all);
                unselectDrawable.setBounds(0, 0, unselectDrawable.getMinimumWidth(), unselectDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, unselectDrawable, null);
            }
        }

        /**
         * Items with equal day strings get the same id, and the grid puts them under one header.
         */
        @Override
        public long getHeaderId(int position) {
            return data.getList().get(position).getTimeStr().hashCode();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        /**
         * Receives every checkbox change, including changes caused by setChecked in getView and
         * refreshView. The selection branches act only when the new state differs from the item's
         * flag, so refreshView's setChecked calls do not re-enter them.
         */
        private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBoxView = (CheckBox) buttonView;

                ImportImageItem item = checkBoxMap.get(checkBoxView);
                ImportImageView imageView = checkBoxImageViewMap.get(checkBoxView);
                // Single pick. All grid flags and the dark state of every bound image are cleared,
                // then this item takes the new state and becomes the only entry in selectList.
                // After a check, updateSelectedText finds exactly one flagged item and confirms.
                if(actionType == TYPE_SELECT_HEAD)
                {
                    Log.e("onCheckedChanged","isChecked=="+isChecked);
                 	Log.e("onCheckedChanged","checkState=="+checkBoxMap.get(checkBoxView).selected);
                	Log.e("onCheckedChanged","checkBoxView.hashCode()"+checkBoxView.hashCode());
                	 if (isChecked != item.selected) {
                		 Log.e("onCheckedChanged","checkBoxMap.keySet().size()=="+checkBoxMap.keySet().size());
                		 List<ImportImageItem> list = data.getList();
                		 for( int i=0;i<list.size();i++){
                			 ImportImageItem sitem1 = list.get(i);
                			 sitem1.selected=false;
                		 }
                     	Set<CheckBox> keySet = checkBoxImageViewMap.keySet();
                 		for (CheckBox checkBox : keySet){
                 			ImportImageView importImageView = checkBoxImageViewMap.get(checkBox);
                 			importImageView.setDark(false);
                 		}
                     	if (item != null)
                             item.selected = isChecked;
                         if (imageView != null)
                             imageView.setDark(isChecked);
                     	
                     	selectList.clear();
                     	selectList.add(item);
                     	MainApplication.getInstance().setResultList(selectList);
                    
                    	checkBoxMap.put(checkBoxView, item);
                            checkBoxImageViewMap.put(checkBoxView, imageView);
                 		mStickyGridHeaderGridView.invalidate();
                         refreshView();
                         updateSelectedText();
                     }
				}else if(actionType == TYPE_SELECT_QUTU)
                {
                	 // Same single-pick reset as the head branch. Here updateSelectedText confirms
                	 // on any change.
                	 if (isChecked != item.selected) {
                		 List<ImportImageItem> list = data.getList();
                		 for( int i=0;i<list.size();i++){
                			 ImportImageItem sitem1 = list.get(i);
                			 sitem1.selected=false;
                		 }
                     	Set<CheckBox> keySet = checkBoxImageViewMap.keySet();
                 		for (CheckBox checkBox : keySet){
                 			ImportImageView importImageView = checkBoxImageViewMap.get(checkBox);
                 			importImageView.setDark(false);
                 		}
                     	if (item != null)
                             item.selected = isChecked;
                         if (imageView != null)
                             imageView.setDark(isChecked);
                     	
                     	selectList.clear();
                     	selectList.add(item);
                     	MainApplication.getInstance().setResultList(selectList);
                    
                    	checkBoxMap.put(checkBoxView, item);
                            checkBoxImageViewMap.put(checkBoxView, imageView);
                 		mStickyGridHeaderGridView.invalidate();
                         refreshView();
                         updateSelectedText();
                     }
				} else if (actionType == TYPE_SELECT_MODEL_PIC) {
                    
                	// Multi pick. The flag and the dark state follow the box first, then the limit
                	// is checked against the size selectList would reach.
                	if (isChecked != item.selected) {
                     
                        if (item != null)
                            item.selected = isChecked;
                        if (imageView != null)
                            imageView.setDark(isChecked);

                        // Example: with a maximum of 9 and 9 picks, checking a tenth gives 10. The
                        // box, the flag and the dark state are then reverted and a toast is shown,
                        // and selectList is not changed.
                        int selectSize = 0;
                        if (isChecked) {
                            selectSize = selectList.size() + 1;
                        } else {
                            selectSize = selectList.size() - 1;
                        }

                        if (selectSize > GridTemplateAdapter.MAX_SELECT_COUNT) {
                            displayToast("最多选择不超过"+GridTemplateAdapter.MAX_SELECT_COUNT+"张照片");
                            // setChecked(false) re-enters this listener while the flag is still
                            // true. That nested call runs the unselect path before the flag is
                            // cleared below.
                            checkBoxView.setChecked(false);
                            if (item != null)
                                item.selected = false;
                            if (imageView != null)
                                imageView.setDark(false);

                        } else {
                        	
                        	   if (item.selected) {
                               if(!selectList.contains(item))
                               {
                            	    selectList.add(item);   
                               }
                            } else {
                            	if(selectList.contains(item))
                            	{
                            	   selectList.remove(item);	
                            	}
                             
                            }
                        	MainApplication.getInstance().setResultList(selectList);
                            handler.sendEmptyMessage(CHANGE_SELECT);
                            // The day's header flag is recomputed from that day's items. For
                            // example, checking the last unchecked item of a 4-item day gives 4 of
                            // 4 and shows the header as selected.
                            String timeStr = item.getTimeStr();
                            int selectNum = 0;
                            List<ImportImageItem> subList = data.getMap().get(timeStr);
                            int size =subList.size();
                            for (int j = 0; j < size; j++) {
                                ImportImageItem subItem = subList.get(j);
                                if (subItem.selected) {
                                    selectNum++;
                                }
                            }

                            if (selectNum >= subList.size()) {
                                data.getHeadRecord().put(timeStr, true);
                                setHeadViewValue(timeStr, true);
                            } else {
                                data.getHeadRecord().put(timeStr, false);
                                setHeadViewValue(timeStr, false);
                            }

                            mStickyGridHeaderGridView.invalidate();
                            updateSelectedText();
                        }
                    }
                }else if(actionType == TYPE_SELECT_CROPYJ_IMG){
                    // The crop type finishes on any change, with result 44 and the item's path.
                    // The imageRatio (1 by default) and extra_output extras are passed on from the
                    // incoming intent.
                    Intent in = new Intent();
                    in.putExtra("imageRatio",getIntent().getFloatExtra("imageRatio",1f));
                    in.putExtra("file_path",item.getImage());
                    LogBabyShow.d("剪切重选照片="+item.getImage());
                    in.putExtra("extra_output",getIntent().getStringExtra("extra_output"));
                    setResult(44, in);
                    finish();
                }
            }

            /**
             * Updates every header label currently bound to the day. Labels bound later read the
             * value from headRecord in getHeaderView.
             */
            private void setHeadViewValue(String timeStr, boolean value) {
                Set<TextView> keyset = headMap.keySet();

                for (TextView text : keyset) {
                    String str = headMap.get(text);
                    if (str.equals(timeStr)) {
                        setHeadChecked(text, value);
                    }
                }

            }
        }

        /**
         * Select-all or deselect-all for one day. The header's tag gives the day, and the new
         * state is the opposite of its headRecord flag.
         */
        private final class HeadSelectClick implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                String timeStr = (String) v.getTag();
                boolean isSelect = !data.getHeadRecord().get(timeStr);

                if (isSelect) {
                    List<ImportImageItem> subList = data.getMap().get(timeStr);
                    int addListLen = subList.size();
                    int hasSelected = 0;
                    int len = subList.size();
                    for (int i = 0; i < len; i++) {
                        ImportImageItem item = subList.get(i);
                        if (item.selected) {
                            hasSelected++;
                        }
                    }
                    int selectListSize = selectList.size();

                    // Only the day's unpicked items count toward the limit. For example, with 45
                    // picks and a day of 8 items of which 2 are already picked, 45 + 8 - 2 = 51
                    // exceeds a limit of 50, so only the toast shows.
                    if (selectListSize + addListLen - hasSelected > SELECTED_MAX) {
                        toast.show();
                        return;
                    }
                }

                // The header record and the label are updated first. Each item's flag is then set
                // to the new state in the loop below.
                data.getHeadRecord().put(timeStr, isSelect);
                setHeadChecked((TextView) v, isSelect);
                List<ImportImageItem> subList = data.getMap().get(timeStr);
                int len = subList.size();
                for (int i = 0; i < len; i++) {
                    if (!subList.get(i).selected) {
                        selectList.add(subList.get(i));
                    } else {
                        ImportImageItem subListitem = subList.get(i);
                        if (selectList.contains(subListitem) && !isSelect) {
                            selectList.remove(subListitem);
                        }
                    }
                    subList.get(i).selected = isSelect;
                }
                // CHANGE_SELECT redraws the strip, refreshView pushes the flags to the visible
                // boxes, and updateSelectedText refreshes the counter.
                handler.sendEmptyMessage(CHANGE_SELECT);
                refreshView();
                updateSelectedText();
            }
        }
    }

    /**
     * Used by single-pick types. Tapping the image toggles its hidden checkbox, which sends the
     * tap through CheckBoxListener.
     */
    private final class ImageClick implements View.OnClickListener {

        private CheckBox checkBox;

        public ImageClick(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {

            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
        }

    }

    /**
     * Opens the detail screen for one item. The item is stored instead of the bind position so
     * that the index is looked up when the tap happens.
     */
    private final class DetailClick implements View.OnClickListener {

        private ImportImageItem itemData;

        public DetailClick(ImportImageItem itemData) {
            this.itemData = itemData;
        }

        @Override
        public void onClick(View v) {
            // indexOf uses equals. An item that is not found gives -1, which is sent as 0.
            int index = data.getList().indexOf(itemData);
            toDetailIntent.putExtra("index", index < 0 ? 0 : index);
            toDetailIntent.putExtra("actionType", actionType);
            mContext.startActivity(toDetailIntent);
        }
    }

}
