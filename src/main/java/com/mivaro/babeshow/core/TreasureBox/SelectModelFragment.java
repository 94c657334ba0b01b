/*
 * Fragment showing a grid of album templates fetched from the server, each opening a preview
 * screen when tapped. onCreateView inflates the layout, wires the grid's click listener, then asks
 * NetClient for the template list. On success GetModelHandler fills templateList and sets a new
 * GridTemplateAdapter over it. A tap looks up the template by position, stores it on
 * MainApplication and passes it, its preview URL and a preview flag to PreviewTempleActivity.
 * onResume and onPause mark page start and end in Baidu statistics.
 */
package com.mivaro.babeshow.core.TreasureBox;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.babyshow.activity.PreviewTempleActivity;
import com.mivaro.babeshow.core.babyshow.adapter.GridTemplateAdapter;
import com.mivaro.babeshow.core.babyshow.model.AlbumTemplate;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import org.apache.http.Header;

public class SelectModelFragment extends BaseFragment implements View.OnClickListener{
	private View mainView;
	private GridView modelGridview;
	private GridTemplateAdapter mGrideAdapter;
	/**
	 * Filled only by a successful response, together with the adapter, so the grid has items to
	 * tap only after it is set.
	 */
	private List<AlbumTemplate.Template> templateList;
	private TemplateListFragment templateFragment;
	/**
	 * Loading dialog from BaseActivity; the failure handler dismisses it if it is showing.
	 */
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onPause() {
		// Page end uses the same page name as onPageStart in onResume so the two calls pair up.
		StatService.onPageEnd(getActivity(),"选择影集模板页");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		StatService.onPageStart(getActivity(),"选择影集模板页");
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_selectmodel, container, false);
		
		BaseActivity activity = (BaseActivity) getActivity();
		// Created before the request so the failure handler can find it.
		dialog = BaseActivity.getLoadingDialog(getActivity());
		
		initView(mainView);
		// Request starts after initView so the grid and its listener exist when the response sets
		// the adapter.
		getModel();
		
		return mainView;
	}

	private void initView(View mainView){
		
		modelGridview = (GridView) mainView.findViewById(R.id.gridview_model);
		modelGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes templateList directly, since the adapter is built over that
				// same list.
				AlbumTemplate.Template temData =  templateList.get(position);

				StatService.onEvent(SelectModelFragment.this.getActivity(), BaiduEventConfig.getIdByLabel("模板预览"),  "模板预览");
				
				Intent intent = new Intent(getActivity(), PreviewTempleActivity.class);
				// The template goes both to the application singleton and into the intent extras,
				// so the preview screen can read it from either.
				MainApplication.getInstance().setTemplate(temData);
				intent.putExtra("templateBean", temData);
				intent.putExtra("previewurl", temData.getTpl_view_url());
				intent.putExtra("isPreviewModel", true);
				startActivity(intent);
				
			}
		});
	}
	

	private void getModel(){
		// No request params; the host comes from the app config.
		NetClient.get(MainApplication.getInstance().getConfig().host + "album/queryAlbumTemplateUseTimes.do", null, new GetModelHandler());
	}
	
	
	
	/**
	 * Inner class, so it can set the fragment's list and grid directly.
	 */
	class GetModelHandler extends CustomHttpResponseHandler<AlbumTemplate> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, AlbumTemplate response) {
			if (statusCode ==200 && response != null) {
				String ret = response.getRet();
				// Only ret "0" updates the list; otherwise the grid keeps its current state.
				if ("0".equals(ret)) {
					templateList = response.getData();
					// A new adapter per response replaces any earlier one.
					mGrideAdapter = new GridTemplateAdapter(getActivity(), templateList);
					modelGridview.setAdapter(mGrideAdapter);
					
				}
				
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			// Dismissed only when it exists and is visible.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			LogBabyShow.d("downloadTemplate==tttt=onFailure");
		
		}

		@Override
		public AlbumTemplate parseJson(String jsonStr) {
			LogBabyShow.d("downloadTemplate==tttt=" + jsonStr);
			Gson mGson = null;
			AlbumTemplate data = null;
			// Malformed JSON is caught and yields null, which onSuccess ignores.
			try {
				mGson = new Gson();
				data = mGson.fromJson(jsonStr, AlbumTemplate.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return data;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// No ids are matched, so every click falls to default and does nothing.
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	

	
	
}
