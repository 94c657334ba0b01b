/*
 * Shows the application's shared picture list in a drag-sortable list and gives each picture the
 * story text of the template entry at the same index. A text button toggles sorting. Turning it on
 * builds or reuses one drag controller and attaches drop and remove listeners. Turning it off
 * reconfigures that same controller. Drops and removals act on the adapter built over the list.
 * When the screen is destroyed, the application's list is replaced with an empty one.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyshow.adapter.EditListAdapter;
import com.mivaro.babeshow.core.babyshow.model.EditData;

import java.util.ArrayList;
import java.util.List;

import lib.dslv.DragSortController;
import lib.dslv.DragSortListView;

public class EditinModelActivity extends BaseActivity implements View.OnClickListener {
	public List<EditData> resultList;
	private Button btnPreview;
	private TextView tipsText;
	private DragSortListView lvEdit;
	private TextView tvCancle;
	private ImageView imgBack;
	private EditListAdapter editListAdapter;
	public ArrayList<ImportImageItem> picList;

	/**
	 * These are read as the "on" settings: buildController applies them, and the drag and sort
	 * flags are negated when sorting is switched off.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	/**
	 * Whether drag sorting is on; flipped on each tap of the sort button.
	 */
	private boolean isEdit = false;

	public DragSortController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editinmodel);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume("模板选择页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause("模板选择页");
	}

	private void initData() {
		// Pictures are matched to template entries by index, so the template list must be at least
		// as long as the picture list. With no list the method returns before initView, so no
		// views are looked up and no listeners are set.
		picList = MainApplication.getInstance().getResultList();
		if (picList != null) {
			for (int i = 0; i < picList.size(); i++) {
				picList.get(i).setEditStory(MainApplication.getInstance().getModel().getModelDatalist().get(i).getModelContent());
			}
		}else{
			return;
		}

		initView();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		tvCancle = (TextView) findViewById(R.id.tv_cancle);
		btnPreview = (Button)findViewById(R.id.btn_preview);
		lvEdit = (DragSortListView) findViewById(R.id.lv_photo);
		tipsText= (TextView) findViewById(R.id.tv_drag_tip);
		tipsText.setVisibility(View.INVISIBLE);
		tvCancle.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		editListAdapter = new EditListAdapter(EditinModelActivity.this, picList);
		lvEdit.setAdapter(editListAdapter);
	}

	/**
	 * Creates the controller on the first call only and reapplies its settings on every call.
	 * Drags start from the view with id item_img_babyshow.
	 */
	private DragSortController buildController(DragSortListView dslv) {
		if (controller == null) {
			controller = new DragSortController(dslv);
		}
		controller.setDragHandleId(R.id.item_img_babyshow);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		return controller;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.tv_cancle:// 切换拖动排序
			// The first tap always turns sorting on, so the controller already exists when the off
			// branch uses it.
			isEdit = !isEdit;
			if(isEdit){
				tvCancle.setText(getResources().getString(R.string.finish));
				controller = buildController(lvEdit);
				tipsText.setVisibility(View.VISIBLE);
				lvEdit.setFloatViewManager(controller);
				lvEdit.setOnTouchListener(controller); 
				lvEdit.setDragEnabled(dragEnabled);
				lvEdit.setDropListener(onDrop);
				lvEdit.setRemoveListener(onRemove);
				// The back image is hidden while sorting and shown again when sorting ends.
				imgBack.setVisibility(View.INVISIBLE);
				
			}else{
				tvCancle.setText(getResources().getString(R.string.sort));
				controller.setRemoveEnabled(removeEnabled);
				// Passing the negated defaults turns both sorting and dragging off on the same
				// controller.
				controller.setSortEnabled(!sortEnabled);
				lvEdit.setFloatViewManager(controller);
				lvEdit.setOnTouchListener(controller);
				lvEdit.setDragEnabled(!dragEnabled);
				tipsText.setVisibility(View.INVISIBLE);
				imgBack.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.btn_preview:// 预览
			Intent intent = new Intent(EditinModelActivity.this, PreviewModelActivity.class);
			Bundle data = new Bundle();
			data.putBoolean("isPreviewModel", false);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves a row by removing its item and reinserting it at the target. Example: dragging
			// from 0 to 2 in [A, B, C] removes A to give [B, C], then inserts it to give [B, C,
			// A].
			if (from != to) {
				ImportImageItem item = editListAdapter.getItem(from);
				editListAdapter.remove(item);
				editListAdapter.insert(item, to);
			}
		}
	};
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Reached only if the controller allows removal, which removeEnabled keeps off by
			// default.
			editListAdapter.remove(editListAdapter.getItem(which));
		}
	};

	@Override
	protected void onDestroy() {
		//清空结果列表
		MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
		super.onDestroy();
	}
}
