/*
 * Shows a paged grid of the pictures and videos one member uploaded, lets the user pick several
 * and then delete them or change their date in one batch. sendSpaceInfoReq asks
 * family/getSpaceInfo.do for page pageNo. DataHandler appends each returned Picture to uploadList
 * and wraps it in a SpaceInfoBean in uploadcheckList, which GridAdapter draws. Checked beans
 * gather in selectList; a batch request goes to picture/updatePicBatch.do through
 * DeletePicHandler, which on success clears all lists and reloads page 1. A "delete_picture"
 * broadcast triggers the same reset and reload.
 */
package com.mivaro.babeshow.core.family.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.utils.DatePickerDialogUtils;
import com.mivaro.babeshow.core.family.model.DeletePictureBean;
import com.mivaro.babeshow.core.family.model.SpaceInfo;
import com.mivaro.babeshow.core.family.model.SpaceInfoBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;
import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGridView;

import org.apache.http.Header;

public class MyUploadPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "MyUploadPhotoFragment";
	/**
	 * Page size sent as pageCnt with every list request; the server is asked for page pageNo of
	 * this many items.
	 */
	public static final int pageCnt = 20;
	public GridView gvUploadPhoto;
	public PullToRefreshGridView uploadPhotoGrid;
	/**
	 * Raw pictures in load order, handed whole to the detail screen; appended and cleared together
	 * with uploadcheckList, so index i in both lists refers to the same picture.
	 */
	public List<Picture> uploadList = new ArrayList<Picture>();
	/**
	 * Adapter data source: one bean per loaded picture carrying its checked flag, in the same
	 * order as uploadList.
	 */
	public List<SpaceInfoBean> uploadcheckList = new ArrayList<SpaceInfoBean>();
	/**
	 * 1-based page number; raised before a pull-up request and lowered again when that page comes
	 * back empty or the request fails.
	 */
	public int pageNo = 1;
	/**
	 * Armed when the change-time flow starts and cleared after its one request, so mHandler only
	 * sends a request for a date picked from that flow.
	 */
	private boolean datapick_flag;
	private TextView titleTextView;
	private TextView mChangeTime;
	private TextView mTvSelectNum;
	private Dialog dialog;
	/**
	 * Selection mode flag: getView shows checkboxes only while it is true, and CheckBoxListener
	 * ignores changes while it is false.
	 */
	private boolean isSelect = false;
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Thumbnail options: cached in memory and on disk, a placeholder while loading, and a 200 ms
	 * scale-in display.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.displayer(new ScaleInBitmapDisplayer(200, true, true, false))
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	/**
	 * Maps each recycled row CheckBox to the bean its row shows now; getView rebinds it on every
	 * call, so the shared listener can tell which bean was toggled. Keys are the pooled views, so
	 * the map stays as small as the set of created rows.
	 */
	public HashMap<CheckBox, SpaceInfoBean> maps = new HashMap<CheckBox, SpaceInfoBean>();
	/**
	 * Beans currently checked, kept free of duplicates; its size drives the count label and the
	 * delete confirmation text.
	 */
	private ArrayList<SpaceInfoBean> selectList = new ArrayList<SpaceInfoBean>();

	public GridAdapter gridPhotoAdapter;
	private View listEmptyView;
	private ImageView mBackimg;
	private LinearLayout mLbottomview;
	private CheckBox mCbSelect;
	private TextView mTvDelecte;
	/**
	 * Both batch requests share DeletePicHandler; this flag picks which success toast it shows.
	 */
	private boolean isDelete = false;;// 是否是删除操作

	/**
	 * Reused buffer, emptied at the start of each getSelectPicIds call.
	 */
	private StringBuffer selectIds = new StringBuffer();
	private UpdateReceiver mUpdateReceiver;
	/**
	 * True when started with the "type" extra "family"; changes the title and where the request
	 * ids come from.
	 */
	private boolean isFamily = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_memberdetail_tab);

		String type = getIntent().getStringExtra("type");
		// isEmpty guards the missing-extra case, so a null type leaves isFamily false.
		if (!TextUtils.isEmpty(type) && type.equals("family")) {
			isFamily = true;
		}
		// initView creates the loading dialog, so it must run before the dialog is shown here.
		initView();
		if (dialog != null) {
			dialog.show();
		}
		// The dialog stays up until DataHandler dismisses it on the first reply.
		sendSpaceInfoReq();

		// 用来注册可以删除照片的广播
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"broadcast_update_image");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mUpdateReceiver, intentFilter);

	}

	private void initView() {
		dialog = getLoadingDialog(this);
		uploadPhotoGrid = (PullToRefreshGridView) findViewById(R.id.personal_scroll_focuslistview);
		mBackimg = (ImageView) findViewById(R.id.img_back);
		mCbSelect = (CheckBox) findViewById(R.id.tv_select);
		mTvDelecte = (TextView) findViewById(R.id.delete_text);
		mTvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
		mChangeTime = (TextView) findViewById(R.id.changetime_text);
		mCbSelect.setOnCheckedChangeListener(selectlistener);
		mLbottomview = (LinearLayout) findViewById(R.id.ll_bottomview);
		mBackimg.setOnClickListener(this);
		mTvDelecte.setOnClickListener(this);
		mChangeTime.setOnClickListener(this);

		gvUploadPhoto = uploadPhotoGrid.getRefreshableView();

		gridPhotoAdapter = new GridAdapter();
		gvUploadPhoto.setAdapter(gridPhotoAdapter);
		// BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
		uploadPhotoGrid.setMode(PullToRefreshBase.Mode.BOTH);
		// Inflated once; it is set as the grid's empty view only in the response handlers, so it
		// is not attached before the first reply.
		listEmptyView = LayoutInflater.from(this).inflate(
				R.layout.view_list_empty, null);
		titleTextView = (TextView) this.findViewById(R.id.mydetails_title);
		if (isFamily) {
			titleTextView.setText("TA上传的");
		}
		uploadPhotoGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Clears both lists, the selection and the page before asking for page 1,
						// so the reply is not appended after stale rows; notifying first empties
						// the grid while the request runs.
						uploadcheckList.clear();
						selectList.clear();
						pageNo = 1;
						uploadList.clear();
						gridPhotoAdapter.notifyDataSetChanged();
						sendSpaceInfoReq();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Raised before the request; DataHandler lowers it again if this page is
						// empty or fails.
						pageNo++;
						sendSpaceInfoReq();
					}

				});

		gvUploadPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// The position indexes uploadcheckList and is also passed as "index" into the
				// uploadList carried by the Diary, which relies on the two lists staying parallel.
				Picture picture = uploadcheckList.get(position)
						.getPictureinfo();
				Diary diary = new Diary();
				diary.setDiaryDate(picture.getPicDateString());
				diary.setList(uploadList);
				Intent intent = new Intent(MyUploadPhotoActivity.this,
						ImageDetailActivity.class);
				intent.putExtra("picId", picture.getPicId());
				intent.putExtra("index", position);
				intent.putExtra("diary", diary);
				intent.putExtra("isList", true);
				intent.putExtra("isFromMyupload", true);
				UITool.openWindow(MyUploadPhotoActivity.this, intent,
						R.anim.activity_zoom_out, R.anim.activity_zoom_in);
			}
		});


	}
	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateReceiver != null) {
			unregisterReceiver(mUpdateReceiver);
		}
	}
	/**
	 * 获取空间图片列表
	 */
	private void sendSpaceInfoReq() {
		RequestParams params = new RequestParams();
		// Family mode reads the ids stored in prefs, falling back to the application's current
		// values; otherwise it uses the logged-in user's current family and own id.
		if (isFamily) {
			params.put("familyId", MainApplication.getInstance().getPrefs()
					.getString("familyId", MainApplication.getInstance().getFamilyId()));

			params.put("memberId", MainApplication.getInstance().getPrefs()
					.getString("memberId", MainApplication.getInstance().getMemberId()));
		} else {
			String familyId = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
			params.put("familyId",  familyId);

			LogBabyShow.d("getSpaceInfo.do=familyId===" + familyId);
			params.put("memberId", MainApplication.getInstance().getUser_2().getId());
			LogBabyShow.d("getSpaceInfo.do=memberId===" + MainApplication.getInstance().getUser_2().getId());
		}
		// The reply goes to DataHandler, which appends to the existing lists instead of replacing
		// them.
		params.put("pageNo", pageNo);
		params.put("pageCnt", MyUploadPhotoActivity.pageCnt);
		// 标记空间图片列表
		params.put("type", 1);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getSpaceInfo.do", params, new DataHandler());

	}

	private void initData(List<Picture> uplist) {
		// Each picture starts unchecked and is appended in order, so bean positions match
		// uploadList positions.
		for (Picture pic : uplist) {
			SpaceInfoBean spbean = new SpaceInfoBean();
			spbean.setPictureinfo(pic);
			spbean.setChecked(false);
			uploadcheckList.add(spbean);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				MyUploadPhotoActivity.this.finish();
				break;
			case R.id.delete_text:
				// Delete and change-time both require at least one selected item and only show a
				// toast otherwise.
				if (selectList.size() <= 0) {
					displayToast("至少选择一个文件");
				} else {
					// Set before the dialog so DeletePicHandler reports a deletion.
					isDelete = true;
					String msg = "确认删除这" + selectList.size() + "个文件吗";
					final NiftyDialogBuilder iscleandialog = NiftyDialogBuilder
							.getInstance(this);
					iscleandialog.withButton1Text("确定").withButton2Text("取消")
							.withMessage(msg).withEffect(Effectstype.RotateBottom)
							.withDuration(200)
							.setButton1Click(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Ids are read from selectList when the confirm button is
									// pressed, not when the dialog opened.
									sendDeletePicRequest(getSelectPicIds());
									iscleandialog.dismiss();

								}
							})
							.setButton2Click(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									iscleandialog.dismiss();
								}
							}).show();
				}
				break;

			case R.id.changetime_text:
				if (selectList.size() <= 0) {
					displayToast("至少选择一个文件");
				} else {
					// Marks the coming batch request as a date change for DeletePicHandler's
					// toast.
					isDelete = false;
					datapick_flag = true;
					boolean isbirthday = false;
					// The chosen date arrives in mHandler as message 56 with year, month and day
					// in its data Bundle.
					DatePickerDialogUtils.show(this, mHandler, isbirthday, "");
				}
				break;
		}
	}
	/**
	 * date时间的接受事件
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 56:
					// These locals shadow the fields of the same names, which are left unchanged.
					int selectYear = msg.getData().getInt("year");
					int selectMonth = msg.getData().getInt("month");
					int selectDay = msg.getData().getInt("day");
					// Builds "year-month-day HH:mm:ss" from the picked date plus the current time
					// of day; the date parts are joined without zero padding, so a single-digit
					// month stays one digit.
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String time = formatter.format(curDate);
					StringBuffer newtime = new StringBuffer();
					newtime.append(selectYear + "-" + selectMonth + "-" + selectDay
							+ " ");
					newtime.append(time);

					// Only a date picked after the change-time click sends a request; clearing the
					// flag stops a later message 56 from sending it again.
					if (datapick_flag) {
						sendChangePicTimeRequest(getSelectPicIds(),
								newtime.toString());
						datapick_flag = false;

					}
					break;
			}

		}
	};

	// 选中CheckBox
	private CompoundButton.OnCheckedChangeListener selectlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton,
									 boolean isChecked) {
			LogBabyShow.d("uploadphone===" + isChecked);
			// Set before showCheckBox so the listener and later getView calls see the new mode.
			isSelect = isChecked;

			showCheckBox(isChecked);
		}
	};
	/**
	 * 获取选择图片的id
	 */
	private String getSelectPicIds() {
		// Each id is followed by a comma, so two selected pictures give "id1,id2," with a trailing
		// comma; an empty selection gives an empty string.
		selectIds.setLength(0);
		for (SpaceInfoBean bean : selectList) {
			selectIds.append(bean.getPictureinfo().getPicId() + ",");
		}
		LogBabyShow.d("deleteSelectPicids========" + selectIds.toString());
		return selectIds.toString();
	}

	/**
	 * 选择checkbox后的操作
	 *
	 */
	private void showCheckBox(boolean isCheck) {
		// Entering selection mode shows and unchecks every bound checkbox; since isSelect is
		// already true, each setChecked(false) that changes a box runs CheckBoxListener and clears
		// its bean.
		if (isCheck) {
			mCbSelect.setText("取消");
			mLbottomview.setVisibility(View.VISIBLE);
			for (CheckBox checkBox : maps.keySet()) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(false);

			}
		} else {
			mCbSelect.setText("选择");
			// Leaving selection mode empties selectList and unchecks every bean before the label
			// reset, so rows rebound later come back unchecked.
			selectList.clear();
			refreshUploadCheckList();
			mTvSelectNum.setText("已选择" + selectList.size() + "个");
			mLbottomview.setVisibility(View.GONE);
			for (CheckBox checkBox : maps.keySet()) {
				checkBox.setVisibility(View.GONE);

			}
		}
	}

	private void refreshCheckbox() {
		mCbSelect.setVisibility(View.VISIBLE);
		// Unchecking the top CheckBox runs selectlistener when it was checked, which leaves
		// selection mode and clears the selection.
		mCbSelect.setChecked(false);
		mLbottomview.setVisibility(View.GONE);
	}

	/**
	 * Draws uploadcheckList; getItem returns the position, not the bean, so callers index the list
	 * themselves.
	 */
	private final class GridAdapter extends BaseAdapter {
		CheckBoxListener mCheckBoxListener = new CheckBoxListener();

		public class ViewHolder {
			ImportImageView img;
			CheckBox cb;
			ImageView videoflag;
		}

		private LayoutInflater mInflater;

		public GridAdapter() {
			mInflater = LayoutInflater.from(MyUploadPhotoActivity.this);
		}

		@Override
		public int getCount() {
			return uploadcheckList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: child views are looked up once per inflated row and reused when the
			// row is recycled.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.myuploadpic_image_item, null);
				holder = new ViewHolder();
				holder.img = (ImportImageView) convertView
						.findViewById(R.id.uploadpic_icon);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.uploadpic_checkbox);
				holder.videoflag = (ImageView) convertView.findViewById(R.id.video_flag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SpaceInfoBean spacebean = uploadcheckList.get(position);
			// Must precede setChecked below: the recycled box still carries the shared listener,
			// which resolves its bean through maps, so binding first makes that callback update
			// this row's bean and not the previous one.
			maps.put(holder.cb, spacebean);
			String picurl = spacebean.getPictureinfo()
					.getThubmnailUrl();
			if (TextUtils.isEmpty(picurl)) {
				holder.img.setImageResource(R.drawable.image_default);
			} else {
				ImageLoader.getInstance().displayImage(picurl, holder.img,
						imageOptionsFade);
			}
			// 类型4为视频
			if (4 == spacebean.getPictureinfo().getPicType()) {
				holder.videoflag.setVisibility(View.VISIBLE);
			} else {
				holder.videoflag.setVisibility(View.GONE);
			}
			// Views are recycled, so the checked state is restored from the bean on every bind.
			holder.cb.setChecked(spacebean.isChecked());
			if (isSelect) {
				holder.cb.setVisibility(View.VISIBLE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
			// One listener instance serves all rows; it finds the row's bean through maps.
			holder.cb.setOnCheckedChangeListener(mCheckBoxListener);
			return convertView;
		}

		private final class CheckBoxListener implements
				CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				CheckBox checkBoxView = (CheckBox) buttonView;
				SpaceInfoBean item = maps.get(checkBoxView);
				LogBabyShow.d("ydq===checkboxitem===itemPicId="+item.getPictureinfo().getPicId());
				LogBabyShow.d("ydq===checkboxitem===change=" + isChecked);
				// Outside selection mode the change touches neither the beans nor selectList, e.g.
				// when getView restores a state while the boxes are hidden.
				if (isSelect) {
					if (item != null) {
						item.setChecked(isChecked);
					}
					if (isChecked) {
						// The contains checks keep selectList free of duplicates when a box
						// already selected is checked again during rebinding.
						if (selectList.contains(item)) {
							return;
						}
						int i = selectList.size() + 1;
						LogBabyShow.d("ydq===checkboxitem===change=1");
						if (!selectList.contains(item)) {
							selectList.add(item);
						}
					} else {
						int i = selectList.size() - 1;
						if (selectList.contains(item)) {
							selectList.remove(item);
						}
						// Clears the flag on every bean whose picId equals the toggled one, not
						// only on the bean mapped to this box.
						for (SpaceInfoBean spacebean : uploadcheckList) {
							if (spacebean.getPictureinfo().getPicId().equals(item.getPictureinfo().getPicId())) {
								LogBabyShow.d("ydq===checkboxitem=$$$$==spacebeanid=" + spacebean.getPictureinfo().getPicId());
								spacebean.setChecked(isChecked);
							}
						}
						LogBabyShow.d("ydq===checkboxitem===change=2");
					}
					// The count label follows every change made in selection mode.
					mTvSelectNum.setText("已选择" + selectList.size() + "个");
				}
			}
		}

	}

	private void refreshUploadCheckList() {
		for (SpaceInfoBean bean : uploadcheckList) {
			bean.setChecked(false);
		}
	}

	/**
	 * 刷新handler
	 */
	private final class DataHandler extends
			CustomHttpResponseHandler<SpaceInfo> {
		/**
		 * Handles list pages: the refresh spinner and loading dialog are always stopped first,
		 * then a reply with ret "0" is appended; a non-200 status or null response leaves the grid
		 * as it was.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  SpaceInfo response) {
			uploadPhotoGrid.onRefreshComplete();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			gvUploadPhoto.setEmptyView(listEmptyView);
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					List<Picture> temList = response.getData().getList();
					// An empty page past the first lowers pageNo so the next pull-up asks for the
					// same page again, e.g. empty page 3 sets pageNo back to 2; an empty first
					// page hides the selection controls and sets the empty text.
					if (temList == null || temList.isEmpty()) {
						if (pageNo > 1) {
							pageNo--;
							displayToast("没有更多数据了");
						} else {
							mCbSelect.setVisibility(View.GONE);
							mLbottomview.setVisibility(View.GONE);
							TextView emptytext = (TextView) listEmptyView
									.findViewById(R.id.empty_text);
							emptytext.setText("您还没有上传过内容哦~");
						}
						gridPhotoAdapter.notifyDataSetChanged();
						return;
					}
					mCbSelect.setVisibility(View.VISIBLE);
					// Appending to both lists in the same order keeps their positions aligned.
					uploadList.addAll(temList);
					initData(temList);
					gridPhotoAdapter.notifyDataSetChanged();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			uploadPhotoGrid.onRefreshComplete();
			gvUploadPhoto.setEmptyView(listEmptyView);
			mLbottomview.setVisibility(View.GONE);
			mCbSelect.setVisibility(View.GONE);
			// Only a paging request is rolled back; page 1 stays 1.
			if (pageNo > 1) {
				pageNo--;
			}
			displayToast(R.string.net_error);
		}

		// 如果服务器端发送的是json数据，则此处将json转换为Bean对象
		@Override
		public SpaceInfo parseJson(String src) {
			// Malformed JSON yields null, which onSuccess then treats as no data.
			LogBabyShow.d("getSpaceInfo.do==parseJson=" + src);
			Gson gson = new Gson();
			SpaceInfo info = null;
			try {
				info = gson.fromJson(src, SpaceInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return info;
		}
	}

	/**
	 * 删除图片请求
	 */
	private void sendDeletePicRequest(String Ids) {
		RequestParams params = new RequestParams();
		// isDel 1 marks a deletion; the date change uses the same endpoint with isDel 0.
		params.put("picIds", Ids);
		params.put("isDel", 1);
		// Only the user's current family id is sent.
		params.put("familyIds", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/updatePicBatch.do", params, new DeletePicHandler());
	}

	/**
	 * 修改图片时间
	 */
	private void sendChangePicTimeRequest(String ids, String newtime) {
		StringBuffer familyids = new StringBuffer();
		List<FamilylistBean> familylists = MainApplication.getInstance()
				.getUser_2().getFamilyList();
		for (FamilylistBean bean : familylists) {
			familyids.append(bean.getFamilyId() + ",");
		}

		// Sends the new date for all selected ids; the reply is handled by DeletePicHandler like a
		// deletion.
		RequestParams params = new RequestParams();
		params.put("picIds", ids);
		params.put("picDate", newtime);
		params.put("isDel", 0);
		LogBabyShow.d("修改时间的新时间==" + newtime);
		params.put("familyIds", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/updatePicBatch.do", params, new DeletePicHandler());
	}

	/**
	 * 删除或修改 handler
	 */
	private final class DeletePicHandler extends
			CustomHttpResponseHandler<DeletePictureBean> {
		/**
		 * The bottom bar and select toggle are hidden whatever the outcome; on ret "0" everything
		 * is reset and page 1 is reloaded.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  DeletePictureBean response) {
			uploadPhotoGrid.onRefreshComplete();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			gvUploadPhoto.setEmptyView(listEmptyView);
			mLbottomview.setVisibility(View.GONE);
			mCbSelect.setVisibility(View.GONE);
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					if (isDelete) {
						displayToast("删除成功");

					} else {
						displayToast("修改成功");
					}
					// Empties the buffer, the lists and the selection, and restarts from page 1 so
					// the grid reflects the server after the change.
					selectIds.setLength(0);
					uploadcheckList.clear();
					selectList.clear();
					uploadList.clear();
					gridPhotoAdapter.notifyDataSetChanged();
					pageNo = 1;
					sendSpaceInfoReq();
					// Shows the top CheckBox again and leaves selection mode; DataHandler may hide
					// it later if the reloaded list is empty.
					refreshCheckbox();
				} else {
					// On a server error selection mode is also left, and the message from the
					// server is shown.
					refreshCheckbox();
					displayToast(response.getMsg());

				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String errorResponse) {
			// Unlike DataHandler's failure path, this one leaves the refresh spinner and pageNo
			// untouched.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			gvUploadPhoto.setEmptyView(listEmptyView);
			mLbottomview.setVisibility(View.GONE);
			mCbSelect.setVisibility(View.GONE);
			displayToast(R.string.net_error);
		}

		// 如果服务器端发送的是json数据，则此处将json转换为Bean对象
		@Override
		public DeletePictureBean parseJson(String src) {
			// Malformed JSON yields null, which onSuccess skips through its null check.
			LogBabyShow.d("DeletePicHandler==parseJson=" + src);
			Gson gson = new Gson();
			DeletePictureBean bean = null;

			try {
				bean = gson.fromJson(src, DeletePictureBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

	// 收到删除图片的广播后，重新加载列表
	private final class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// Only the "delete_picture" type resets the lists and reloads page 1; any other type
			// is ignored.
			if ("delete_picture".equals(type)) {

				uploadcheckList.clear();
				selectList.clear();
				pageNo = 1;
				uploadList.clear();
				gridPhotoAdapter.notifyDataSetChanged();
				sendSpaceInfoReq();

			}
		}
	}
}
