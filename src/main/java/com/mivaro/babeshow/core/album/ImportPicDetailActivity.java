/*
 * Shows a swipeable full-screen pager of photos with a checkbox that adds the current photo to, or
 * removes it from, the application-wide result list, then prepares the selection for album
 * creation. The photos come from ImportImagesData, or from the application's album-to-detail list
 * when the isfromAlbum extra is true. Each toggle updates the SelectRecord map and the count
 * label, and sends two broadcasts carrying the photo's index. Confirming first checks the count
 * against GridTemplateAdapter's limits. It then downloads each remote photo, or compresses each
 * local one in an AsyncTask. Each completion adds an item to resultListCreate and bumps a counter,
 * and goToCreateAlbum opens CreatAlbumActivity once the counters reach the selection size. A
 * receiver registered in initView clears the checkbox on an overflow broadcast and is unregistered
 * in onDestroy.
 */
package com.mivaro.babeshow.core.album;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.fragment.ImageDetailFragment;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.ImportImagesData;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ScaleViewPager;
import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.adapter.GridTemplateAdapter;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class ImportPicDetailActivity extends BaseActivity {
	private LinearLayout mBtnconfirm;
    /**
     * Action that OverflowReceiver listens for; when it arrives, the current page's checkbox is
     * cleared if it is checked.
     */
    public static final String BROADCAST_OVERFLOW_MAX_NUM = "broadcast_overflow_max_num";
    /**
     * The same Intent object is reused for every toggle; its type and index extras are overwritten
     * before each send.
     */
    private Intent broadcastIntent = new Intent();
    private Intent selectIntent = new Intent();
    private Intent selectimgIntent = new Intent();
    private List<ImportImageItem> dataList;
    private TextView selectedText;
    private TextView mtvSelectNum;//已选照片数
    /**
     * Taken from the application's result list in onCreate and written back with setResultList
     * after each toggle.
     */
    private ArrayList<ImportImageItem> selectList;
    private ScaleViewPager gallery;
    private View backBtn;
    private CheckBox checkBox;
    private ImportPicDetailActivity mContext;
    
    private GalleryAdapter mGalleryAdapter;
    private Dialog dialog;
    private OverflowReceiver mOverflowReceiver;
    /**
     * Both counters are incremented from download callbacks and from LoadImageTask.onPostExecute
     * on the main thread. Their sum is compared with the result list size to decide when to
     * leave.
     */
    private AtomicInteger downloadCount = new AtomicInteger(0);
    private AtomicInteger compressCount = new AtomicInteger(0);
    private int downloadNum = 0;
    private int compressNum = 0;
    /**
     * Collects the processed items, downloaded or compressed, for the new album; a fresh list is
     * made on each confirm.
     */
    private ArrayList<ImportImageItem> resultListCreate = new ArrayList<ImportImageItem>();
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_import_pic_detail);
		// Must run before initView, because the checkbox listener and updateSelectedText read
		// selectList.
		selectList = MainApplication.getInstance().getResultList();
		initView();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "云相册图片导入详情页");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this, "云相册图片导入详情页");
    }
    private void initView() {
    	// Shown while confirm processes the photos; dismissed in goToCreateAlbum or when a
    	// download fails.
    	dialog = getNotCancleLoadingDialog(this);
    	mContext = this;
		backBtn = this.findViewById(R.id.back_btn);
		checkBox = (CheckBox) this.findViewById(R.id.select_box);
		mBtnconfirm = (LinearLayout) findViewById(R.id.confirm_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		gallery = (ScaleViewPager)findViewById(R.id.gallery);    
        // 更新数据
        dataList = ImportImagesData.getBridgeList();
        broadcastIntent.setAction("selected_local_images");
        selectIntent.setAction("selected_local_head");
        selectimgIntent.setAction("broadcast_yj_imgs");
        mtvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
        mBtnconfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is checked again at confirm time; for example, if MAX_SELECT_COUNT
				// were 9, ten selected photos stop here with a toast and nothing is processed.
				int selectNum = selectList.size();
				if(selectNum > GridTemplateAdapter.MAX_SELECT_COUNT){
						displayToast("最多选择" +
								GridTemplateAdapter.MAX_SELECT_COUNT +
								"张照片");
					return;
				}else if(selectNum < GridTemplateAdapter.MIN_SELECT_COUNT){
					
					displayToast(
							"至少选择"
									+ GridTemplateAdapter.MIN_SELECT_COUNT
									+ "张照片");
					return;
				}
				if(dialog != null){
					dialog.show();
				}
				// Both counters and the result list are reset so that a second confirm counts from
				// zero against goToCreateAlbum's threshold.
				downloadCount.set(0);
				compressCount.set(0);
				resultListCreate = new ArrayList<ImportImageItem>();
				ArrayList<ImportImageItem> listseleted = MainApplication.getInstance().getResultList();
				for (final ImportImageItem item : listseleted) {
					// An item with neither a folder id nor a size is treated as a network image;
					// its dateTaken, as a string, names the target file and is parsed back with
					// Long.valueOf on success.
					if (item.getFolderId() == null && item.getSize() == null){//网络图片
						downLoadhandleImg(item.getImage(),""+item.getDateTaken());
					}else {
						LoadImageTask tast = new LoadImageTask();
						tast.execute(item);
						LogBabyShow.d("compressHandleImg=url=" + item.getImage());
					}
					
				}
			}
		});
		selectedText = (TextView)findViewById(R.id.selected_text);
		// When true, the pager shows the application's album-to-detail list in place of the bridge
		// list.
		boolean isfromalbum = getIntent().getBooleanExtra("isfromAlbum", false);
		if(isfromalbum){
			dataList = MainApplication.getInstance().getAlbumToDetailList();
		}
        if (dataList != null) {
            int galleryIndex = getIntent().getIntExtra("index", 0);
            mGalleryAdapter = new GalleryAdapter(getSupportFragmentManager());
            gallery.setAdapter(mGalleryAdapter);
            gallery.setOnPageChangeListener(new OnPageChange());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The page currently shown decides which item the checkbox toggles.
                    ImportImageItem selectedItem = dataList.get(gallery.getCurrentItem());
                    // The setChecked calls below and in onPageSelected re-enter this listener;
                    // because the item's flag already matches, this guard makes those calls do
                    // nothing.
                    if(selectedItem.selected != isChecked) {
                        //check select count
                        int num;
                        if(isChecked) {
                            num = selectList.size() + 1;
                        } else {
                            num = selectList.size() - 1;
                        }
                        // Example: with 9 selected and a maximum of 9, checking gives 10 > 9, so
                        // the item stays unselected and the box is reset to false.
                        if(num > GridTemplateAdapter.MAX_SELECT_COUNT) {
                            selectedItem.selected = false;
                            checkBox.setChecked(false);
                            mContext.displayToast("最多选择不超过" + GridTemplateAdapter.MAX_SELECT_COUNT + "张照片");
                        } else {
                            selectedItem.selected = isChecked;
                            checkBox.setChecked(isChecked);
                            if(selectedItem.selected) {
                                // The contains checks keep selectList free of duplicates and skip
                                // removals of items it does not hold.
                                if( !selectList.contains(selectedItem) ){
                                    selectList.add(selectedItem);
                                }
                            } else {
                                if(selectList.contains(selectedItem)) {
                                    selectList.remove(selectedItem);
                                }
                            }
                            MainApplication.getInstance().setResultList(selectList);
                            selectedItem.selected = isChecked;
                            // The item's position in dataList is sent with both broadcasts, so
                            // that listeners can update the same position.
                            int index = dataList.indexOf(selectedItem);
                            updateSelectedText();
                            broadcastIntent.putExtra("type", "select");
                            broadcastIntent.putExtra("index", index);
                            selectimgIntent.putExtra("index", index);
                            selectimgIntent.putExtra("type", "select");

                            mContext.sendBroadcast(broadcastIntent);
                            mContext.sendBroadcast(selectimgIntent);
                        }
                    }
                }
            });
            // Moving to index 0 is not a page change, so onPageSelected does not sync the
            // checkbox; the lines below do it by hand.
            gallery.setCurrentItem(galleryIndex, false);
            if(galleryIndex == 0) {
                if(dataList.size() > 0) {
                    checkBox.setChecked(dataList.get(0).selected);
                }
            }
            updateSelectedText();
        }
        IntentFilter overMaxFliter = new IntentFilter();
        overMaxFliter.addAction(BROADCAST_OVERFLOW_MAX_NUM);
        mOverflowReceiver = new OverflowReceiver();
        registerReceiver(mOverflowReceiver, overMaxFliter);
        
    }
    
    /**
     * 下载网络图片
     */
    public  void downLoadhandleImg(String sharePicUrl, final String picToken) {
        // When no target file is returned, nothing is downloaded for this item.
        File imageFile = getEmptyFile(picToken);
        if(imageFile != null){
        	NetClient.get(sharePicUrl,null, new FileAsyncHttpResponseHandler(imageFile) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					String fileName = file.getAbsolutePath();
					ImportImageItem importImageItem = new ImportImageItem();
	                importImageItem.setImage("file://" + fileName);
	                importImageItem.setDateTaken(Long.valueOf(picToken));
	                BitmapUtils.getYJImageCompress(fileName, fileName, 300);
					resultListCreate.add(importImageItem);
				    LogBabyShow.d("downLoadhandleImg=tt==" + fileName);
					// The counter is incremented before goToCreateAlbum so that the threshold
					// check includes this item.
					downloadCount.incrementAndGet();
					goToCreateAlbum();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					file.deleteOnExit();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					displayToast("下载图片失败!");
				}
			});
        }
    }
    
    public  ImportImageItem compressHandleImg(String fileName,Long dateToken) {
    	 String filepath = fileName;
         ImportImageItem item = new ImportImageItem();
         // Keeps only the last path segment; for example, /sdcard/DCIM/a.jpg gives a.jpg, and the
         // compressed copy is written under that name in ImageLoader's disk cache directory.
         String s = fileName.substring(fileName.lastIndexOf("/") + 1,fileName.length());
         String newFileName = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s;
         LogBabyShow.d("compressHandleImg fileName=",s);
         LogBabyShow.d("compressHandleImg newFileName=",newFileName);
         LogBabyShow.e("------jiaodu-------"+ImageUtils.readPicDegree(filepath));
         BitmapUtils.getYJImageCompress(filepath, newFileName, 300);
         item.setImage(newFileName);
         item.setDateTaken(dateToken);
         return item;
    }
    
    private void goToCreateAlbum(){
    	// Example: with 3 photos selected, 2 downloads and 1 compression give 3 >= 3, so the album
    	// screen opens; any smaller total returns and waits for the next completion.
    	if(compressCount.get()+downloadCount.get() >= MainApplication.getInstance().getResultList().size()){
    		if( dialog != null && dialog.isShowing() ){
				dialog.dismiss();
			}
    		// Replaces the application's selection with the processed items before the next screen
    		// starts.
    		MainApplication.getInstance().setResultList(resultListCreate);
    		LogBabyShow.d("jinru CreatImage==" + resultListCreate.size());
            Intent intent = new Intent(this, CreatAlbumActivity.class);
            startActivity(intent);
    	}
    }
    
    /**
     * Syncs the SelectRecord first, then sets the count badge (hidden at zero) and the
     * supported-range label.
     */
    private void updateSelectedText() {
        calculateSelectedImage();
        int i=GridTemplateAdapter.MAX_SELECT_COUNT;
        int selectNum = selectList.size();//已选中数量
        if(selectNum>0){
        	mtvSelectNum.setVisibility(View.VISIBLE);
        	mtvSelectNum.setText(selectNum+"");
        }else{
        	mtvSelectNum.setVisibility(View.INVISIBLE);
        }
        
        // Example: with a minimum of 3 and a maximum of 9, the label reads 支持制作3~9张图片; with equal
        // limits, only one number is shown.
        if(GridTemplateAdapter.MIN_SELECT_COUNT==GridTemplateAdapter.MAX_SELECT_COUNT){
        	selectedText.setText("支持制作"  + GridTemplateAdapter.MIN_SELECT_COUNT + "张图片");
        }else{
        	selectedText.setText("支持制作"+ GridTemplateAdapter.MIN_SELECT_COUNT + "~" +GridTemplateAdapter.MAX_SELECT_COUNT + "张图片");
        }
    }
    
    /**
     * Reconciles the SelectRecord, keyed by image URI, with the selected flags across the whole
     * dataList. It removes recorded items that are no longer selected and adds selected items that
     * are missing.
     */
    private void calculateSelectedImage() {
        SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord();
        HashMap<String, ImportImageItem> maps = selectRecord.getRecordMaps();
        ImportImageItem item ;
        int len = dataList.size();
        for(int i=0; i<len; i++) {
            item = dataList.get(i);
            if(maps.get(item.getImage()) != null) {
                if(!item.selected) {
                    selectRecord.removeItem(item.getImage());
                }
            } else {
                if(item.selected) {
                    selectRecord.addItem(ImportPicDetailActivity.this, item.getImage(), item);
                }
            }
        }
    }
    
    /**
     * Counts the selected flags by scanning dataList, not selectList.
     */
    private int selectedPicNum() {
        int count = 0;
        int len = dataList.size();
        for(int i=0; i<len; i++) {
            if(dataList.get(i).selected) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        if(mOverflowReceiver != null) {
            unregisterReceiver(mOverflowReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * A state adapter keeps only nearby fragments, so each page is rebuilt from dataList when it
     * is needed again.
     */
    private final class GalleryAdapter extends FragmentStatePagerAdapter {

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int pos) {
            return ImageDetailFragment.newInstance(dataList.get(pos), gallery);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
    }
    
    private final class OverflowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        }
    }
    
    private final class OnPageChange implements  ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int page) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Mirrors the new page's flag onto the checkbox; the guard in the checkbox listener
            // turns this into a no-op.
            checkBox.setChecked(dataList.get(page).selected);
        }
    }
    
      private final class  LoadImageTask extends AsyncTask<ImportImageItem, Void, ImportImageItem> {

          @Override
          protected ImportImageItem doInBackground(ImportImageItem... params) {
              // Compression runs here, off the main thread.
              return compressHandleImg(params[0].getImage(),params[0].getDateTaken());
          }

          @Override
          protected void onPostExecute(ImportImageItem result) {
              super.onPostExecute(result);
              resultListCreate.add(result);
              compressCount.incrementAndGet();
              goToCreateAlbum();
          }
      }

}
