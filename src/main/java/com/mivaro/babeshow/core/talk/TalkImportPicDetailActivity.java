/*
 * Shows the album items from an application-wide list one per page in a swipeable pager, with a
 * checkbox that adds the current item to the shared result list or takes it out. Each check is
 * held to a limit of nine, counted across the result list, the items already flagged in the app's
 * selection record, and the static upload lists of two other screens. Accepted changes are
 * broadcast and saved back to the application, and confirming broadcasts an upload request and
 * closes the screen. For video items a background thread fetches the transcoding status and posts
 * it to a main-thread handler, which plays the video, shows a toast, or offers to delete it on the
 * server.
 */
package com.mivaro.babeshow.core.talk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.fragment.ImageDetailFragment;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.album.ui.ScaleViewPager;
import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.photo.videoupload.NetworkHelper;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkImportPicDetailActivity extends BaseActivity{
	
	/**
	 * One limit shared by every count in this class: the native selections, this screen's result
	 * list and both upload lists together.
	 */
	private static final int MAX_SELECT_COUNT = 9;
	private Dialog dialog;
	private View backBtn;
	private RelativeLayout mBtnconfirm;
	private Intent broadcastIntent = new Intent();
	private Intent selectIntent = new Intent();
	private Intent selectimgIntent = new Intent();
	private static final String TAG = "TalkImportPicDetailActivity";
	private TalkImportPicDetailActivity mContext;
	private TextView mtvSelectNum;
	private CheckBox checkBox;
	private ScaleViewPager gallery;
	/**
	 * Set once in onCreate and never recomputed, so it stays fixed while this screen is open and
	 * is added to the result-list size in every count.
	 */
	private int talkNativeSelectNum;
	private List<PicListAblum.AlbumData> dataList;
	private GalleryAdapter mGalleryAdapter;
	/**
	 * Keeps each album item that has ever been checked, even after it is unchecked, so the rebuild
	 * loop in the checkbox listener can remove it from selectList again.
	 */
	private ArrayList<PicListAblum.AlbumData> allList = new ArrayList<PicListAblum.AlbumData>();
	public static final  String BROADCAST_OVERFLOW_MAX_NUM = "broadcast_overflow_max_num";
	private OverflowReceiver mOverflowReceiver;
	
	private AtomicInteger downloadCount = new AtomicInteger(0);
	private AtomicInteger compressCount = new AtomicInteger(0);
	private int downloadNum = 0;
	private int compressNum = 0;
	private ImageView playVideoImageView;
	/**
	 * Filled on the main thread by LoadImageTask.onPostExecute, one compressed item per finished
	 * task.
	 */
	private ArrayList<ImportImageItem> resultListCreate = new ArrayList<ImportImageItem>();
	
	/**
	 * Replaced in onCreate by the application's result list, and written back through
	 * setResultList after every accepted checkbox change.
	 */
	private ArrayList<ImportImageItem> selectList = new ArrayList<ImportImageItem>();
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.talk_activity_import_pic_detail);
        // Must run before initView, because the limit checks registered there read
        // talkNativeSelectNum.
        getNativeSelectedMun();
        selectList = MainApplication.getInstance().getResultList();
        allList = MainApplication.getInstance().getTalkCloundData0();
        initView();
    }

	/**
	 * Adds to the field rather than assigning it, so each call adds the flagged items again; with
	 * three of five record items selected, one call gives 3.
	 */
	private void  getNativeSelectedMun(){
		List<ImportImageItem> uploadData0 = MainApplication.getInstance().getmSelectedRecord().getList();
		int len = uploadData0.size();
		for(int i=0;i<len;i++){
			ImportImageItem item = uploadData0.get(i);
			if(item.selected){
				talkNativeSelectNum = talkNativeSelectNum+1;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        StatService.onPageStart(this, "话题云相册图片导入详情页");
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "话题云相册云相册图片导入详情页");
	}
	
    private void initView() {
		dialog = getNotCancleLoadingDialog(this);
		mContext = this;
		backBtn = findViewById(R.id.back_btn);
		checkBox = (CheckBox) findViewById(R.id.select_box);
		mBtnconfirm = (RelativeLayout) findViewById(R.id.confirm_button);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		gallery = (ScaleViewPager) findViewById(R.id.gallery);
		// The video-icon check just below reads dataList at getCurrentItem(), which is 0 before an
		// adapter is set, so the list must hold at least one item at this point.
		dataList = MainApplication.getInstance().getTalkCloundData0();
		broadcastIntent.setAction("selected_local_images");
		selectIntent.setAction("selected_local_head");
		selectimgIntent.setAction("broadcast_yj_imgs");
		
		mtvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
		playVideoImageView = (ImageView)findViewById(R.id.video_play);
		// pic type "4" is a video
		if ("4".equals(dataList.get(gallery.getCurrentItem()).getPicType())) {
			playVideoImageView.setVisibility(View.VISIBLE);
		}else {
			playVideoImageView.setVisibility(View.GONE);
		}
		
		playVideoImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final PicListAblum.AlbumData data = dataList.get(gallery.getCurrentItem());
				if ("4".equals(data.getPicType())) {
					final Picture itemData = new Picture();
					itemData.setChannelWebId(data.getChannelWebId());
					itemData.setVideoUrl(data.getVideoUrl());
					itemData.setPicId(data.getPicId());
					// The status request is a blocking network call, so it runs off the main
					// thread and hands its result to the handler. If the item has no fid, the
					// status stays 200 and the video plays at once.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int status = 200;
							if (data.getFid() != null) {
								status = getFinishedStatus(data.getFid());
							}
							Message msg = getFinishedStatusHandler.obtainMessage();
							msg.what = status;
							msg.obj = itemData;
							getFinishedStatusHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		
		mBtnconfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Example: 3 in selectList, 2 native, 2 and 1 in the two upload lists gives 8,
				// which is within the limit, so the upload broadcast is sent.
				int selectNum = selectList.size() + talkNativeSelectNum;
				int sum = AddTalkActivity.uploadList.size() + selectNum + 
						TalkDetailActivity.uploadList.size();
				if (sum > MAX_SELECT_COUNT) {
					displayToast("最多选择9张照片");
				} else {
					// This replaces the action set in initView on the shared intent, so the
					// broadcast goes to the same action as selectimgIntent.
					broadcastIntent.setAction("broadcast_yj_imgs");
					broadcastIntent.putExtra("type", "upload");
					mContext.sendBroadcast(broadcastIntent);
					mContext.finish();
				}
			}
		});
		
		if(dataList!=null){
			// Falls back to page 0 when the caller gives no index.
			int galleryIndex = getIntent().getIntExtra("index", 0);
			mGalleryAdapter = new GalleryAdapter(getSupportFragmentManager());
			gallery.setAdapter(mGalleryAdapter);
			mGalleryAdapter.notifyDataSetChanged();
			
			gallery.setOnPageChangeListener(new OnPageChange());
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The projected count after this change: checking an item that is not yet
					// selected adds one, and unchecking subtracts one. Example: 4 selected, 1
					// native, upload lists of 3 and 1, checking a new item gives 4+1+1+3+1 = 10,
					// which is over nine and rejected.
					int selectNum;
					
					PicListAblum.AlbumData selectedItem = dataList.get(gallery.getCurrentItem());
					if (isChecked) {
						selectNum = selectList.size() + (selectedItem.selected ? 0 : 1) + talkNativeSelectNum;
					} else {
						selectNum = selectList.size()-1 + talkNativeSelectNum;
					}
					int sum = AddTalkActivity.uploadList.size() + selectNum + 
							TalkDetailActivity.uploadList.size();
					if ( sum> MAX_SELECT_COUNT) {
						selectedItem.selected = false;
						// Unchecking here fires this listener again with isChecked false, so the
						// uncheck path runs its own count for the same item.
						checkBox.setChecked(false);
						mContext.displayToast("最多选择不超过9张照片");
					} else {
						selectedItem.selected = isChecked;
						// CompoundButton only notifies listeners when the state actually changes,
						// so setting the value it already has does not re-enter this listener.
						checkBox.setChecked(selectedItem.selected);
						selectedItem.selected = isChecked;
						if (selectedItem.selected == true) {
							if (allList.contains(selectedItem) == false) {
								allList.add(selectedItem);
							}
						}
						int index = dataList.indexOf(selectedItem);
						broadcastIntent.putExtra("type", "select");
						broadcastIntent.putExtra("index", index);
						selectimgIntent.putExtra("index", index);
						selectimgIntent.putExtra("type", "select");
						mContext.sendBroadcast(broadcastIntent);
						mContext.sendBroadcast(selectimgIntent);
						// Rebuilds selectList from allList, using cpicUrl as the image and picId
						// as the date value. Whether contains and remove match an earlier entry
						// depends on how ImportImageItem defines equality.
						for(PicListAblum.AlbumData select : allList){
							ImportImageItem item = new ImportImageItem();
							item.setImage(select.cpicUrl);
							item.setDateTaken(Long.valueOf(select.picId));
							if (select.selected) {
								if (!selectList.contains(item)){
									selectList.add(item);
								}
							}else {
									if (selectList.contains(item)) {
										selectList.remove(item);
									}
								}
						}
						MainApplication.getInstance().setResultList(selectList);
						mGalleryAdapter.notifyDataSetChanged();
						updateSelectedText();
					}
				}
			});
			
			// ViewPager does not call onPageSelected when the requested page is already current.
			// For index 0 the checkbox is therefore set by hand just below.
			gallery.setCurrentItem(galleryIndex, false);
			if (galleryIndex == 0 && dataList.size() > 0) {
				checkBox.setChecked(dataList.get(0).selected);
			}
			updateSelectedText();
		}
		
		IntentFilter overMaxFliter = new IntentFilter();
		overMaxFliter.addAction(BROADCAST_OVERFLOW_MAX_NUM);
		mOverflowReceiver = new OverflowReceiver();
		// Unregistered in onDestroy; a broadcast with this action unchecks the box through
		// OverflowReceiver.
		registerReceiver(mOverflowReceiver, overMaxFliter);
	}

	/**
	 * Compresses one item in the background and appends the result to resultListCreate on the main
	 * thread.
	 */
	private final class LoadImageTask extends AsyncTask<ImportImageItem, Void, ImportImageItem> {
		@Override
		protected ImportImageItem doInBackground(ImportImageItem... params) {
			ImportImageItem itemResultList = compressHandleImg(params[0].getImage(), params[0].getDateTaken());
			return itemResultList;
		}

		@Override
		protected void onPostExecute(ImportImageItem result) {
			super.onPostExecute(result);
			resultListCreate.add(result);
		}

	}
	
	/**
	 * The target path is the image loader's disk-cache directory plus the last path segment of the
	 * source. For example, "/sdcard/DCIM/a.jpg" becomes "<cacheDir>/a.jpg", so sources in
	 * different folders with the same file name share one target file. The returned item keeps the
	 * caller's date value and points at the compressed copy.
	 */
	public ImportImageItem compressHandleImg(String fileName,Long dateToken) {
		ImportImageItem item = new ImportImageItem();
		String filepath = fileName;
		String s = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
		String newFileName = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s;
		LogBabyShow.d("compressHandleImg fileName=",s);
		LogBabyShow.d("compressHandleImg newFileName=",newFileName);
		LogBabyShow.e("------jiaodu-------"+ImageUtils.readPicDegree(filepath));
		BitmapUtils.getYJImageCompress(filepath, newFileName,300);
		item.setImage(newFileName);
		item.setDateTaken(dateToken);
		compressCount.incrementAndGet();
		return item;
	}
	
	/**
	 * Prunes the selection record before showing the count. INVISIBLE rather than GONE keeps the
	 * badge's space in the layout when the count is zero.
	 */
	private void updateSelectedText() {
		calculateSelectedImage();

		int selectedNum  =   selectList.size() + talkNativeSelectNum;
		if (selectedNum > 0) {
			mtvSelectNum.setVisibility(TextView.VISIBLE);
			mtvSelectNum.setText("" + selectedNum);
		} else {
			mtvSelectNum.setVisibility(TextView.INVISIBLE);
		}
	}
	
	/**
	 * Record entries are keyed by thumbnail URL. Each album item that has a record entry but is no
	 * longer selected has that entry removed; talkNativeSelectNum is not changed by this.
	 */
	private void calculateSelectedImage() {
		SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord();
		HashMap<String , ImportImageItem> maps = selectRecord.getRecordMaps();
		int len = dataList.size();		
		for (int i = 0; i <len; i++) {
			PicListAblum.AlbumData item = dataList.get(i);
			ImportImageItem od =  maps.get(item.getThubmnailUrl());
			if(od != null){
				if(!item.selected){
					selectRecord.removeItem(item.getThubmnailUrl());
				}
			}else{
				if(item.selected){
				}
			}
		}
	}
	
	private int selectedPicNum() {
		int len = allList.size();
		int selectedNum = 0;
		for (int i = 0; i < len; i++) {
			PicListAblum.AlbumData item = dataList.get(i);
			if (item.selected) {
				selectedNum++;
			}
		}
		return selectedNum;
	}
	
	/**
	 * The state adapter builds a fresh fragment for a page when it comes back into range. With the
	 * default getItemPosition, notifyDataSetChanged leaves existing pages in place.
	 */
	private final class GalleryAdapter extends FragmentStatePagerAdapter {

		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			ImportImageItem bean = new ImportImageItem();
			// Only the thumbnail URL reaches the detail fragment.
			bean.setImage(dataList.get(pos).getThubmnailUrl());
			return ImageDetailFragment.newInstance(bean, gallery);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
	}

	
	private final class OnPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int page) {
			// When the new page's flag differs from the box, this fires the checked-change
			// listener, so the limit check and the select broadcasts run again for the newly shown
			// item.
			checkBox.setChecked(dataList.get(page).selected);
			if ("4".equals(dataList.get(gallery.getCurrentItem()).getPicType())) {
				playVideoImageView.setVisibility(View.VISIBLE);
			}else {
				playVideoImageView.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Guards against a destroy that happens before initView has registered the receiver.
		if (mOverflowReceiver != null) {
			unregisterReceiver(mOverflowReceiver);
		}
		super.onDestroy();
	}
	
	private final class OverflowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (checkBox.isChecked() == true) {
				checkBox.setChecked(false);
			}
		}
	}
	
	
	// msg.what is the video transcoding status: -1 request failed, 150 transcoding failed, 200 ready
	private final Handler getFinishedStatusHandler = new Handler() {
		 
		@Override
        public void handleMessage(Message msg) {
            // Any status other than 200, -1 or 150 shows the still-transcoding toast.
            switch (msg.what) {
            case 200:
                Picture itemData = (Picture) msg.obj;
                PlayVideoUtils.PlayVideo(itemData,mContext);
                break;
            case -1:
                Toast.makeText(getApplicationContext(), "请求失败，请检查网络状态...", Toast.LENGTH_SHORT).show();
                break;
            case 150:
            	Picture itemData1 = (Picture) msg.obj;
                displayDeleteVideo(itemData1);
                break;
            default:
                Toast.makeText(getApplicationContext(), "视频转码中，请稍等...", Toast.LENGTH_SHORT).show();
                break;
        }
			
        }
    };
    
	/**
	 * Asks before deleting a video whose transcoding failed; only the first button sends the
	 * delete request.
	 */
	private void displayDeleteVideo(final Picture picture) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);

		dialogBuilder.withButton1Text("删除")
		.withButton2Text("否")
		.withMessage("抱歉，视频转码失败，您可以重新上传，现在是否删除该失效视频？")
		.withEffect(Effectstype.RotateBottom)
		.withDuration(200)
		.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDeleteImage(picture);
				dialogBuilder.dismiss();
			}
		})
		.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).show();
	}
	
	/**
	 * Sends picId to the configured host's delete endpoint; DeletePicDataHandler reports the
	 * outcome.
	 */
	private void requestDeleteImage(Picture picture) {
		RequestParams params = new RequestParams();
		params.put("picId", picture.getPicId());
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "picture/delPic.do", params,
				new DeletePicDataHandler(picture));
	}
	
	private final class DeletePicDataHandler extends
			CustomHttpResponseHandler<SimpleWrapper> {
		private Picture deletePicture;

		public DeletePicDataHandler(Picture pic) {
			this.deletePicture = pic;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				SimpleWrapper response) {
			// A ret of "0" with HTTP 200 counts as success, and the broadcast tells listeners for
			// "broadcast_update_image" that a picture was deleted.
			if (statusCode == 200 && "0".equals(response.getRet())) {
				Toast.makeText(mContext,
						R.string.delete_picture_success, Toast.LENGTH_SHORT)
						.show();
				Intent deleteIntent = new Intent();
				deleteIntent.setAction("broadcast_update_image");
				deleteIntent.putExtra("type", "delete_picture");
				mContext.sendBroadcast(deleteIntent);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String message) {
			Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public SimpleWrapper parseJson(String src) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, SimpleWrapper.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Runs on the worker thread started from the play button. It substitutes fid into the status
	 * URL and reads the body and HTTP status from the returned array. It returns -1 unless the
	 * body has err 0 and parses with a numeric data.status.
	 */
	public int getFinishedStatus(String fid) {
		int statusInt = -1;
        String url = "http://api.cloudplay.pptv.com/fsvc/1/file/{fid}/uploading?";
        url = url.replace("{fid}", fid) + "fromcp=ppcloud";
        LogBabyShow.d(TAG + "url = " + url);
        String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(url);
        String responseStr = httpResult[0];
        String statusCode = httpResult[1];
        LogBabyShow.d(TAG + "responseStr = " + responseStr);
        LogBabyShow.d(TAG + "statusCode = " + statusCode);
        if (checkErrIsZero(responseStr)) {
            JSONObject obj;
           try {
                obj = new JSONObject(responseStr);
                JSONObject data = obj.getJSONObject("data");
                statusInt = data.getInt("status");
           } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return statusInt;
	}
	
	/**
	 * Returns false for a null, blank or unparsable body, for a body with no err field, and for
	 * any err other than 0. A non-numeric err makes getInt throw, and the catch then leads to
	 * false.
	 */
	public boolean checkErrIsZero(String responseStr) {
        JSONObject obj;
        if ((responseStr == null) || responseStr.trim().equals("")) {
            return false;
        }
        try {
            obj = new JSONObject(responseStr);
            if (obj.has("err") && (obj.getInt("err") == 0)) {

                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
