/*
 * Lets the user enter a baby nickname and hands it back to the caller. The save button trims the
 * input. Non-empty text is returned with RESULT_OK under the "babyname" extra, which
 * EditBabyActivity reads for its EDIT_NAME request. The back button closes the screen without
 * setting a result.
 */
package com.mivaro.babeshow.core.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;

public class EditNameActivity extends BaseActivity{
	
	private ImageView backBtn;
	
	EditText etName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_edit_name);
		
	    initView();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(EditNameActivity.this, "编辑宝宝昵称页");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(EditNameActivity.this, "编辑宝宝昵称页");
	}

	private void initView() 
	{
		backBtn = (ImageView)findViewById(R.id.back_btn);
		etName = (EditText) findViewById(R.id.et_name);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String babyname = etName.getText().toString().trim();
				// Empty or blank input does nothing, so the screen stays open.
				if (!TextUtils.isEmpty(babyname))
				{
					Intent intent = new Intent();
					intent.putExtra("babyname", babyname);
					setResult(RESULT_OK, intent);
				
					finish();
				}
				
			}
		});
		
	}
}
