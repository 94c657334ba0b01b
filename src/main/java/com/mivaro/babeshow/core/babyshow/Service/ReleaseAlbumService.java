/*
 * Runs as a started service that uploads the images held in the application's shared result list
 * and then creates an album from them on the server. onStartCommand stores the template id,
 * template file path and title from the intent, builds one upload request per image with getData,
 * and hands them to UploadModelPicTask. That task's listener either broadcasts progress,
 * broadcasts an upload failure, or passes the uploaded URLs to addAlbum. addAlbum pairs each URL
 * with the matching template page and posts the album, and CreateAlbumHandler turns the reply into
 * a success or "creatfail" broadcast. Every final outcome uses the action
 * "broadcast_refresh_createalbum_success", is told apart by "uploadAlbumstatus", and stops the
 * service.
 */
package com.mivaro.babeshow.core.babyshow.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyshow.JsFileUtil;
import com.mivaro.babeshow.core.babyshow.UploadModelPicTask;
import com.mivaro.babeshow.core.babyshow.model.CreatAlbum;
import com.mivaro.babeshow.core.babyshow.model.TemplateBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReleaseAlbumService extends Service {

	/**
	 * Rebuilt from the shared result list on every getData call, so it always mirrors the current
	 * selection.
	 */
	private LinkedList<GetFileUrlReq> fileUrlList;
	private String templeId;// 创建图谱时的参数
	private String jsFilePath; // 创建图谱时的参数
	private String mAlbumComment;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no template, path or title, so no upload is started; 0 is the
		// value of START_STICKY_COMPATIBILITY.
		if (intent == null) {
			return 0;
		}

		// Kept in fields because the listener callbacks and addAlbum run later and read them, and
		// failure broadcasts send them back so the receiver can retry the release.
		templeId = intent.getStringExtra("templeId");
		jsFilePath = intent.getStringExtra("jsFilePath");
		mAlbumComment= intent.getStringExtra("albumComment");
		UploadModelPicTask uploadTypePic = new UploadModelPicTask(getData(), new UploadModelPicTask.UploadListenner() {
			@Override
			public void uploadSuccess(List<String> urlList) {
				// 图片上传完成后调用创建图谱的接口
				addAlbum(urlList);
			}

			@Override
			public void uploadFail(String returnMsg) {
				// 上传错误
				Intent intentfefreshCreateAlbum = new Intent();
				// Failures share the success action, so receivers must check "uploadAlbumstatus",
				// which is "fail" here for an upload error.
				intentfefreshCreateAlbum.setAction("broadcast_refresh_createalbum_success");
				intentfefreshCreateAlbum.putExtra("uploadAlbumstatus", "fail");
				intentfefreshCreateAlbum.putExtra("templeId", templeId);
				intentfefreshCreateAlbum.putExtra("jsFilePath", jsFilePath);
				intentfefreshCreateAlbum.putExtra("albumComment", mAlbumComment);
				sendBroadcast(intentfefreshCreateAlbum);

				ReleaseAlbumService.this.stopSelf();
			}

			@Override
			public void uploadProgress(int crrentsize, int totalsize) {

				// Progress uses its own action and leaves the service running; the counts are
				// passed on exactly as the task reports them.
				Intent refreshprogress = new Intent();
				refreshprogress.setAction("broadcast_refresh_createalbum_progress");
				refreshprogress.putExtra("uploadAlbumstatus", "progress");
				refreshprogress.putExtra("crrentsize", crrentsize);
				refreshprogress.putExtra("totalsize", totalsize);
				ReleaseAlbumService.this.sendBroadcast(refreshprogress);
			}

		});
		// Starts the uploads; from here on the service only reacts through the listener callbacks
		// above.
		uploadTypePic.getFileUrl();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers start the service with an intent instead.
		return null;
	}

	private LinkedList<GetFileUrlReq> getData() {
		fileUrlList = new LinkedList<GetFileUrlReq>();
		ArrayList<ImportImageItem> piclist = MainApplication.getInstance().getResultList();
		GetFileUrlReq filerult = null;
		for (int i = 0; i < piclist.size(); i++) {
			String fileName = piclist.get(i).getImage();
			if (fileName.startsWith("src")) {
				fileName = MainApplication.getInstance().getPrefs().getString("unzip_folder_path", "") + File.separator + fileName;
			}
			filerult = new GetFileUrlReq(true, fileName.replace("file://", ""));
			if (i == 0) {
				LogBabyShow.d("url====firstYJPicurl=" + fileName);
				// The first image's plain path is also saved under "firstYJPicurl" in the
				// application store.
				MainApplication.getInstance().putString("firstYJPicurl", fileName.replace("file://", ""));
			}
			fileUrlList.add(filerult);
		}
		return fileUrlList;
	}

	/** 创建图谱接口 **/
	private void addAlbum(List<String> itemList) {
		final List<String> urlList = itemList;
		RequestParams params = new RequestParams();
		// The template file's model list holds one entry per page; its size must equal the number
		// of uploaded URLs.
		TemplateBean posttemp = JsFileUtil.readTemplateList(ReleaseAlbumService.this, jsFilePath);
		// 创建图谱接口的参数tplid就是模板id，albumComment就是标题,jsondata就是该page页的信息，这个可以从posttemp获取

		params.add("tplId", templeId);
		params.add("albumComment", mAlbumComment);
		JSONArray jsonArrayMain = new JSONArray();
		LogBabyShow.d("urlList.size()=" + urlList.size());
		LogBabyShow.d("posttemp.getModellist().size()=" + posttemp.getModellist().size());
		LogBabyShow.d("fileUrlList.size()=" + getData().size());
		// The album is only posted when every template page got an uploaded URL. On a count
		// mismatch nothing is sent and "creatfail" is reported.
		if (urlList.size() == posttemp.getModellist().size()) {
			for (int i = 0; i < urlList.size(); i++) {
				JSONObject jsonObjectMain = new JSONObject();
				// Width and height come from the request at the same index, since getData keeps
				// the result list's order.
				GetFileUrlReq fileUrlReq = getData().get(i);
				try {
					jsonObjectMain.put("rawPicUrl", urlList.get(i));
					jsonObjectMain.put("picComment", posttemp.getModellist().get(i).getInfo());
					jsonObjectMain.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
					jsonObjectMain.put("picType", "3");
					// Milliseconds since the epoch, sent as a string.
					jsonObjectMain.put("picDatetime", System.currentTimeMillis() + "");
					jsonObjectMain.put("picWidth", fileUrlReq.picWidth);
					jsonObjectMain.put("picHeight", fileUrlReq.picHeight);
					jsonObjectMain.put("isThumbs", "1");
				} catch (Exception e) {
					// A failed put is only logged; the object is still added to the array with
					// whatever fields were set.
					e.printStackTrace();
				}
				jsonArrayMain.put(jsonObjectMain);
			}
			// The whole page array travels as one string parameter named "jsondata".
			params.put("jsondata", jsonArrayMain.toString());
			NetClient.post(MainApplication.getInstance().getConfig().host + "album/addAlbum.do", params, new CreateAlbumHandler());
		} else {
			sendCreatFail();
		}
	}

	/** 创建影集失败：带上重新发布所需的参数通知影集列表，结束服务 */
	private void sendCreatFail() {
		Intent intentfefreshCreateAlbum = new Intent();
		intentfefreshCreateAlbum.setAction("broadcast_refresh_createalbum_success");
		intentfefreshCreateAlbum.putExtra("uploadAlbumstatus", "creatfail");
		intentfefreshCreateAlbum.putExtra("templeId", templeId);
		intentfefreshCreateAlbum.putExtra("jsFilePath", jsFilePath);
		intentfefreshCreateAlbum.putExtra("albumComment", mAlbumComment);
		sendBroadcast(intentfefreshCreateAlbum);
		// Stopping here ends the service after a creation failure, just as the upload-failure path
		// does.
		stopSelf();
	}

	class CreateAlbumHandler extends CustomHttpResponseHandler<CreatAlbum> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, CreatAlbum model) {
			// A non-200 status or a null model, which parseJson returns for malformed JSON, falls
			// through to sendCreatFail.
			if (statusCode == 200 && model != null) {
				// Only ret "0" counts as created. Any other reply reports "creatfail".
				if ("0".equals(model.getRet())) {
					// 创建成功以后，提交的页面全部消除
					cancleYJ();
					// cancleYJ must run before this, because it reads the same list to find the
					// files to delete.
					MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
					MainApplication.getInstance().getPrefs().edit().putBoolean("addPic", true).commit();

					Intent intentfefreshCreateAlbum = new Intent();
					intentfefreshCreateAlbum.setAction("broadcast_refresh_createalbum_success");
					// Empty string if the "shareYJfirstPicId" preference was never set.
					intentfefreshCreateAlbum.putExtra("id", MainApplication.getInstance().getPrefs().getString("shareYJfirstPicId", ""));
					intentfefreshCreateAlbum.putExtra("firstpicurl", model.getData().getFirstPicUrl());
					intentfefreshCreateAlbum.putExtra("albumUrl", model.getData().getAlbumUrl());
					intentfefreshCreateAlbum.putExtra("albumId", model.getData().getAlbumId());
					intentfefreshCreateAlbum.putExtra("uploadAlbumstatus", "success");
					sendBroadcast(intentfefreshCreateAlbum);
					stopSelf();
					return;
				}
			}
			sendCreatFail();
		}

		@Override
		public CreatAlbum parseJson(String response) {
			LogBabyShow.d("addAlbum parseJson=" + response);
			CreatAlbum model = null;
			try {
				Gson gson = new Gson();
				model = gson.fromJson(response, CreatAlbum.class);
			} catch (JsonSyntaxException e) {
				// Malformed JSON is logged and null is returned, which onSuccess then treats as a
				// failure.
				e.printStackTrace();
			}
			return model;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
			// Status "creatfail" separates a failed album request from a failed upload ("fail").
			sendCreatFail();
		}
	}

	private void cancleYJ() {
		ArrayList<ImportImageItem> list = MainApplication.getInstance().getResultList();
		int lenght = list.size();
		for (int i = 0; i < lenght; i++) {
			FileUtils.deleteFileNoThrow(list.get(i).getImage().replace("file://", ""));
		}
	}
}
