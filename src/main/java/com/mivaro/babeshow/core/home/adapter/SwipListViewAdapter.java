/*
 * Binds a list of MessageItem objects into rows of a swipeable message list. Each row shows the
 * sender name, the sender icon, the content and a shortened send time, plus a picture for some
 * message types. Each row's right-side area is sized to mRightWidth, and taps on it go to
 * OnItemDeleteClickListener with the row position. Every bound row view is also recorded in
 * GlobalContent.viewMap under its item. The adapter can also request picture details over HTTP:
 * GetPicDetailsDataHandler parses the reply with Gson, stores it in picItem, and then opens a
 * detail or comment screen or shows a toast, depending on isClickPic and the picture type.
 */
package com.mivaro.babeshow.core.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.Message.model.GetPicDetail;
import com.mivaro.babeshow.core.album.AlbumItemActivity;
import com.mivaro.babeshow.core.album.CommentActivity;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.home.model.GlobalContent;
import com.mivaro.babeshow.core.home.ui.SquareImageView;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class SwipListViewAdapter extends BaseAdapter{

	private Context context;
    private List<MessageItem> list;
    /**
     * Applied as the width of each row's right area through LinearLayout.LayoutParams, so it is in
     * pixels.
     */
    private int mRightWidth=0;
    private OnItemDeleteClickListener listener;
    private String TAG = "SwipListViewAdapter";
    
    /**
     * Starts false. In the picture-detail handler, true selects the detail screens and false
     * selects the comment screens.
     */
    private boolean isClickPic = false;
    /**
     * Holds the picture from the latest successful detail reply and is passed to whichever screen
     * the handler opens.
     */
    private Picture picItem;
    private Member member;
    
    /**
     * Receives taps on a row's right area along with that row's adapter position. The adapter does
     * not remove the item itself.
     */
    public interface OnItemDeleteClickListener {
        public void onRightClick(View v, int position);
    }

    public SwipListViewAdapter(List<MessageItem> list,Context context,int mRightWidth,OnItemDeleteClickListener listener){
        this.list=list;
        this.context=context;
        this.mRightWidth=mRightWidth;
        this.listener=listener;
    }


    /**
     * Scrolls the given row view back to its origin, which returns a swiped row to its resting
     * offset.
     */
    public void initView(View holderView){
        holderView.scrollTo(0, 0);
    }
    
    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must notify
     * for the ListView to redraw.
     */
    public void setList(List<MessageItem> list){
    	this.list = list;
    }

   
    @Override
    public int getCount() {
        // The list must not be null, or this throws a NullPointerException. The constructor and
        // setList accept whatever list they are given.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever items are added to or removed from
        // the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        // Inflates and caches child lookups only for a new row. A recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
        	holderView = new ViewHolder();

            convertView = View.inflate(context, R.layout.item_mymessage_list, null);
            
            holderView.sendericonicon = (RoundImageView) convertView.findViewById(R.id.iv_sendericon);
            holderView.title = (TextView) convertView.findViewById(R.id.tv_msgtitle);
            holderView.msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holderView.time = (TextView) convertView.findViewById(R.id.tv_msgtime);
            holderView.delete = (ViewGroup) convertView.findViewById(R.id.holder);
            holderView.picture= (SquareImageView) convertView.findViewById(R.id.iv_msgpic);
            holderView.relRightDelete= (RelativeLayout) convertView.findViewById(R.id.rel_right_delete);
            convertView.setTag(holderView);
        }else{
        	holderView = (ViewHolder) convertView.getTag();
        }
        
        final MessageItem item=list.get(position);
        final String msgtype = item.getMsgTypeId();
        
        holderView.title.setText(item.getMsgSenderName());
        // A recycled row may still have an icon load running for its previous item. Cancelling it
        // stops that load from overwriting this item's icon.
        ImageLoader.getInstance().cancelDisplayTask(holderView.sendericonicon);
        // Type 4 always shows the app icon and hides the picture. INVISIBLE keeps the picture's
        // layout space, so rows keep the same height.
        if("4".equals(msgtype) ){
        	holderView.sendericonicon.setImageResource(R.drawable.icon); 
        	holderView.picture.setVisibility(View.INVISIBLE);
        	holderView.picture.setClickable(false);
        }
        else{
        	
        	// Other types load the sender icon URL, showing the default avatar while it loads. An
        	// empty URL sets the default avatar directly without a load.
        	if(!TextUtils.isEmpty(item.getMsgSenderIconUrl())){
    			loadImg(item.getMsgSenderIconUrl(),holderView.sendericonicon,R.drawable.image_touxiang_default);
    		}else{
    			holderView.sendericonicon.setImageResource(R.drawable.image_touxiang_default);
    		}
        	
        }
        holderView.msg.setText(item.getMsgContent());
        holderView.time.setText(formatTime(item.getMsgSendDatetime()));
        

        // The map is keyed by item and overwritten on each bind, so it holds the row view an item
        // was last bound to.
        GlobalContent.viewMap.put(list.get(position), convertView);
        
        //图片类型
        if("2".equals(msgtype)){
        	// Types 2 and 6 follow the same steps: the picture is shown, a non-empty URL is loaded
        	// with a placeholder, and an empty URL only sets the placeholder as the background.
        	holderView.picture.setVisibility(View.VISIBLE);
        	if(!TextUtils.isEmpty(item.getMsgPicUrl())){
    			loadImg(item.getMsgPicUrl(),holderView.picture,R.drawable.img_default);
    		}else{
    			holderView.picture.setBackgroundResource(R.drawable.img_default);
    		}

        }
        // 文字
        else if("1".equals(msgtype)){
        	holderView.picture.setVisibility(View.INVISIBLE);
        	holderView.picture.setClickable(false);
        }
        else if("3".equals(msgtype)){
        	LogBabyShow.d("click 加退家庭"+"msg="+1+"=="+"position="+position);
        	holderView.picture.setVisibility(View.INVISIBLE);
        	holderView.picture.setClickable(false);
        	holderView.msg.setClickable(false);

        }
        else if("6".equals(msgtype)){
        	holderView.picture.setVisibility(View.VISIBLE);
        	if(!TextUtils.isEmpty(item.getMsgPicUrl())){
    			loadImg(item.getMsgPicUrl(),holderView.picture,R.drawable.img_default);
    		}else{
    			holderView.picture.setBackgroundResource(R.drawable.img_default);
    		}
        }
        
        // The width is applied on every bind because a recycled row keeps whatever layout params
        // it was given before.
        LinearLayout.LayoutParams llParam2=new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        holderView.relRightDelete.setLayoutParams(llParam2);

        // A new listener is set on each bind and captures this call's final position, so a
        // recycled row reports the position it was last bound to.
        holderView.relRightDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                if(listener!=null){
                    listener.onRightClick(v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm".
     */
    private String formatTime(String sendDatetime) {
        // The input must contain a space between the date and the time. A null input, or one
        // without a space, throws.
        String[] split = sendDatetime.split(" ");
        // substring(5) drops a four-digit year and its separator, so "yyyy-MM-dd" becomes "MM-dd".
        String monthday = split[0].substring(5, split[0].length());
        // Dropping the last three characters removes ":ss" from "HH:mm:ss", leaving "HH:mm". A
        // time part shorter than three characters throws.
        String minsecands = split[1].substring(0, split[1].length() -3);
        StringBuffer stetime = new StringBuffer();
        stetime.append(monthday);
        stetime.append(" ");
        stetime.append(minsecands);
        return stetime.toString();
    }

    /**
     * Builds fresh options on each call. Memory and disk caching let rows that scroll back reuse
     * the downloaded image, and defaultimg is shown while loading.
     */
    private void loadImg(String iconUrl,ImageView mRoundImg,int defaultimg) {
        DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultimg)
                .build();
        ImageLoader.getInstance().displayImage(iconUrl, mRoundImg, imageOptionsFade);
    }
    
    /**
     * Caches the child views of one row so that binding a recycled row skips findViewById.
     */
    private static class ViewHolder {
        public RoundImageView sendericonicon;
        public TextView title;
        public TextView msg;
        public TextView time;
        public ViewGroup delete;
        public SquareImageView picture;
        public RelativeLayout relRightDelete;
    }
    

    /**
     * Builds the URL from the configured host plus the detail endpoint and sends picId as a query
     * parameter. The reply arrives asynchronously in GetPicDetailsDataHandler.
     */
    private  void sendGetPicRequest(String picId){
		RequestParams params = new RequestParams();
		params.add("picId", picId);
		String url = MainApplication.getInstance().getConfig().host + "picture/getPicDetail.do?";
		NetClient.get(url, params, new GetPicDetailsDataHandler());
	}

    
    /**
     * Handles the detail reply on its own callback. It works through the adapter's context,
     * picItem and isClickPic fields.
     */
    private final class GetPicDetailsDataHandler extends CustomHttpResponseHandler<GetPicDetail> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {
			
			// If the status is not 200, or parseJson returned null, the handler does nothing.
			if(statusCode==200 && response!=null){
				String ret = response.getRet();
				String msg = response.getMsg();
				// A ret of "0" carries data. A picture flagged with picDeleted "1" only shows the
				// unavailable-resource toast.
				if("0".equals(ret)){

					picItem = response.getData();
					if("1".equals(picItem.getPicDeleted())){

	            		Toast.makeText(context,context.getResources().getString(R.string.unconnectresourse), Toast.LENGTH_SHORT).show();
	            	
	            	}else{
	            		
	            		// In the detail branch, types 1 and 4 open ImageDetailActivity under the
	            		// "picture" key. Types 2 and 3 open their own screens with index -1 under
	            		// the "pic" key. Other types open nothing.
	            		if(isClickPic){
	            			if ( 1 == picItem.getPicType()) {
	    	        			 
	    		                	 Intent intent = new Intent(context, ImageDetailActivity.class);
	    		                     intent.putExtra("picture", picItem);
	    		                     context.startActivity(intent);
		    		                 
            		        }
	            			
	            			else if(2 ==  picItem.getPicType()){
	            		            Intent intent = new Intent(context, BabyShowDetailActivity.class);
	                                intent.putExtra("index", -1);
	                                intent.putExtra("pic", picItem);
	                                context.startActivity(intent);
	            				 
	            			}
	            		
	            			else if(3 ==  picItem.getPicType()){
	            				
	            				 Intent intent = new Intent(context, YingjiActivity.class);
	                             intent.putExtra("index", -1);
	                             intent.putExtra("pic", picItem);
	                             context.startActivity(intent);
	            				 
	            			}
	            			
	            			else if(4 ==  picItem.getPicType()){
	            				
	            				 Intent intent = new Intent(context, ImageDetailActivity.class);
		    		                     intent.putExtra("picture", picItem);
		    		               context.startActivity(intent); 
	            				 
	            			}
	            			
	            		}else{
	            			
	            			// In the comment branch, types 1 and 4 open CommentActivity and types
	            			// 2 and 3 open BabyShowCommentActivity, each with from set to "msg".
	            			// Type 6 opens AlbumItemActivity under the "diary" key with the
	            			// comment flag set. Other types open nothing. The extra key names
	            			// differ from screen to screen.
	            			if ( 1 == picItem.getPicType()) {
	    	        			 
            			

	                             Intent it = new Intent(context, CommentActivity.class);
	                             it.putExtra("from", "msg");
	                             it.putExtra("picture", picItem);
	                             context.startActivity(it);

	    		                 
           		             }
	            			
	            			else if(2 ==  picItem.getPicType() || 3 == picItem.getPicType()){
	            		            Intent intent = new Intent(context, BabyShowCommentActivity.class);
	            		            intent.putExtra("from", "msg");
	                                intent.putExtra("index", -1);
	                                intent.putExtra("picture", picItem);
	                                context.startActivity(intent);
	            				
	            			}
	            			else if(picItem.getPicType()==6){
	            				Intent intent = new Intent(context, AlbumItemActivity.class);
	                            intent.putExtra("index", -1);
	                            intent.putExtra("diary", picItem);
	                            intent.putExtra("comment", true);
	                            context.startActivity(intent);
	                            
	            			}
	            			else if(4 ==  picItem.getPicType()){
	            			
	  	                	 Intent intent = new Intent(context, CommentActivity.class);
		                        intent.putExtra("picture", picItem);
		                        intent.putExtra("from", "msg");
		                        context.startActivity(intent);

		    		         }
            		
	            		
	            	}
	            		
			}
              
				}else if("400002".equals(ret) || "400015".equals(ret)|| "200030".equals(ret)||"400016".equals(ret)){
				

            		// These four ret codes show the same unavailable-resource toast as a deleted
            		// picture.
            		Toast.makeText(context,context.getResources().getString(R.string.unconnectresourse), Toast.LENGTH_SHORT).show();
            	
            	}

			 
				else {
							
		                // Any other ret shows the server's own msg text.
		                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, String errorResponse) {
			// The context is cast to BaseActivity, so the adapter must be built with a
			// BaseActivity context or a network failure throws ClassCastException.
			LogBabyShow.d(TAG+"GetPicDetails onFailure");
			 ((BaseActivity) context).displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String jsonString) {
			LogBabyShow.d(TAG+"GetPicDetails parseJson=="+jsonString);

			// Stays null if Gson throws. onSuccess then receives null, and its null check skips
			// all handling.
			GetPicDetail getPicDetail = null;

			try {
				Gson gson = new Gson();
				getPicDetail = gson.fromJson(jsonString, GetPicDetail.class);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return getPicDetail;
		}

	}
    
}
