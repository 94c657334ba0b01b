/*
 * Shows the user's families in a grid, with the current family checked, and lets the user switch
 * families. initData wraps each family in a selectable bean, marked when its id matches the
 * current family. Tapping a row's icon or checkbox clears every selection and checks the tapped
 * row. It then broadcasts "change_family" and sets that family as current on the shared user. The
 * maps field links each on-screen checkbox to the bean it last showed, so the click handler can
 * find the checkbox for a bean.
 */
package com.mivaro.babeshow.core.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.family.activity.NewFamilyActivity;
import com.mivaro.babeshow.core.mine.model.FamilySelectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyFamilyActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGvFamilyList;
	private ImageView mIvBack;
	private TextView mTvTitle;
	private ImageView mIvCreatfamily;
	private List<FamilySelectBean> familylist;
	/**
	 * Filled by getView and never pruned. A recycled checkbox's entry is overwritten on rebind, so
	 * each key maps to the row it currently shows.
	 */
	private HashMap<CheckBox, FamilySelectBean> maps = new HashMap<CheckBox, FamilySelectBean>();
	private GridAdapter adapter;

	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.image_touxiang_default)
			.showImageOnFail(R.drawable.image_touxiang_default).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfamilys);
		mGvFamilyList = (GridView) findViewById(R.id.familys_grid);
		mIvBack = (ImageView) findViewById(R.id.back_btn);
		mTvTitle = (TextView) findViewById(R.id.myfamily_title);
		mIvCreatfamily = (ImageView) findViewById(R.id.im_creatnewfamily);
		mIvBack.setOnClickListener(this);
		mIvCreatfamily.setOnClickListener(this);
		initData();
		adapter = new GridAdapter();
		mGvFamilyList.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的家庭列表页面");
	}

	/**
	 * Runs before the adapter is created because getCount reads familylist. Assumes the user's
	 * family list and current family are non-null. For example, current id "7" with families "3"
	 * and "7" marks only the second.
	 */
	private void initData() {
		familylist = new ArrayList<FamilySelectBean>();
		List<FamilylistBean> list = MainApplication.getInstance().getUser_2()
				.getFamilyList();
		String currentid = MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			FamilylistBean item = (FamilylistBean) iterator.next();
			FamilySelectBean familySelectBean = new FamilySelectBean();
			familySelectBean.setFamilybean(item);
			if (currentid.equals(item.getFamilyId())) {
				familySelectBean.setSelected(true);
			}
			familylist.add(familySelectBean);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "我的家庭列表页面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();

			break;
		case R.id.im_creatnewfamily:
			Intent newFamilyIntent = new Intent(MyFamilyActivity.this,
					NewFamilyActivity.class);
			// commit() writes synchronously, so actionType is saved before NewFamilyActivity
			// starts.
			MainApplication
					.getInstance()
					.getPrefs()
					.edit()
					.putString("actionType", "addFamily")
					.commit();
			startActivity(newFamilyIntent);
			break;
		default:
			break;
		}
	}

	private final class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public GridAdapter() {
			mInflater = LayoutInflater.from(MyFamilyActivity.this);
		}

		@Override
		public int getCount() {
			return familylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; code here reads familylist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.familyheads_image_item, null);
				holder = new ViewHolder();
				holder.img = ((RoundImageView) convertView.findViewById(R.id.family_icon));
				holder.cb = ((CheckBox) convertView.findViewById(R.id.cb_familyicon));
				holder.mName = ((TextView) convertView.findViewById(R.id.tv_familyname));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FamilySelectBean itemData = familylist.get(position);
			// Rebinding a recycled view replaces its checkbox's mapping, so maps always reflects
			// what is on screen.
			maps.put(holder.cb, itemData);
			String iconurl = itemData.getFamilybean().getFamilyIconUrl();
			// An empty or null URL shows the default image directly instead of going through the
			// loader.
			if (TextUtils.isEmpty(iconurl)) {
				holder.img.setImageResource(R.drawable.image_touxiang_default);
			} else {
				ImageLoader.getInstance().displayImage(itemData.getFamilybean()
						.getFamilyIconUrl(), holder.img, imageOptionsFade);
			}

			holder.mName.setText(itemData.getFamilybean().getFamilyName());
			holder.cb.setChecked(itemData.isSelected());
			// A new listener is built on each bind so it captures this row's position; the icon
			// and the checkbox both select the row.
			holder.cb.setOnClickListener(new GridItemClick(position));
			holder.img.setOnClickListener(new GridItemClick(position));
			return convertView;
		}

		public class ViewHolder {
			RoundImageView img;
			CheckBox cb;
			TextView mName;
		}
	}

	/**
	 * Holds the list index that was bound when the listener was created.
	 */
	private final class GridItemClick implements View.OnClickListener {

		private int index;

		public GridItemClick(int pos) {
			index = pos;
		}

		@Override
		public void onClick(View v) {
			// Clears every model flag and visible checkbox first, so at most one family ends up
			// selected.
			cleancheckbox();
			FamilySelectBean bean = familylist.get(index);
			bean.selected = true;
			for (Iterator iterator = maps.keySet().iterator(); iterator
					.hasNext();) {
				CheckBox checkBox = (CheckBox) iterator.next();
				FamilySelectBean familyBean = maps.get(checkBox);
				// Compares by identity. The broadcast and the current-family update run only when
				// a checkbox is currently mapped to the tapped bean. sendBroadcast is delivered
				// asynchronously, so receivers run after setCurrentFamily.
				if (familyBean == bean) {
					checkBox.setChecked(true);
					sendFamilyChaneg();
					MainApplication.getInstance().getUser_2()
							.setCurrentFamily(bean.getFamilybean());
				}
			}
		}

	}

	private void sendFamilyChaneg() {
		Intent it = new Intent();
		it.setAction("change_family");
		sendBroadcast(it);
	}

	/**
	 * Resets the selected flag on every bean as well as the checked state of every checkbox in
	 * maps, keeping the model and the grid in step.
	 */
	private void cleancheckbox() {
		for (Iterator iterator = familylist.iterator(); iterator.hasNext();) {
			FamilySelectBean bean = (FamilySelectBean) iterator.next();
			bean.selected = false;
		}
		for (Iterator iterator = maps.keySet().iterator(); iterator.hasNext();) {
			CheckBox checkBox = (CheckBox) iterator.next();
			checkBox.setChecked(false);
		}
	}

}
