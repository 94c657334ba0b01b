/*
 * Shows server-supplied photos in a grid whose headers group them by day. onCreate builds the grid
 * and posts a request. DataHandler parses the albumList JSON into one ImageDetailBean per picture,
 * each tagged with its album's day string, then appends them to dataList and refreshes the
 * adapter. Only newly inflated cells start loading their image straight away; recycled cells show
 * a default drawable and have their URL recorded in imagesMap. Every recorded cell is loaded when
 * scrolling comes to rest.
 */
package com.mivaro.babeshow.core.album;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.home.model.Album;
import com.mivaro.babeshow.core.home.model.AlbumBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddAlbumActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_album);
        initView();
        sendRequest();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "检测到新照片上传页");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this, "检测到新照片上传页");
    }

    private View backBtn;
    private LayoutInflater mInflater;
    /**
     * Read by the adapter and only ever appended to by DataHandler.
     */
    private List<ImageDetailBean> dataList = new ArrayList<ImageDetailBean>();
    private StickyGridHeadersGridView mStickHeadGridView; 
    private StickyGridAdapter mAdapter;
    /**
     * Applies EXIF orientation, caches in memory and on disk, and shows the logo drawable while an
     * image loads.
     */
    private DisplayImageOptions imageOptionsFade = 
            new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.logo_qq)
            .build();
    private void initView() {
        mInflater = LayoutInflater.from(this);
		backBtn = this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewAddAlbumActivity.this.finish();
			}
		});
        mStickHeadGridView = (StickyGridHeadersGridView)findViewById(R.id.list_gridview);
        // Headers scroll away with the content instead of pinning to the top.
        mStickHeadGridView.setAreHeadersSticky(false);
        mAdapter = new StickyGridAdapter();
        // The adapter doubles as the scroll listener so that it can defer image loads until
        // scrolling stops.
        mStickHeadGridView.setOnScrollListener(mAdapter);
        mStickHeadGridView.setAdapter(mAdapter);
    }
    
//==========================
//访问网络
//==========================
    private void sendRequest() {
        // Posts with no parameters to the configured host plus the action path; the result arrives
        // in DataHandler.
        NetClient.post(MainApplication.getInstance().getConfig().host+"Demo1/AlbumAction2", null, new DataHandler());
    }
    private final class DataHandler extends CustomHttpResponseHandler<List<ImageDetailBean>> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, List<ImageDetailBean> response) {
            // The response comes from parseJson and is appended to the existing items, not swapped
            // in.
            dataList.addAll(response);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                String errorResponse) {

        }
        
        @Override
        public List<ImageDetailBean> parseJson(String src) {
            // Albums are set on the bean only after every album parses; a JSONException skips that
            // step.
            AlbumBean bean = new AlbumBean();
            try {
                JSONObject srcObj = new JSONObject(src);
                
                List<Album> addalbumList = new LinkedList<Album>();
                // Expected shape: an albumList array of objects, each with a numeric time, a title
                // and a pictureList array of image URL strings.
                JSONArray array = srcObj.getJSONArray("albumList");
                for(int i=0; i<array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Album album  = new Album();
                    album.setTime(obj.getLong("time"));
                    album.setTitle(obj.getString("title"));
                    JSONArray list = obj.getJSONArray("pictureList");
                    List<String> picList = new LinkedList<String>();
                    int len = list.length();
                    for(int j=0; j<len; j++) {
                        picList.add(list.getString(j));
                    }
                    album.setPictureList(picList);
                    addalbumList.add(album);
                }
                bean.setAlbumList(addalbumList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<Album> ablumList =  bean.getAlbumList();
            
            List<ImageDetailBean> addList = new ArrayList<ImageDetailBean>();
            ImageDetailBean image;
            Album ablum;
            // Flattens the albums; for example, two albums with 2 and 3 pictures give 5 beans, and
            // the first 2 carry the first album's day string.
            int len = ablumList.size();
            for(int i=0; i<len; i++) {
                ablum = ablumList.get(i);
                // The day string is both the header text and the basis of getHeaderId, so each
                // album's pictures group together.
                String time = ablum.getNormalDay();
                int picLen = ablum.getPictureList().size();
                for(int j=0; j<picLen; j++) {
                    image = new ImageDetailBean();
                    image.setImage(ablum.getPictureList().get(j));
                    image.setTime(time);
                    image.setHot("");
                    addList.add(image);
                }
            }
            return addList;
        }
    };
//==========================
//Adapter
//==========================
    private final class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter, AbsListView.OnScrollListener{
    	ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable imgDefault;
        /**
         * Maps each cell's ImageView to the URL it was last bound to; a recycled view overwrites
         * its entry, so a later load uses only the current URL.
         */
        private HashMap<ImageView, String> imagesMap = new HashMap<ImageView, String>();
        public StickyGridAdapter() {
            super();
            imgDefault = getResources().getDrawable(R.drawable.logo_qq);
        }
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell loads its image at once, while a recycled cell shows the placeholder
            // and waits for loadImages.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.imageitem, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.img = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
                imagesMap.put(viewHolder.img, dataList.get(position).getImage());
                ImageLoader.getInstance().displayImage(dataList.get(position).getImage(), viewHolder.img, imageOptionsFade);
            } else {
            	ViewHolder viewHolder = ( ViewHolder)convertView.getTag();
            	imagesMap.put(viewHolder.img, dataList.get(position).getImage());
                viewHolder.img.setImageDrawable(imgDefault);
            }
            return convertView;
        }
       
        @Override
        public long getHeaderId(int position) {
            // Items with equal day strings get the same header id and share one header; different
            // strings are told apart only by their hash codes.
            return dataList.get(position).getTime().hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeadViewHolder viewHolder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.view_ablum_head_view, null);
                viewHolder = new HeadViewHolder();
                viewHolder.headTitleText = (TextView)convertView.findViewById(R.id.head_title);
                viewHolder.headTitleText.setLayoutParams(textLayoutParams);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HeadViewHolder) convertView.getTag();
            }
            viewHolder.headTitleText.setText(dataList.get(position).getTime());
            return convertView;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
        
        /**
         * Loads every ImageView in the map, including views that have scrolled off screen but
         * remain recorded.
         */
        public void loadImages() {
            Iterator<ImageView> ite = imagesMap.keySet().iterator();
            ImageView img;
            while(ite.hasNext()) {
                img = ite.next();
                String imageUrl = imagesMap.get(img);
                ImageLoader.getInstance().displayImage(imageUrl, img, imageOptionsFade);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {  
            // Only the idle state triggers loading; touch scrolling and flinging do nothing.
            case SCROLL_STATE_IDLE:
                loadImages();
                break;  
            }
        }
    }
    
    /**
     * Cached on the header view with setTag so that recycled headers skip findViewById.
     */
    static class HeadViewHolder {
        TextView headTitleText;
    }
    
    /**
     * Cached on each cell with setTag so that recycled cells reach their ImageView directly.
     */
    static class ViewHolder {
        ImageView img;
    }
}
