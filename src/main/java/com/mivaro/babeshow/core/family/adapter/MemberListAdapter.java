/*
 * Shows a mixed list of family members and baby details in one ListView. getView checks each
 * item's runtime type to choose the labels, name and avatar options. Member rows use adult
 * placeholder images, and baby rows use a fixed label and baby placeholder images. While binding,
 * it also records the current user's role in MainApplication when it finds the user's own member
 * row, so that value is only set once that row has been drawn.
 */
package com.mivaro.babeshow.core.family.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetlBabyDetailResp;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	/**
	 * Holds only Member and GetlBabyDetailResp.BabyDetail objects; any other type is not bound,
	 * and a recycled view keeps its old contents.
	 */
	private List<Object> memberList;
	private Context context;
	/**
	 * Read once when the adapter is built, so a later change of logged-in user is not picked up by
	 * this adapter.
	 */
	private String userId;

	/**
	 * The default avatar is shown while loading, for a null or empty URL, and on failure.
	 */
	public DisplayImageOptions adultOptions = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.displayer(new FadeInBitmapDisplayer(150))
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.image_touxiang_default)
	.showImageOnFail(R.drawable.image_touxiang_default) 
	.showImageForEmptyUri(R.drawable.image_touxiang_default)
	.build();
	
	public DisplayImageOptions babyOptions = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.displayer(new FadeInBitmapDisplayer(150))
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.yd_image_tx)
	.showImageForEmptyUri(R.drawable.yd_image_tx)
	.showImageOnFail(R.drawable.yd_image_tx) 
	.build();
	
	
	public MemberListAdapter(Context mContext, List<Object> mList) {
		this.context = mContext;
		this.memberList = mList;
		this.userId = MainApplication.getInstance().getUser_2().getId();
	}

	@Override
	public int getCount() {
		// Logs the size on every call, and a ListView calls getCount often.
		LogBabyShow.d("MemberListAdapter===size="+memberList.size());
		
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_familymember_list, null);
			viewHolder.imgIcon = (RoundImageView)convertView.findViewById(R.id.img_member_icon);
			viewHolder.tvRoleName = (TextView)convertView.findViewById(R.id.tv_member_rolename);
			viewHolder.tvMemberName = (TextView)convertView.findViewById(R.id.tv_member_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Object object = getItem(position);
		String iconUrl;
		if(object instanceof Member ){
			Member member = (Member)object;
				iconUrl = member.getIconUrl();
				ImageLoader.getInstance().displayImage(iconUrl, viewHolder.imgIcon, adultOptions);
				if(!TextUtils.isEmpty(userId)){
					// Ids are trimmed on both sides before comparing, so stray whitespace does not
					// stop a match; getMemberId must not be null here.
					if(member.getMemberId().trim().equals(userId.trim())){
						convertView.findViewById(R.id.img_member_arrow).setVisibility(View.VISIBLE);
						// Side effect of drawing: the role of the member whose id matches the
						// logged-in user is stored in the application.
						MainApplication.getInstance().setParentRole(member.getRoleName());
					}else{
						convertView.findViewById(R.id.img_member_arrow).setVisibility(View.VISIBLE);
					}
				}else{
					convertView.findViewById(R.id.img_member_arrow).setVisibility(View.VISIBLE);
				}
				// An empty role gives a blank label instead of a lone colon; otherwise the role is
				// followed by ":".
				if(TextUtils.isEmpty(member.getRoleName())){
					viewHolder.tvRoleName.setText("");
				}else{
					viewHolder.tvRoleName.setText(member.getRoleName() + ":");
				}
				viewHolder.tvMemberName.setText(member.getNickname());
			}else if (object instanceof GetlBabyDetailResp.BabyDetail){
				GetlBabyDetailResp.BabyDetail babyDetail = (GetlBabyDetailResp.BabyDetail)object;
				// Baby rows get a fixed label and never update the stored parent role.
				viewHolder.tvRoleName.setText("宝宝:");
				convertView.findViewById(R.id.img_member_arrow).setVisibility(View.VISIBLE);
				viewHolder.tvMemberName.setText(babyDetail.getBabyName());

				iconUrl = babyDetail.getIconUrl();
				ImageLoader.getInstance().displayImage(iconUrl, viewHolder.imgIcon, babyOptions);
			}
		return convertView;
	}

	 static class ViewHolder{
		RoundImageView imgIcon;
		TextView tvRoleName;
		TextView tvMemberName;
	}
}
