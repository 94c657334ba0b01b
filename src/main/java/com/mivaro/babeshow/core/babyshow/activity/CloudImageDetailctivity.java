/*
 * Implements a single-picture picker over the cloud album. It first flattens the diary groups held
 * by MainApplication into one list and works out which picture to open. It then shows that list in
 * a pull-to-refresh gallery where a checkbox marks at most one picture. Pulling down reloads page
 * one, and pulling up loads the next page using the paging state that SelectInCloudAlbumActivity
 * keeps in static fields. Each selection change, reload and final confirmation is sent as a
 * "selected_cloud_images" broadcast, told apart by its "type" extra.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.PicListAblum.DiaryList;
import com.mivaro.babeshow.core.babyshow.adapter.CloudUrlPagerAdapter;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.ArrayList;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGalleryViewPager;
import lib.touchgallery.GalleryWidget.GalleryViewPager;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class CloudImageDetailctivity extends BaseActivity {

	private CloudImageDetailctivity mContext;
	private View backBtn;
	private TextView selectedText;
	private CheckBox checkBox;
	private GalleryViewPager galleryPager;
	private PullToRefreshGalleryViewPager pullToRefreshViewPager;

	private List<PicListAblum.AlbumData> dataList = new ArrayList<PicListAblum.AlbumData>();
	private CloudUrlPagerAdapter urlPagerAdapter;
	private int currentIndex;
	private Button ensureBtn;
	/**
	 * One Intent is reused for every broadcast, so extras put by an earlier send (such as "picId"
	 * or "selectUrl") stay on it for later sends, while "type" is overwritten each time.
	 */
	private Intent broadcastIntent = new Intent();

	private OverflowReceiver mOverflowReceiver;
	public static final String BROADCAST_OVERFLOW_MAX_NUM = "broadcast_overflow_max_num";

	/**
	 * Groups taken from MainApplication at start; onDestroy sets the application copy to null.
	 */
	private List<PicListAblum.DiaryList> mDiaryList;
	private boolean isPullToRefresh = true;
	private boolean canLoadMore = false;
	private int pageNo;
	private String refreshTime;
	private String selectUrl;

	/**
	 * Position of the opened picture as passed in the launching Intent: group number, then index
	 * inside that group.
	 */
	private int gourpIndex;
	private int childIndex;
	private int selectCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_import_album_detail);

		// Must run before initView, because the adapter and the initial setCurrentItem read
		// dataList and currentIndex.
		getData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page label must match the one in onPause so the statistics service pairs start and
		// end.
		StatService.onPageStart(this, "云相册单张图片选择页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "云相册单张图片选择页");
	}

	private void getData() {
		// getExtras() is read without a null check, so the launching Intent must carry both keys.
		gourpIndex = getIntent().getExtras().getInt("gourpIndex");
		childIndex = getIntent().getExtras().getInt("childIndex");

		mDiaryList = MainApplication.getInstance().getDiaryList();
		// Concatenates every group in order and adds up the sizes of groups before gourpIndex. For
		// example, with group sizes 3, 4 and 2, gourpIndex 1 and childIndex 2, currentIndex
		// becomes 3 + 2 = 5.
		for (int i = 0; i < mDiaryList.size(); i++) {
			dataList.addAll(dataList.size(), mDiaryList.get(i).getList());

			// 因为对应的组gourpIndex是排在日期组列表中的，当选择图片的时候对应的组排在后面的
			// 日期组请求到数据时的中前场景时，其子列表的index应该进行叠加，这样，对应图片才
			// 能够精确的显示
			if (i < gourpIndex) {
				currentIndex += mDiaryList.get(i).getList().size();
			}
			if (i == gourpIndex) {
				currentIndex += childIndex;
			}
		}

		// Copies the shared flag so a pull-up knows whether the list screen still had pages left.
		canLoadMore = SelectInCloudAlbumActivity.canLoadMore;
	}

	private void initView() {
		mContext = this;
		backBtn = findViewById(R.id.back_btn);
		checkBox = (CheckBox) findViewById(R.id.select_box);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		pullToRefreshViewPager = (PullToRefreshGalleryViewPager) findViewById(R.id.pull_gallery);
		pullToRefreshViewPager.setMode(PullToRefreshBase.Mode.BOTH);
		galleryPager = pullToRefreshViewPager.getRefreshableView();
		pullToRefreshViewPager.setScrollingWhileRefreshingEnabled(true);

		urlPagerAdapter = new CloudUrlPagerAdapter(this, dataList, gourpIndex,
				childIndex);
		galleryPager.setAdapter(urlPagerAdapter);
		galleryPager.setCurrentItem(currentIndex, false);
		galleryPager.setOnPageChangeListener(new GalleryPageChange());

		pullToRefreshViewPager
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GalleryViewPager>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GalleryViewPager> refreshView) {
						isPullToRefresh = true;
						// Pull-down always restarts at page one with no refresh time, so the
						// server sends the newest items.
						pageNo = 1;
						refreshTime = null;
						getPicListAblum();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GalleryViewPager> refreshView) {
						isPullToRefresh = false;
						pageNo = SelectInCloudAlbumActivity.pageNo;
						refreshTime = SelectInCloudAlbumActivity.refreshTime;
						// When no more pages exist, the spinner is stopped at once without a
						// request.
						if (canLoadMore) {
							getPicListAblum();
						} else {
							pullToRefreshViewPager.onRefreshComplete();
						}
					}
				});

		broadcastIntent.setAction("selected_cloud_images");
		ensureBtn = (Button) findViewById(R.id.confirm_button);
		ensureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedPicNum also stores the URL of the selected picture in selectUrl, so it
				// must run before selectUrl is put on the Intent.
				if (selectedPicNum() < 1) {
					mContext.displayToast("请选择1照片");
				} else {
					broadcastIntent.putExtra("type", "upload");
					broadcastIntent.putExtra("selectUrl", selectUrl);
					mContext.sendBroadcast(broadcastIntent);
					mContext.finish();
				}
			}
		});

		selectedText = (TextView) findViewById(R.id.selected_text);
		if (dataList != null) {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					PicListAblum.AlbumData data = dataList.get(galleryPager
							.getCurrentItem());
					if (data.selected == null) {
						data.selected = false;
					}
					// Programmatic setChecked calls from page changes and from this listener
					// re-enter here with a state equal to data.selected, so this check turns those
					// calls into no-ops.
					if (data.selected.booleanValue() != isChecked) {
						selectCount = selectedPicNum();
						if (!data.selected
								&& isChecked
								&& (selectCount + 1 > 1)) {
							checkBox.setChecked(false);
							mContext.displayToast("只能选择1张照片");
						} else {
							data.selected = isChecked;
							updateSelectedText();
							broadcastIntent.putExtra("type", "select");
							broadcastIntent.putExtra("select", isChecked);
							String picId = dataList.get(
									galleryPager.getCurrentItem()).getPicId();
							broadcastIntent.putExtra("picId", picId);
							mContext.sendBroadcast(broadcastIntent);
						}
					}
				}
			});

			// Boolean.TRUE.equals treats a null selected flag as unchecked. The listener is
			// already attached, but it fires nothing because the state matches.
			checkBox.setChecked(Boolean.TRUE.equals(dataList.get(currentIndex).selected));
			updateSelectedText();
		}

		IntentFilter overFlowFilter = new IntentFilter();
		overFlowFilter.addAction(BROADCAST_OVERFLOW_MAX_NUM);
		mOverflowReceiver = new OverflowReceiver();
		registerReceiver(mOverflowReceiver, overFlowFilter);
	}

	private void getPicListAblum() {
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		params.put("pageNo", pageNo);
		// Five groups per page; onSuccess compares the returned group count with the same number
		// to decide whether another page may exist.
		params.put("pageCnt", 5);
		params.add("refreshTime", refreshTime);
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "picture/getPicListAblum.do", params,
				new GetPicListAblumHandler());
	}

	public class GetPicListAblumHandler extends
			CustomHttpResponseHandler<PicListAblum> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				PicListAblum response) {
			// Stops the spinner before any status check, so it ends even when the result is not
			// used.
			pullToRefreshViewPager.onRefreshComplete();
			if (statusCode == HttpStatus.SC_OK && response != null) {
				if ("0".equals(response.getRet())) {
					ArrayList<DiaryList> tmpList = (ArrayList<DiaryList>) response
							.getData().getDiaryList();
					// A full page of 5 groups suggests more remain, so the page number advances.
					// Fewer than 5 means the last page was reached.
					if (tmpList.size() >= 5) {
						canLoadMore = true;
						pageNo = pageNo + 1;
					} else {
						canLoadMore = false;
					}

					// Written back so the list screen shares the same load-more state.
					SelectInCloudAlbumActivity.canLoadMore = canLoadMore;
					if (isPullToRefresh) {
						// A pull-down replaces the whole list. updataData then sets currentIndex
						// to 0, so the gallery jumps to the first picture.
						dataList.clear();
						refreshTime = response.getData().getRefreshTime();
						updataData(tmpList);
						urlPagerAdapter.notifyDataSetChanged();
						updateSelectedText();
						galleryPager.setCurrentItem(currentIndex, false);
						broadcastIntent.putExtra("type", "update");
						broadcastIntent.putExtra("isPullToRefresh",
								isPullToRefresh);
						// Hands the new groups to the application and broadcasts "update", so
						// listeners can apply the same change.
						MainApplication.getInstance()
								.setUpdateDiaryList(tmpList);
						mContext.sendBroadcast(broadcastIntent);
					} else {
						refreshTime = response.getData().getRefreshTime();
						refreshTime = response.getData().getRefreshTime();
						updataData(tmpList);
						urlPagerAdapter.notifyDataSetChanged();
						updateSelectedText();
						galleryPager.setCurrentItem(currentIndex, false);
						broadcastIntent.putExtra("type", "update");
						broadcastIntent.putExtra("isPullToRefresh",
								isPullToRefresh);
						MainApplication.getInstance()
								.setUpdateDiaryList(tmpList);
						mContext.sendBroadcast(broadcastIntent);
					}
				} else {
					mContext.displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString) {
			pullToRefreshViewPager.onRefreshComplete();
			mContext.displayToast(R.string.net_error);
		}

		@Override
		public PicListAblum parseJson(String response) {
			LogBabyShow.d("===PicListAblum==" + response);
			PicListAblum ablum = null;
			try {
				Gson gson = new Gson();
				ablum = gson.fromJson(response, PicListAblum.class);
				// Only a good first page is cached, keyed by the request URL plus the family id,
				// so each family keeps its own newest page.
				if (pageNo == 1 && "0".equals(ablum.getRet())) {
					ACache mCache = BaseActivity.getmCache();
					mCache.put(
							MainApplication.getInstance().getConfig().host
									+ "picture/getPicListAblum.do"
									+ MainApplication.getInstance()
											.getUser_2().getCurrentFamily()
											.getFamilyId(), response);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return ablum;
		}
	}

	/**
	 * Appends the pictures of every group in tmpList to dataList. On pull-up the position is size
	 * − 1 − group count. For example, 10 existing pictures plus 3 groups holding 6 pictures gives
	 * 16 − 1 − 3 = 12.
	 */
	public void updataData(List<DiaryList> tmpList) {
		int count = tmpList.size();
		if (isPullToRefresh) {
			for (int i = 0; i < count; i++) {
				dataList.addAll(dataList.size(), tmpList.get(i).getList());
			}
			currentIndex = 0;
		} else {
			for (int i = 0; i < count; i++) {
				dataList.addAll(dataList.size(), tmpList.get(i).getList());
			}
			currentIndex = dataList.size() - 1 - count;
		}
	}

	/**
	 * Counts pictures whose flag is true and records the rpic URL of the last one found in
	 * selectUrl. Pictures with a null flag are not counted.
	 */
	private int selectedPicNum() {
		int selected = 0;
		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			if (dataList.get(i).selected != null) {
				if (dataList.get(i).selected) {
					selectUrl = dataList.get(i).getRpicUrl();
					selected++;
				} else {
					dataList.get(i).selected = false;
				}
			}
		}
		return selected;
	}

	private void updateSelectedText() {
		int selected = selectedPicNum();
		// Fixed cap of one picture, shown next to the count in the string resource.
		int allow = 1;
		selectedText.setText(getString(R.string.selected_image, selected,
				allow));
	}

	private final class GalleryPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int page) {
			// Sets a null flag to false before use, because unboxing null in setChecked would
			// throw.
			if (dataList.get(page).selected == null) {
				dataList.get(page).selected = false;
			}
			checkBox.setChecked(dataList.get(page).selected);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onDestroy() {
		if (mOverflowReceiver != null) {
			// Pairs with the registration in initView, so the receiver does not outlive the
			// activity.
			unregisterReceiver(mOverflowReceiver);
		}
		// Releases the shared group list once this screen is gone.
		MainApplication.getInstance().setDiaryList(null);
		super.onDestroy();
	}

	/**
	 * On the overflow broadcast, unchecks the box. The check listener then clears the current
	 * picture's flag and broadcasts select=false.
	 */
	private final class OverflowReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			}
		}
	}

}
