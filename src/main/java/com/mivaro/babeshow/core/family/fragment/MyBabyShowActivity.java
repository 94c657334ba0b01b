/*
 * Shows the current user's pictures in a pull-to-refresh grid, lets the user tick several and
 * delete them in one batch, and opens a detail screen when a cell is tapped. Pages come from
 * getSpaceInfo.do. DataHandler appends each page to spaceInfoList and wraps the same pictures as
 * beans in uploadcheckList, so one position indexes both lists. GridAdapter draws uploadcheckList;
 * maps ties each row CheckBox to its current bean, and CheckBoxListener keeps selectList, whose
 * ids the delete request sends. pageNo is shared by every loader: callers set it first, and the
 * handler steps it back when a later page comes back empty or fails.
 */
package com.mivaro.babeshow.core.family.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.babyshow.model.GetPicDetail;
import com.mivaro.babeshow.core.family.model.DeletePictureBean;
import com.mivaro.babeshow.core.family.model.SpaceInfo;
import com.mivaro.babeshow.core.family.model.SpaceInfoBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import lib.UILExtra.ScaleInBitmapDisplayer;
import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGridView;

import org.apache.http.Header;

public class MyBabyShowActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "MyBabyShowFragment";

	private PullToRefreshGridView babyShowGrid;
	private GridView gvBabyShow;

	private GridAdapter gridPhotoAdapter;
	private View listEmptyView;

	/**
	 * Raw pictures in grid order, kept the same length and order as uploadcheckList so a grid
	 * position can index either.
	 */
	private List<Picture> spaceInfoList = new ArrayList<Picture>();

	/**
	 * Page number sent with the next request, counting from 1; pageCnt is the page size.
	 */
	private int pageNo = 1;
	private int pageCnt = 20;
	/**
	 * Follows the top CheckBox; getView and CheckBoxListener read it to decide whether row boxes
	 * show and whether ticks count.
	 */
	private boolean isSelect = false;
	/**
	 * One bean per shown picture, holding its checked flag; the adapter's count and rows come from
	 * this list.
	 */
	public List<SpaceInfoBean> uploadcheckList = new ArrayList<SpaceInfoBean>();
	/**
	 * Keyed by the CheckBox object of a row view, so a recycled row's box is rebound to whichever
	 * bean it now shows; entries are never removed, and showCheckBox walks all keys.
	 */
	public HashMap<CheckBox, SpaceInfoBean> maps = new HashMap<CheckBox, SpaceInfoBean>();
	private Dialog dialog;
	private TextView mTvtitle;
	private ImageView mBackimg;
	// 删除view
	private CheckBox mCbSelect;
	private TextView mTvSelectNum;
	private TextView mChangeTime;
	private TextView mTvDelecte;
	private LinearLayout mLbottomview;

	/**
	 * Beans ticked in select mode, in tick order; its size is the count shown and its ids are what
	 * gets deleted.
	 */
	private ArrayList<SpaceInfoBean> selectList = new ArrayList<SpaceInfoBean>();
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true).displayer(new ScaleInBitmapDisplayer(200, true, true, false)).cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1).build();

	private UpdateReceiver mUpdateReceiver;
	/**
	 * Grid position of the last tapped cell, read later by GetPicDetailHandler.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_memberdetail_tab);
		initView();
		// The loading dialog built in initView stays up until the first response or failure
		// dismisses it.
		if (dialog != null) {
			dialog.show();
		}
		// 网络请求获取基础数据
		sendSpaceInfoReq();

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("broadcast_update_image");
		registerReceiver(mUpdateReceiver, intentFilter);
	}

	/**
	 * Asks for page pageNo of pageCnt items of type 2 for the current user; DataHandler appends
	 * the result, so callers reset the lists first when pageNo is 1.
	 */
	private void sendSpaceInfoReq() {
		RequestParams params = new RequestParams();
		params.put("memberId", MainApplication.getInstance().getUser_2().getId());
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		params.put("type", 2);
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getSpaceInfo.do", params, new DataHandler());
	}

	/**
	 * Wraps the new page as unchecked beans appended in the same order as spaceInfoList.addAll,
	 * which keeps the two lists aligned.
	 */
	private void initData(List<Picture> uplist) {
		for (Picture pic : uplist) {
			SpaceInfoBean spbean = new SpaceInfoBean();
			spbean.setPictureinfo(pic);
			spbean.setChecked(false);
			uploadcheckList.add(spbean);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mUpdateReceiver != null) {
			unregisterReceiver(mUpdateReceiver);
		}
	}

	private void initView() {
		dialog = getLoadingDialog(this);
		mTvtitle = (TextView) findViewById(R.id.mydetails_title);
		mTvtitle.setText("我的宝宝秀");
		babyShowGrid = (PullToRefreshGridView) findViewById(R.id.personal_scroll_focuslistview);
		// BOTH lets a pull down reload from page 1 and a pull up fetch the next page.
		babyShowGrid.setMode(PullToRefreshBase.Mode.BOTH);
		mBackimg = (ImageView) findViewById(R.id.img_back);
		mCbSelect = (CheckBox) findViewById(R.id.tv_select);
		mTvDelecte = (TextView) findViewById(R.id.delete_text);
		mTvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
		mChangeTime = (TextView) findViewById(R.id.changetime_text);
		mChangeTime.setVisibility(View.GONE);
		mCbSelect.setOnCheckedChangeListener(selectlistener);
		mLbottomview = (LinearLayout) findViewById(R.id.ll_bottomview);
		mBackimg.setOnClickListener(this);
		mTvDelecte.setOnClickListener(this);

		gvBabyShow = babyShowGrid.getRefreshableView();
		gridPhotoAdapter = new GridAdapter();
		gvBabyShow.setAdapter(gridPhotoAdapter);
		// Inflated once; DataHandler attaches it as the grid's empty view only after a response
		// arrives.
		listEmptyView = LayoutInflater.from(this).inflate(R.layout.view_list_empty, null);
		babyShowGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clearing every list before asking for page 1 makes the new page replace the old
				// grid instead of adding to it.
				uploadcheckList.clear();
				spaceInfoList.clear();
				selectList.clear();
				gridPhotoAdapter.notifyDataSetChanged();
				pageNo = 1;
				sendSpaceInfoReq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page moves forward before the request; if page 3 comes back empty,
				// DataHandler sets pageNo back to 2, so the next pull asks for page 3 again.
				pageNo++;
				sendSpaceInfoReq();
			}
		});
		
		gvBabyShow.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes spaceInfoList, which matches the adapter's uploadcheckList row
				// at the same position.
				Picture picture = spaceInfoList.get(position);
				MyBabyShowActivity.this.index = position;
				getPicDetail(picture);
			}
			
		});
	}

	/**
	 * Fetches the picture's current detail before opening it, so the response can report whether
	 * it was deleted meanwhile.
	 */
	protected void getPicDetail(Picture pic) {
		RequestParams params = new RequestParams();
		params.add("picId", pic.getPicId());
		NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicDetail.do", params, new GetPicDetailHandler());
	}

	/**
	 * CheckBox的点击事件
	 */
	private CompoundButton.OnCheckedChangeListener selectlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
			LogBabyShow.d("uploadphone===" + ischeck);
			// isSelect must change before showCheckBox, because unticking the row boxes there
			// fires CheckBoxListener, which reads it.
			isSelect = ischeck;
			showCheckBox(ischeck);
		}
	};

	/**
	 * Entering select mode shows and unticks every known row box. Leaving it clears selectList and
	 * all checked flags, resets the count text and hides the boxes and the bottom bar.
	 */
	private void showCheckBox(boolean isCheck) {
		if (isCheck) {
			mCbSelect.setText("取消");
			mLbottomview.setVisibility(View.VISIBLE);
			Set<CheckBox> key = maps.keySet();
			for (CheckBox checkBox : key) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(false);
			}
		} else {
			mCbSelect.setText("选择");
			selectList.clear();
			refreshUploadCheckList();
			mTvSelectNum.setText("已选择" + selectList.size() + "个");
			mLbottomview.setVisibility(View.GONE);
			Set<CheckBox> key = maps.keySet();
			for (CheckBox checkBox : key) {
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ids arrive comma-joined with a trailing comma, for example "11,12,"; isDel 1 is sent with
	 * them to updatePicBatch.do.
	 */
	private void sendDeletePicRequest(String Ids) {
		RequestParams params = new RequestParams();
		params.put("picIds", Ids);
		params.put("isDel", 1);
		NetClient.get(MainApplication.getInstance().getConfig().host + "picture/updatePicBatch.do", params, new DeletePicHandler());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.delete_text:
				// The confirmation dialog opens only when something is ticked, and its message
				// carries the count; with nothing ticked a toast asks the user to choose.
				if (selectList.size() > 0) {
					String msg = "确认删除这" + selectList.size() + "张图片吗";
					final NiftyDialogBuilder iscleandialog = NiftyDialogBuilder.getInstance(this);
					iscleandialog.withButton1Text("确定").withButton2Text("取消").withMessage(msg).withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendDeletePicRequest(getSelectPicIds());
							iscleandialog.dismiss();
						}
					}).setButton2Click(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							iscleandialog.dismiss();
						}
					}).show();
				} else {
					displayToast("请选择照片");
				}
				break;
			default:
				break;
		}
	}

	private final class DataHandler extends CustomHttpResponseHandler<SpaceInfo> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, SpaceInfo response) {
			// Each response first dismisses the loading dialog and ends the pull animation,
			// whatever its result.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			babyShowGrid.onRefreshComplete();
			if (statusCode == 200 && response != null) {
				gvBabyShow.setEmptyView(listEmptyView);
				// A ret of "0" is the success code checked by every handler here.
				if ("0".equals(response.getRet())) {
					List<Picture> temList = response.getData().getList();
					if (null != temList && !temList.isEmpty()) {
						LogBabyShow.d("==================================");
						LogBabyShow.d("===========================1===" + temList.size());
						mCbSelect.setVisibility(View.VISIBLE);
						// Adding to spaceInfoList and then to uploadcheckList through initData
						// grows both by the same items.
						spaceInfoList.addAll(temList);
						initData(temList);
						gridPhotoAdapter.notifyDataSetChanged();
					} else {
						// An empty later page only rolls the page back. An empty first page hides
						// the selection controls and fills in the empty-view text.
						if (pageNo > 1) {
							pageNo--;
							displayToast("没有更多数据了");
						} else {
							mCbSelect.setVisibility(View.GONE);
							mLbottomview.setVisibility(View.GONE);
							TextView tv = (TextView) listEmptyView.findViewById(R.id.empty_text);
							tv.setText("TA还没有发布过宝宝秀哦~");
							gridPhotoAdapter.notifyDataSetChanged();
						}
					}
				} else {
					displayToast(R.string.net_error);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			babyShowGrid.onRefreshComplete();
			mCbSelect.setVisibility(View.GONE);
			mLbottomview.setVisibility(View.GONE);
			gvBabyShow.setEmptyView(listEmptyView);
			// A failed later page is rolled back the same way, so a retry asks for the same page.
			if (pageNo > 1) {
				pageNo--;
			}
			displayToast(R.string.net_error);
		}

		@Override
		public SpaceInfo parseJson(String src) {
			SpaceInfo spaceModel = null;
			try {
				Gson gson = new Gson();
				spaceModel = gson.fromJson(src, SpaceInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return spaceModel;
		}

	}

	/**
	 * Draws uploadcheckList; getItem and getItemId both return the position itself.
	 */
	private final class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		CheckBoxListener mCheckBoxListener = new CheckBoxListener();

		public GridAdapter() {
			mInflater = LayoutInflater.from(MyBabyShowActivity.this);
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

			// Inflates a row only when none can be reused, caching its views in a ViewHolder on
			// the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myuploadpic_image_item, null);
				holder = new ViewHolder();
				holder.img = (ImportImageView) convertView.findViewById(R.id.uploadpic_icon);
				holder.cb = (CheckBox) convertView.findViewById(R.id.uploadpic_checkbox);
				holder.imgTag = (ImageView) convertView.findViewById(R.id.item_img_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SpaceInfoBean spacebean = uploadcheckList.get(position);
			// Rebinding before anything else means a box reused from an older row now resolves to
			// this position's bean.
			maps.put(holder.cb, spacebean);
			String picurl = spacebean.getPictureinfo().getThubmnailUrl();
			if (TextUtils.isEmpty(picurl)) {
				holder.img.setImageResource(R.drawable.image_default);
			} else {
				ImageLoader.getInstance().displayImage(picurl, holder.img, imageOptionsFade);
			}

			// Type 3 is also the type that GetPicDetailHandler opens in YingjiActivity; only those
			// rows show the tag image.
			if (3 == spacebean.getPictureinfo().getPicType()) {
				holder.imgTag.setVisibility(View.VISIBLE);
			} else {
				holder.imgTag.setVisibility(View.GONE);
			}
			// A reused box may still carry the shared listener, so this call can fire it; because
			// maps already points at this bean, it only writes back the flag the bean already has.
			holder.cb.setChecked(spacebean.isChecked());

			if (isSelect) {
				holder.cb.setVisibility(View.VISIBLE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
			// One listener instance serves every row; it finds its bean through maps, not through
			// position.
			holder.cb.setOnCheckedChangeListener(mCheckBoxListener);
			return convertView;
		}

		public class ViewHolder {
			ImportImageView img;
			CheckBox cb;
			ImageView imgTag;
		}

		private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox checkBoxView = (CheckBox) buttonView;
				SpaceInfoBean item = maps.get(checkBoxView);
				LogBabyShow.d("ydq===checkboxitem===itemPicId=" + item.getPictureinfo().getPicId());
				LogBabyShow.d("ydq===checkboxitem===change=" + isChecked);
				// Ticks change state only in select mode. Outside it, boxes are hidden and their
				// changes are ignored.
				if (isSelect) {
					if (item != null) {
						item.setChecked(isChecked);
					}
					if (isChecked) {
						// Guards against adding a bean twice when a rebind in getView re-fires the
						// check for an already selected bean.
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
						// Unchecking clears the flag on every bean with the same picture id, not
						// only the mapped one.
						for (SpaceInfoBean spacebean : uploadcheckList) {
							if (spacebean.getPictureinfo().getPicId().equals(item.getPictureinfo().getPicId())) {
								LogBabyShow.d("ydq===checkboxitem=$$$$==spacebeanid=" + spacebean.getPictureinfo().getPicId());
								spacebean.setChecked(isChecked);
							}
						}
						LogBabyShow.d("ydq===checkboxitem===change=2");
					}
					// The count text always reflects selectList after the change.
					mTvSelectNum.setText("已选择" + selectList.size() + "个");
				}
			}
		}

	}

	private final class DeletePicHandler extends CustomHttpResponseHandler<DeletePictureBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, DeletePictureBean response) {
			// Always hides the selection controls first; success then brings the select box back
			// through refreshCheckbox.
			babyShowGrid.onRefreshComplete();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			mCbSelect.setVisibility(View.GONE);
			mLbottomview.setVisibility(View.GONE);
			gvBabyShow.setEmptyView(listEmptyView);
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					displayToast("删除成功");
					// On success the grid reloads from page 1, the same way a pull down does.
					uploadcheckList.clear();
					spaceInfoList.clear();
					selectList.clear();
					gridPhotoAdapter.notifyDataSetChanged();
					pageNo = 1;
					sendSpaceInfoReq();
					refreshCheckbox();
				} else {
					// The server's own message is shown when ret is not "0".
					displayToast(response.getMsg());
					refreshCheckbox();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			mCbSelect.setVisibility(View.GONE);
			mLbottomview.setVisibility(View.GONE);
			gvBabyShow.setEmptyView(listEmptyView);
			displayToast(R.string.net_error);
		}

		@Override
		public DeletePictureBean parseJson(String src) {
			LogBabyShow.d("Babyshow===DeletePicHandler=parseJson=" + src);
			DeletePictureBean spaceModel = null;
			try {
				Gson gson = new Gson();
				spaceModel = gson.fromJson(src, DeletePictureBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return spaceModel;
		}

	}

	/**
	 * Reused buffer, emptied at the start of each call.
	 */
	private StringBuffer selectIds = new StringBuffer();

	private String getSelectPicIds() {
		selectIds.setLength(0);
		for (SpaceInfoBean bean : selectList) {
			selectIds.append(bean.getPictureinfo().getPicId() + ",");
		}
		return selectIds.toString();
	}

	/**
	 * Unchecking the top box, when it was checked, fires selectlistener, which leaves select mode
	 * through showCheckBox(false).
	 */
	private void refreshCheckbox() {
		mCbSelect.setVisibility(View.VISIBLE);
		mCbSelect.setChecked(false);
		mLbottomview.setVisibility(View.GONE);
	}

	/**
	 * Clears every checked flag so rows redraw unticked.
	 */
	private void refreshUploadCheckList() {
		for (SpaceInfoBean bean : uploadcheckList) {
			bean.setChecked(false);
		}
	}

	/**
	 * Reloads from page 1 when a broadcast of type delete_picture arrives, for example after a
	 * picture is deleted on another screen.
	 */
	private final class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("delete_picture".equals(type)) {
				pageNo = 1;
				spaceInfoList.clear();
				uploadcheckList.clear();
				gridPhotoAdapter.notifyDataSetChanged();
				sendSpaceInfoReq();
			}
		}
	}

	/**
	 * 获取图片详情回调
	 */
	class GetPicDetailHandler extends CustomHttpResponseHandler<GetPicDetail> {
		// 异步回调成功的实现
		@Override
		public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					// A picDeleted of "0" means the picture still exists: it opens
					// BabyShowDetailActivity for type 2 or YingjiActivity for type 3, passing the
					// detail and the grid position.
					if ("0".equals(response.getData().getPicDeleted().trim())) {
						Intent intentDetail = null;
						if (2 == response.getData().getPicType())
							intentDetail = new Intent(MyBabyShowActivity.this, BabyShowDetailActivity.class);
						else if (3 == response.getData().getPicType())
							intentDetail = new Intent(MyBabyShowActivity.this, YingjiActivity.class);

						intentDetail.putExtra("pic", response.getData());
						intentDetail.putExtra("index", index);
						startActivity(intentDetail);
					} else {
						displayToast("该趣图已经删除");
						// Removing the same index from both lists keeps them aligned after a
						// picture is found deleted.
						spaceInfoList.remove(index);
						uploadcheckList.remove(index);
						gridPhotoAdapter.notifyDataSetChanged();
					}

				} else {
					displayToast(response.getMsg());
				}
			}
		}

		// 请求失败的回调实现
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String src) {
			// Returns null when the text is not valid JSON for GetPicDetail; onSuccess skips a
			// null response.
			GetPicDetail picDetailJson = null;
			try {
				Gson gson = new Gson();
				picDetailJson = gson.fromJson(src, GetPicDetail.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return picDetailJson;
		}
	}

}
