/*
 * Lets the user type a role name and hands it back to the screen that opened this one. The save
 * handler checks the text in this order: it must not be empty, StringUtil.isNickName must accept
 * it, and it must be 2 to 10 characters long. Only when all three checks pass does it put the name
 * under "babyname" in a RESULT_OK intent and finish. Any failed check shows a toast and leaves the
 * screen open. Page start and end are reported to the analytics service from onResume and onPause.
 */
package com.mivaro.babeshow.core.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改角色名称
 * 
 */
public class EditRoleNameActivity extends BaseActivity{
	
	//返回
	private ImageView backBtn;
	//角色名称
	private EditText etRoleName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_rolename);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "编辑角色名称页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "编辑角色名称页");
	}

	/** 
	 * 实例化View
	 */
	private void initView() {
		
		//返回
		backBtn = (ImageView) findViewById(R.id.back_btn);
		
		//角色名称
		etRoleName = (EditText) findViewById(R.id.et_rolename);
		
		//返回Listning
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//保存
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed here, so leading or trailing spaces count toward the
				// length and are returned with the name.
				String babyname=etRoleName.getText().toString();
				if(TextUtils.isEmpty(babyname)){
					displayToast("请输入角色名称");
				}else{
					boolean isNick=StringUtil.isNickName(babyname);
					if(!isNick){
						displayToast(R.string.rolename_wrong);
					}else{
						// Length is counted in Java chars: "A" (1) is rejected, a 10-char name is
						// accepted and an 11-char name is rejected.
						if(babyname.length()<2 || babyname.length()>10){
							displayToast(R.string.rolename_wrong);
						}else{
							Intent intent=new Intent();
							intent.putExtra("babyname", babyname);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		});
		
		//监听输入框
		etRoleName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This only warns and does not cut the input. The toast fires again on every edit
				// while the trimmed text is over 10 chars, and the save handler still applies its
				// own limit.
				if(s.toString().trim().length()>10){
					displayToast("请输入2~10位的角色名称");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Focus is taken and the keyboard is requested at once, then requested again 500 ms later.
		// The delayed request runs on the Timer's own thread, not the UI thread.
		etRoleName.setFocusable(true);
		etRoleName.setFocusableInTouchMode(true);
		etRoleName.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) etRoleName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(etRoleName, 0);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etRoleName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etRoleName, 0);
			}
		}, 500);
	}
}
