/*
 * Lets a user join a family through an invite code that arrives in the launching intent. On
 * creation, the code is sent to family/joinFamilyUrl.do, and the reply fills in the avatar, family
 * name and baby name and sets familyId. The save button then calls family/joinFamily.do with the
 * chosen role. On success, family/getFamilyList.do reloads the user's families so the joined one
 * can become current before HomeActivity opens. A role comes either from a lazily inflated list of
 * fixed names or, for the last entry, from EditRoleNameActivity's result. Each request shows the
 * shared loading dialog, and each handler dismisses it before acting on the reply.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.family.model.JoinFamily;
import com.mivaro.babeshow.core.family.model.JoinFamilyUrl;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class AssociateFamilyActivity extends
		BeforeHomeActivity implements View.OnClickListener {
	
	private ImageView imgBack;
	private RoundImageView imgHeadPortrait;
	private TextView tvBabyName;
	private TextView tvRoleName;
	private Button btnSave;
	private TextView tvHead;
	/**
	 * Fixed role choices; the last entry must stay the free-text one, because the item listener
	 * treats the final position as "open the role editor" rather than as a label.
	 */
	String[] roles = new String[] { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他" };
	private ArrayList<String> roleList = new ArrayList<String>();

	private List<FamilylistBean> familyList = new ArrayList<FamilylistBean>();
	private Dialog loadingDialog;

	/**
	 * These stay empty until the invite lookup succeeds; familyId and babyName are then copied
	 * from its reply, and babyName may become null, which TextUtils.isEmpty treats as empty.
	 */
	private String familyId = "";
	private String babyName = "";
	private String roleName = "";
	private String inviteCode = "";
	private ViewStub viewStubRoleList;
	private View roleListView;
	private ListView lvRole;
	/**
	 * Request code for EditRoleNameActivity; onActivityResult matches on it to read back the typed
	 * role.
	 */
	public final static int EDIT_ROLE_NAME = 0x09;
	private RelativeLayout mRlRole;
	private View view_line2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_associate_family);
		initView();// 初始化控件
		initData();
	}

	private void initData() {
		// Without an inviteCode extra no lookup is made, so familyId stays empty and a later join
		// sends an empty familyId.
		inviteCode = getIntent().getStringExtra("inviteCode");
		loadingDialog = getLoadingDialog(this);
		if(inviteCode != null){
			getJoinFamilyUrl();
		}
	}
	
	/**
	 * Page start and page end use the same label, so the statistics service can pair them to time
	 * this page.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "关联家庭页");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "关联家庭页");
	}

	/**
	 * Looks up the family tied to inviteCode; JoinFamilyUrlHandler then fills the screen and sets
	 * familyId and babyName, which the save button depends on.
	 */
	private void getJoinFamilyUrl(){
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.add("inviteCode", inviteCode);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/joinFamilyUrl.do", params, new JoinFamilyUrlHandler());
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		
		loadingDialog = getLoadingDialog(this);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgHeadPortrait = (RoundImageView) findViewById(R.id.rimg_head);
		tvHead = (TextView) findViewById(R.id.tv_head);
		tvBabyName = (TextView) findViewById(R.id.tv_babyname_tip);
		tvRoleName = (TextView) findViewById(R.id.tv_babys_relation);
		btnSave = (Button) findViewById(R.id.btn_save);
		viewStubRoleList = (ViewStub) findViewById(R.id.viewstub_rolelist);
		mRlRole = (RelativeLayout) findViewById(R.id.rl_role);
		view_line2 = findViewById(R.id.view_line2);
		imgBack.setOnClickListener(this);
		imgHeadPortrait.setOnClickListener(this);
		tvRoleName.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * Appends the roles to roleList on each call rather than resetting it; onClick reaches it only
	 * once, when roleListView is first inflated, so the list holds seven entries.
	 */
	public List<String> getListData() {
		for (String role : roles) {
			roleList.add(role);
		}
		return roleList;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.btn_save:// 保存

			// A role is required only when the lookup returned a baby name. For example, with
			// babyName empty and no role picked, the join goes ahead without a role; with a baby
			// name shown and no role picked, the user is asked to choose one.
			if (TextUtils.isEmpty(roleName)) { // 如果选择的角色为空
				if (familyId!=null&&TextUtils.isEmpty(babyName)) { // 如果宝宝姓名为空
					if(loadingDialog != null){
						loadingDialog.show();
					}
					joinFamily(); // 加入家庭
				} else {
					displayToast("请选择角色名称");
				}
			} else { // 角色不为空
				if(loadingDialog != null){
					loadingDialog.show();
				}
				joinFamily(); // 加入家庭
			}
			break;
		case R.id.tv_babys_relation:// 选择角色

			// The stub is inflated on the first tap and hidden at once, so the toggle below then
			// shows it; later taps reuse the same view.
			if (roleListView == null) {
				roleListView = viewStubRoleList.inflate();
				roleListView.setVisibility(View.GONE);

				lvRole = (ListView) roleListView.findViewById(R.id.lv_role);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_expandable_list_item_1,
						getListData());
				lvRole.setAdapter(adapter);
				lvRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						roleListView.setVisibility(View.GONE);
						// Position roleList.size() - 1 is the seventh entry, 其他, which opens
						// EditRoleNameActivity for a custom name instead of taking the label; the
						// typed name arrives later in onActivityResult.
						if (position == roleList.size() - 1) {
							Intent roleIntent = new Intent(
									AssociateFamilyActivity.this,
									EditRoleNameActivity.class);
							UITool.openWindowForResult(
									AssociateFamilyActivity.this, roleIntent,
									EDIT_ROLE_NAME);
							roleListView.setVisibility(View.GONE);
						} else {
							roleListView.setVisibility(View.GONE);
							roleName = roleList.get(position);
							tvRoleName.setText(roleName);
						}

					}
				});
			}

			// Each tap on the relation label flips the list between shown and hidden.
			int visibility = roleListView.getVisibility();
			if (visibility == View.VISIBLE) {
				roleListView.setVisibility(View.GONE);
			} else {
				roleListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加入家庭接口
	 */
	private void joinFamily() {
		RequestParams params = new RequestParams();
		// joinType is always sent as 0; roleName may be empty when the lookup returned no baby
		// name.
		params.add("familyId", familyId);
		params.add("roleName", roleName);
		params.add("joinType", "0");
		params.add("inviteCode", inviteCode);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/joinFamily.do", params, new JoinFamilyHandler());
	}

	/**
	 * Handles the invite lookup reply; it acts only on HTTP 200 with a non-null parsed body.
	 */
	class JoinFamilyUrlHandler extends CustomHttpResponseHandler<JoinFamilyUrl>{

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JoinFamilyUrl response) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(statusCode == HttpStatus.SC_OK){
				if(response != null){
					 // ret "0" means success. The avatar loads only for a non-empty URL, and the
					 // role row appears only when a baby name exists, which is what makes a role
					 // required on save.
					 if("0".equals(response.getRet())){
						 JoinFamilyUrl.JoinFamilyBean joinFamily = response.getData();
						 if(!TextUtils.isEmpty(joinFamily.getFamilyUrl())){
							
							 ImageLoader.getInstance().displayImage(joinFamily.getFamilyUrl(), 
									 imgHeadPortrait);
						 }
						 if(joinFamily.getBabyName() != null && !joinFamily.getBabyName().isEmpty()){
							 view_line2.setVisibility(View.VISIBLE);
							 mRlRole.setVisibility(View.VISIBLE);
							 tvBabyName.setText("我是" + joinFamily.getBabyName() + "的");
						 }
						 babyName = joinFamily.getBabyName();
						 tvHead.setText(joinFamily.getFamilyName());
						 familyId = joinFamily.getFamilyId();
					 }else if ("没有登录".equals(response.getMsg()) ) {
							Intent in = new Intent(AssociateFamilyActivity.this, LoginActivity.class);
							in.putExtra("wx_to_login_invite_code", inviteCode);
							in.putExtra("wx_to_login_type", "0");
							AssociateFamilyActivity.this.startActivity(in);
							finish();
					}else{
						// ret 200035 opens HomeActivity over a cleared stack; every other non-zero
						// reply that is not a login prompt also shows the server message as a
						// toast.
						if("200035".equals(response.getRet())){
							Intent intent = new Intent();
							intent.setClass(AssociateFamilyActivity.this, HomeActivity.class);
							intent.putExtra("activitytype", 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
                         displayToast(response.getMsg());
					 }
				}
			}
		}
		/**
		 * The dialog is dismissed before the network-error toast, so it does not stay on screen
		 * after a failed request.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
		
		}
		/**
		 * Returns null when Gson rejects the JSON, and onSuccess skips a null response through its
		 * null check.
		 */
		@Override
		public JoinFamilyUrl parseJson(String src) {
			JoinFamilyUrl joinfamilyurl = null;
			try {
				Gson g = new Gson();
				joinfamilyurl = g.fromJson(src, JoinFamilyUrl.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return joinfamilyurl;
		}
		
	}
	class JoinFamilyHandler extends CustomHttpResponseHandler<JoinFamily> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JoinFamily response) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(statusCode == HttpStatus.SC_OK){
				if (response != null) {
					// On success the family list is fetched, so the joined family can be found by
					// familyId and made current.
					if ("0".equals(response.getRet())) {
						 getFamilyList();
					} else {
						displayToast(response.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public JoinFamily parseJson(String src) {

			JoinFamily joinfamily = null;
			try {
				Gson g = new Gson();
				joinfamily = g.fromJson(src, JoinFamily.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return joinfamily;
		}
	}

	/**
	 * 拉取家庭
	 */
	public void getFamilyList(){

		// Shows the loading dialog again, which JoinFamilyHandler has just dismissed, to cover
		// this second request.
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getFamilyList.do", null,
				new GetFamilyListHandler());
		
	}
	
	private final class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				Familylist response) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if(statusCode == HttpStatus.SC_OK){
				if(response != null){
					String ret = response.getRet();
					if ("0".equals(ret)) {
						familyList = response.getData();
						if(familyList !=null && familyList.size()>0){
							// The whole returned list replaces the user's stored families before
							// any matching is done.
							MainApplication.getInstance().getUser_2().setFamilyList(familyList);
							for(FamilylistBean family:familyList){
								// Only the entry whose id equals the joined familyId becomes
								// current. It triggers the change_family broadcast and a refresh
								// broadcast of broadcast_update_image, then HomeActivity opens
								// over a cleared stack and the loop stops. If no id matches, the
								// user stays on this screen with the dialog already dismissed.
								if(family.getFamilyId().equals(familyId)){
									// 切换当前家庭
									MainApplication.getInstance().getUser_2().setCurrentFamily(family);
									// 发家庭切换广播
		        					Intent intent03 = new Intent();
		        				    intent03.setAction("change_family");
		        				    sendBroadcast(intent03);
		        				    Intent intent04 = new Intent();
		        				    intent04.setAction("broadcast_update_image");
		        				    intent04.putExtra("type","refresh");
		        				    sendBroadcast(intent04);
		        				    
		        				    
		        				    Intent intent = new Intent(AssociateFamilyActivity.this, HomeActivity.class);
			        				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
									break;
								}
							}
						}
						
					}
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
		
		}
		@Override
		public Familylist parseJson(String src) {
			Familylist familyList = null;
			try {
				Gson g = new Gson();
				familyList = g.fromJson(src, Familylist.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return familyList;
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; the role typed in EditRoleNameActivity comes back under the
		// babyname extra and is shown as the chosen role.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case EDIT_ROLE_NAME:
				roleName = data.getStringExtra("babyname");
				tvRoleName.setText(roleName);
				break;
			}
	}
}
