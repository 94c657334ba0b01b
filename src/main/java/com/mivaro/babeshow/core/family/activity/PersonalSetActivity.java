/*
 * Edits one family member's role name and upload permission, or removes the member from the
 * family. Views are filled from the "member" extra. The roleChange and uploadAuthChange flags
 * track edits against that original object. Saving sends up to two GET requests to
 * setMemberRole.do, role first and then permission, chained through SetMemberHandler, and finishes
 * by returning "set_member_role_success". Removal asks for confirmation, calls delMember.do and
 * returns "del_member_success". Both successes also set the "updateMember" preference flag.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.family.model.MemberRole;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * 个人主页的设置页面
 * 
 */
public class PersonalSetActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imgBack;
	private TextView tvRole,tvSave;
	private CheckBox cbPermission;
	private Button btnRemove;
	private Dialog dialog;
	/**
	 * The values as received; never modified here, so every change check compares against it.
	 */
	private Member member;
	/**
	 * Current permission shown by the checkbox: "0" means ticked and is sent as isUpload=true, and
	 * any other value is sent as false.
	 */
	private String uploadAuth;
	private RelativeLayout roleChangeView;
	/**
	 * Pending-edit flags. Each is cleared just before its request is built, which is how
	 * SetMemberHandler tells whether a second request is still due.
	 */
	boolean roleChange,uploadAuthChange;
	/**
	 * Request code for EditRoleNameActivity, matched in onActivityResult.
	 */
	public static final int EDIT_ROLE_NAME = 9;
	private ListView lvRole;
	private ViewStub viewStubRoleList;
	private View roleListView;
	/**
	 * The last entry is not applied directly; picking it opens EditRoleNameActivity for a
	 * free-text role.
	 */
	public static final String[] roles = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆",
											"其他" };
	/**
	 * Filled by getListData when the list is first inflated; the item listener relies on its last
	 * index being the free-text entry.
	 */
	private ArrayList<String> roleList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_personal_set);
		// getData must run before initView, which already reads member to decide the permission
		// row's visibility; setData2View comes last because it writes into the views.
		getData();
		initView();
		setData2View();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "个人主页设置页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "个人主页设置页");
	}
	private void setData2View() {
		tvRole.setText(member.getRoleName());
		uploadAuth = member.getUploadAuth();
		// The checkbox listener is already attached in initView, so setChecked here may fire it;
		// when the stored value is exactly "0" it maps back to "0" and uploadAuthChange stays
		// false.
		if ("0".equals(uploadAuth)) {
			cbPermission.setChecked(true);
		} else {
			cbPermission.setChecked(false);
		}
		String creatorId = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();
		if(creatorId.equals(member.getMemberId())){
			btnRemove.setVisibility(View.GONE);
		}else{
			btnRemove.setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		member = (Member) getIntent().getExtras().getSerializable("member");
	}
	private void initView() {
		dialog = getLoadingDialog(this);
		imgBack = (ImageView) findViewById(R.id.img_back);
		tvRole = (TextView) findViewById(R.id.tv_role_name);
		cbPermission = (CheckBox) findViewById(R.id.cb_permission);
		btnRemove = (Button) findViewById(R.id.btn_remove_family);
		tvSave = (TextView) findViewById(R.id.tv_save);
		roleChangeView = (RelativeLayout) findViewById(R.id.rl_upload_permison);
		// The permission row is hidden when the edited member is the logged-in account, so users
		// cannot change their own upload permission from this screen.
		if(member.getMemberId().equals(MainApplication.getInstance().getUser_2().getId())){
			roleChangeView.setVisibility(View.GONE);
		}else{
			roleChangeView.setVisibility(View.VISIBLE);
		}
		viewStubRoleList = (ViewStub) findViewById(R.id.viewstub_rolelist);
		tvSave.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		tvRole.setOnClickListener(this);
		btnRemove.setOnClickListener(this);
		// Recomputes the flag on every toggle against the trimmed stored value. For example, with
		// stored "1", ticking gives "0" and true, and unticking again gives "1" and false.
		cbPermission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					uploadAuth = "0";
				} else {
					uploadAuth = "1";
				}
				if(uploadAuth.equals(member.getUploadAuth().trim())){
					uploadAuthChange = false;
				}else{
					uploadAuthChange = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		// isChange compares untrimmed values while the flags use trimmed ones. A role edit goes
		// first, and SetMemberHandler sends the permission request afterwards if uploadAuthChange
		// is still set. If isChange is true but neither flag is set, nothing is sent and no
		// message shows.
		case R.id.tv_save:
			if(isChange()){
			if(roleChange){
				setMemberRoleReq();
			}else if(uploadAuthChange){
					setMemberRoleReq2();
				}
			}else{
				displayToast("您未修改个人信息");
			}
			break;
		case R.id.tv_role_name:
			// The stub is inflated only on the first tap, so the adapter and roleList are built
			// once and later taps only toggle visibility. The list is set GONE and then flipped to
			// VISIBLE just below, so the first tap opens it.
			if(roleListView==null){
				roleListView = viewStubRoleList.inflate();
				roleListView.setVisibility(View.GONE);
				lvRole = (ListView) roleListView.findViewById(R.id.lv_role);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						PersonalSetActivity.this,
						android.R.layout.simple_expandable_list_item_1,
						getListData());
				lvRole.setAdapter(adapter);
				lvRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						roleListView.setVisibility(View.GONE);
						// With seven roles, position 6 opens the free-text editor, and the list
						// closes in every case. For other picks, roleChange becomes true only if
						// the choice differs from the trimmed stored role.
						if (position == roleList.size() - 1) {

							Intent roleIntent = new Intent(PersonalSetActivity.this,EditRoleNameActivity.class);
							UITool.openWindowForResult(PersonalSetActivity.this, roleIntent, EDIT_ROLE_NAME);
						} else {
							tvRole.setText(roleList.get(position));
							if(roleList.get(position).equals(member.getRoleName().trim())){
								roleChange = false;
						}else{
							roleChange = true;
						}
					}
				}
			});
		}
			int visibility = roleListView.getVisibility();
			if (visibility == View.VISIBLE) {
				roleListView.setVisibility(View.GONE);
			} else {
				roleListView.setVisibility(View.VISIBLE);
			}
		break;
		case R.id.btn_remove_family:
			// Only the first button proceeds, showing the loading dialog and calling delMember;
			// the second button just closes the prompt.
			final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(PersonalSetActivity.this);
			dialogBuilder.withButton1Text("确定")
		                  .withButton2Text("取消")
		                  .withMessage("确定要把TA移出家庭么?")
		                  .withEffect(Effectstype.RotateBottom )
		                  .withDuration(200)
		                  .setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								if (dialog != null) {
									dialog.show();
								}
								delMember();
							}
						})
		                  .setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								
							}
						})
		                  .show();
			
			break;
		}

	}

	/**
	 * Appends every role to roleList and returns that same list; it is called once, from the lazy
	 * inflation, so the list holds seven items.
	 */
	public List<String> getListData() {
		for (String s : roles) {
			roleList.add(s);
		}
		return roleList;
	}
	private boolean isChange() {
		// uploadAuth must be non-null here, which holds only if the member's stored upload value
		// was non-null.
		if (!member.getRoleName().equals(tvRole.getText().toString())||!uploadAuth.equals(member.getUploadAuth())) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == android.app.Activity.RESULT_OK) {
			String babyname;
			switch (requestCode) {
			case EDIT_ROLE_NAME:
				// The editor returns the new role under "babyname". It replaces the shown text,
				// and roleChange is set by the same trimmed comparison the list uses.
				babyname = data.getStringExtra("babyname");
				tvRole.setText(babyname);
				if(babyname.equals(member.getRoleName().trim())){
					roleChange = false;
				}else{
					roleChange = true;
				}
				break;
			}
		}
	}
	// 修改家庭成员关系
		protected void setMemberRoleReq() {
			// Sends roleName only while roleChange is set, clearing the flag at once.
			// otherAccountId is "0" when editing oneself and the member id otherwise. Permission
			// is left to setMemberRoleReq2, which SetMemberHandler chains afterwards.
			if (dialog != null)
				dialog.show();
			RequestParams params = new RequestParams();
			params.add("familyId", member.getFamilyId());
			if (roleChange) {
				params.add("roleName", tvRole.getText().toString().trim());
				roleChange = false;
			}
			if (member.getMemberId().equals(
					MainApplication.getInstance().getUser_2().getId())) {
				params.add("otherAccountId", "0");
			} else {
				params.add("otherAccountId", member.getMemberId());
			}
			NetClient.get(MainApplication.getInstance().getConfig().host
					+ "family/setMemberRole.do", params,
					new SetMemberHandler());
		}
		// 修改家庭成员上传权限
				protected void setMemberRoleReq2() {
					// Same endpoint and ids as setMemberRoleReq, but carries isUpload instead of
					// roleName. Clearing uploadAuthChange before sending makes SetMemberHandler
					// finish after this reply instead of calling here again.
					if (dialog != null)
						dialog.show();
					RequestParams params = new RequestParams();
					params.add("familyId", member.getFamilyId());
					if (member.getMemberId().equals(
							MainApplication.getInstance().getUser_2().getId())) {
						params.add("otherAccountId", "0");
					} else {
						params.add("otherAccountId", member.getMemberId());
					}
					if (uploadAuthChange) {
						uploadAuthChange = false;
						if (uploadAuth.equals("0")) {
							params.add("isUpload", "true");
						} else {
							params.add("isUpload", "false");
						}
					}
					NetClient.get(MainApplication.getInstance().getConfig().host
							+ "family/setMemberRole.do", params,
							new SetMemberHandler());
				}
	/**
	 * 删除成员
	 */
	private void delMember() {
		if (dialog != null) {
			dialog.show();
		}
		// Records the removal event with Baidu statistics before the request with familyId and
		// memberId is sent to delMember.do.
		StatService.onEvent(PersonalSetActivity.this,
				BaiduEventConfig.getIdByLabel("家人管理-移出家庭"), "家人管理-移出家庭");
		RequestParams params = new RequestParams();
		params.add("familyId", member.getFamilyId());
		params.add("memberId", member.getMemberId());
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/delMember.do", params, new DelMemberHandler());
	}
	// 设置成员身份信息的处理者
		public class SetMemberHandler extends CustomHttpResponseHandler<MemberRole> {

			/**
			 * On ret "0", a still-set uploadAuthChange means only the role request has been
			 * answered, so the permission request goes next. Otherwise saving is done, and the
			 * result carries the new uploadAuth and role text, which makes MemberDetailActivity
			 * fetch the member again. Trace: changing the role and unticking the box gives role
			 * reply, then permission request, then reply, then finish.
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					MemberRole response) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (statusCode == 200 && response != null) {
					if ("0".equals(response.getRet())) {
						if(uploadAuthChange){
							setMemberRoleReq2();
						}else{
						// commit() writes the flag synchronously, before the screen closes.
						MainApplication.getInstance().getPrefs().edit()
								.putBoolean("updateMember", true).commit();
						Intent intent = new Intent();
						intent.putExtra("set_member", "set_member_role_success");
						intent.putExtra("uploadAuth", uploadAuth);
						intent.putExtra("role", tvRole.getText());
						PersonalSetActivity.this.setResult(android.app.Activity.RESULT_OK,
								intent);
						finish();
						}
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
				displayToast(R.string.net_error);
			}

			@Override
			public MemberRole parseJson(String src) {
				// Malformed JSON yields null instead of an exception, and onSuccess then skips all
				// handling, leaving the screen open.
				try {
					final Gson gson = new Gson();
					return gson.fromJson(src, MemberRole.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		//删除成员处理器
		public class DelMemberHandler extends CustomHttpResponseHandler<MemberRole> {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					MemberRole response) {
				// On ret "0", sets updateMember and returns "del_member_success", on which
				// MemberDetailActivity closes as well.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (statusCode == 200 && response != null) {
					if ("0".equals(response.getRet())) {
						MainApplication.getInstance().getPrefs().edit()
								.putBoolean("updateMember", true).commit();
						Intent intent = new Intent();
						intent.putExtra("set_member", "del_member_success");
						PersonalSetActivity.this.setResult(android.app.Activity.RESULT_OK, intent);
						finish();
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
				displayToast(R.string.net_error);
			}

			@Override
			public MemberRole parseJson(String src) {
				try {
					final Gson gson = new Gson();
					return gson.fromJson(src, MemberRole.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
}
