/*
 * Shows a QR code that lets others join the user's current family. onCreate builds the views and
 * the loading dialog first, then asks the server for an invite URL for the current family id. The
 * DataHandler callback hides the dialog and parses the JSON into an Invite. When ret is "0", it
 * turns the returned URL into a bitmap with createQrCode and shows it; otherwise it shows the
 * server message or a network error toast.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.family.model.Invite;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class QrcodeActivity extends BaseActivity {
	
	private ImageView imgBack, imgQrcode;
	private Dialog loadingDialog;
	private Bitmap qrBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initView();
		// Must run after initView, because initView creates loadingDialog; called earlier, the
		// null check would skip showing the dialog.
		getInviteReq();
	}
	
	private void getInviteReq() {
		// 动态加入家庭
		if(null!=loadingDialog){
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getInviteUrl.do", params, new DataHandler());	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts Baidu page tracking; onPause ends it with the same page label so the two calls
		// pair up.
		StatService.onPageStart(this, "二维码名片页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "二维码名片页");
	}
	
	private Bitmap createQrCode(String joinUrl) throws WriterException {
		 DisplayMetrics dm = new DisplayMetrics();
         dm = getResources().getDisplayMetrics();
         int qeWidth = dm.widthPixels;
         // The code is two thirds of the screen width and square; for example, a 1080 px wide
         // screen gives 720 x 720.
         qeWidth = (int) ((float)qeWidth*2/3);
		 MultiFormatWriter writer = new MultiFormatWriter();
		 BitMatrix matrix = writer.encode(joinUrl, BarcodeFormat.QR_CODE, qeWidth, qeWidth);
		 int width = matrix.getWidth();
		 int height = matrix.getHeight();
		 // A new int array is all zeros, which is fully transparent in ARGB, so only the set
		 // modules need writing.
		 int[] pixels = new int[width * height];
		 for( int y = 0; y < height; y++) {
			 for(int x = 0; x < width; x++) {
				 if(matrix.get(x, y)) {
					 // Set modules become opaque black at index y * width + x, the row-major
					 // layout that setPixels expects with stride width.
					 pixels[y * width + x] = 0xff000000;
				 }
			 }
		 }
		 
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	
	 private void initView() {
		 loadingDialog = getLoadingDialog(this);
		 imgBack = (ImageView)findViewById(R.id.img_back);
		 imgQrcode = (ImageView)findViewById(R.id.img_qrcode);
		 imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
	 }
	 
	 public class DataHandler extends CustomHttpResponseHandler<Invite> {

			@Override
			public void onSuccess(int statusCode, Header[] headers, Invite response) {
				// The dialog is dismissed first so it closes whatever the response holds.
				if( null!=loadingDialog && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// A non-200 status or a null Invite (from a parse failure) shows nothing to the
				// user.
				if(statusCode == 200){
					if(response!=null){
						if("0".equals(response.getRet())){
							String joinUrl = response.getData();
							try {
								qrBitmap = createQrCode(joinUrl);
								imgQrcode.setImageBitmap(qrBitmap);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}else{
							displayToast(response.getMsg());
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
				if( null!=loadingDialog && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				displayToast(R.string.net_error);
			}

			@Override
			public Invite parseJson(String src) {
				// Returns null when Gson throws JsonSyntaxException; onSuccess then skips the
				// response.
				Invite invite = null;
				try {
					Gson gson = new Gson();
					invite = gson.fromJson(src, Invite.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return invite;
			}
			
		}
}
