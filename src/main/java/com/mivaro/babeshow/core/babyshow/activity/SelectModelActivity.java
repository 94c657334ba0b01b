/*
 * Hosts two tabbed fragments, a template list and a model selector, in one container. It switches
 * between them by hiding both and then adding or showing the chosen one in a single transaction.
 * Fragments are found by tag on creation, so recreated instances are reused. The first tab is
 * selected on creation and whenever the activity receives a new intent. Back navigation deletes
 * working folders before leaving, and page start and end are reported to Baidu statistics in
 * onResume and onPause.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.TreasureBox.SelectModelFragment;
import com.mivaro.babeshow.core.TreasureBox.TemplateListFragment;
import com.mivaro.babeshow.utils.FileUtils;

import java.io.File;

public class SelectModelActivity extends BaseActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private SelectModelFragment modelFragment;
	private TemplateListFragment templateFragment;
	private TextView tabModel,tabTemplate;

	boolean isChange = true;
	Dialog dialog;
	public SelectModelActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectmodel);
		dialog = getLoadingDialog(this);
		// Clears the isuploadingAlbum flag each time the screen is created, so a value left from
		// an earlier session does not carry over.
		MainApplication.getInstance().putBoolean("isuploadingAlbum", false);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the two statistics
		// calls pair up.
		StatService.onPageEnd(this, "选择影集模板页");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An existing instance that receives a new intent returns the user to the template tab
		// rather than the tab last shown.
		setTabSelection(0);
	}

	private void initView() {
		mContext = this;
		tabModel = (TextView) findViewById(R.id.model_tab);
		tabTemplate = (TextView) findViewById(R.id.templatelist_tab);

		tabModel.setOnClickListener(this);
		tabTemplate.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		fragmentManager = getSupportFragmentManager();
		// Looking fragments up by tag finds ones the fragment manager restored after recreation;
		// without this, setTabSelection would add a second copy to box_content.
		templateFragment = (TemplateListFragment) fragmentManager.findFragmentByTag("templateFragment");
		modelFragment = (SelectModelFragment) fragmentManager.findFragmentByTag("modelFragment");
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		// Index 0 is the template list and index 1 the model selector, so the template tab maps to
		// 0 and the model tab to 1.
		case R.id.templatelist_tab:
			setTabSelection(0);
			break;
		case R.id.model_tab:
			setTabSelection(1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Removes the folder whose path is stored under unzip_folder_path before the activity
		// closes.
		FileUtils.DeleteFile(new File(MainApplication.getInstance().getPrefs()
				.getString("unzip_folder_path", "")));
		// The folder from createFolders is deleted only when it is returned and exists on disk.
		File folder = FileUtils.createFolders();
		if (folder != null && folder.exists()) {
			FileUtils.DeleteFile(folder);
		}
		super.onBackPressed();
	}

	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the one chosen below visible.
		hideFragments(transaction);
		switch (index) {
		case 0:
			tabTemplate.setTextColor(Color.RED);
			tabTemplate.setBackgroundResource(R.drawable.bg_tab01);
			tabModel.setTextColor(Color.WHITE);
			tabModel.setBackgroundResource(R.drawable.bg_tab04);
			if (templateFragment == null) {
				// 如果TemplateListFragment为空，则创建一个并添加到界面上
				templateFragment = new TemplateListFragment();
				transaction.add(R.id.box_content, templateFragment, "templateFragment");
			} else {
				// 如果TemplateListFragment不为空，则直接将它显示出来
				transaction.show(templateFragment);
			}
			break;
		case 1:
			tabTemplate.setTextColor(Color.WHITE);
			tabTemplate.setBackgroundResource(R.drawable.bg_tab02);
			tabModel.setTextColor(Color.RED);
			tabModel.setBackgroundResource(R.drawable.bg_tab03);
			if (modelFragment == null) {
				// 如果SelectModelFragment为空，则创建一个并添加到界面上
				modelFragment = new SelectModelFragment();
				transaction.add(R.id.box_content, modelFragment, "modelFragment");
			} else {
				// 如果SelectModelFragment不为空，则直接将它显示出来
				transaction.show(modelFragment);
			}
			break;
		default:
			break;
		}
		// All hide, add and show steps are committed together, so the switch happens as one
		// change.
		transaction.commit();

	}

	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip fragments not created yet, such as the one for a tab never visited.
		if (templateFragment != null) {
			transaction.hide(templateFragment);
		}
		
		if (modelFragment != null) {
			transaction.hide(modelFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择影集模板页");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
