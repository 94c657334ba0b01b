/*
 * Feeds an expandable list with exactly two groups, the user's own circles and recommended
 * circles. Each group's children are CircleComment.Data items, rendered with a layout chosen by
 * group index. Group and child view types equal the group position, so the two fixed groups map
 * onto the two declared types. Rows in the second group carry a join button whose handler either
 * sends a join request through NetClient or opens AddCircleActivity. ApplyCircleHandler receives
 * the reply, closes the shared loading dialog and, on success, posts a CircleEvent to EventBus.
 */
package com.mivaro.babeshow.core.babyshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ApplyAddCircleBean;
import com.mivaro.babeshow.core.babyshow.model.CircleComment;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;

public class CircleCommentAdapter extends BaseExpandableListAdapter {
	/**
	 * Titles of the two groups; it needs at least two entries because getGroupCount always reports
	 * 2 and getGroupView reads groups.get(groupPosition).
	 */
	List<String> groups;
	/**
	 * One child list per group, index 0 for the first group and 1 for the second; entries are cast
	 * to CircleComment.Data when rendered, and a null inner list is treated as empty.
	 */
	List<List<?>> childs;
	Context mcontext;
	LayoutInflater inflater;
	LinearLayout layout = null;
	/**
	 * Loading dialog created once in the constructor and shared by every join request;
	 * addPublicCircle shows it and ApplyCircleHandler dismisses it.
	 */
	Dialog dialog;

	/**
	 * Child view types, equal to the group positions returned by getChildType.
	 */
	final int TYPE_MYCOMMUNITY = 0;
	final int TYPE_MORECOMMUNITY = 1;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.considerExifParams(true)
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.icon_qztx)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public CircleCommentAdapter(Context context, List<String> groups,
			List<List<?>> childs) {
		this.mcontext = context;
		this.dialog = BaseActivity.getLoadingDialog(this.mcontext,"加入圈子中...",false);
		this.inflater = LayoutInflater.from(context);
		this.childs = childs;
		this.groups = groups;
	}

	public List<List<?>> getChilds() {
		return this.childs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A null inner list yields null, but an out-of-range group or child index still throws
		// from List.get.
		return this.childs.get(groupPosition)!= null ? this.childs.get(groupPosition)
				.get(childPosition):null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Returning the group position as the type keeps recycled rows from crossing between
		// groups, which use different layouts; it stays within getChildTypeCount only because
		// there are exactly two groups.
		return groupPosition;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the outer list is null, too short, or holds null for this group, so the
		// group shows just its header.
		if (this.childs != null && this.childs.size() > groupPosition && this.childs.get(groupPosition)!= null) {
			return this.childs.get(groupPosition).size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Fixed at two regardless of the sizes of groups and childs.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if(convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.circle_header_view,null);
			groupHolder.TextGroupTitle = (TextView) convertView.findViewById(R.id.group_title);
			groupHolder.TextGroupEmptyTitle = (TextView) convertView.findViewById(R.id.empty_my_circle);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder)convertView.getTag();
		}
		// The empty message is considered only when the group's child list exists and is empty; a
		// missing list leaves the message hidden.
		if(this.childs != null && this.childs.size() > 0 
				&& this.childs.size() > groupPosition && this.childs.get(groupPosition)!= null && this.childs.get(groupPosition).size() == 0){
			if (groupPosition == 0) {
				groupHolder.TextGroupEmptyTitle.setText("您当前没有加入和创建任何圈子");
				groupHolder.TextGroupEmptyTitle.setVisibility(View.VISIBLE);
			} else if (groupPosition == 1) {
				// For the second group the text is set but the view stays hidden, so an empty
				// recommended group shows no message.
				groupHolder.TextGroupEmptyTitle.setText("暂无任何推荐圈子");
				groupHolder.TextGroupEmptyTitle.setVisibility(View.GONE);
			}
		} else {
			groupHolder.TextGroupEmptyTitle.setVisibility(View.GONE);
		}
		// With an empty second group its title is hidden too; for example, childs = [[a], []]
		// shows the first title and nothing visible for the second header.
		if(this.childs != null && this.childs.size() > 0 
				&& this.childs.size() > groupPosition && this.childs.get(groupPosition)!= null && this.childs.get(groupPosition).size() == 0 && groupPosition == 1 ){
			groupHolder.TextGroupTitle.setVisibility(View.GONE);
		} else {
			groupHolder.TextGroupTitle.setVisibility(View.VISIBLE);
		}
		groupHolder.TextGroupTitle.setText(this.groups.get(groupPosition));
		return convertView;
	}

	private class GroupHolder{
		private TextView TextGroupTitle;
		private TextView TextGroupEmptyTitle;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final int type = getChildType(groupPosition, childPosition);
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolderMyCommunity holderMyCommunity = null;
		ViewHolderMoreCommunity holderMoreCommunity = null;
		// A recycled convertView is taken to hold the holder for the same type, which getChildType
		// keeps true by giving each group its own view type.
		if (convertView == null) {
			switch (type) {
			case TYPE_MYCOMMUNITY:
				holderMyCommunity = new ViewHolderMyCommunity();
				convertView = inflater.inflate(R.layout.my_circle_list_item,null);
				holderMyCommunity.mGrpCircleThumb = (RoundImageView) convertView.findViewById(R.id.grp_comm_thumb);
				holderMyCommunity.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_comm_name);
				holderMyCommunity.mGrpCircleInfor = (TextView) convertView.findViewById(R.id.grp_circle_infor);
				holderMyCommunity.mGrpCircleUpdateNum = (TextView)convertView.findViewById(R.id.grp_circle_hot_num);
				convertView.setTag(holderMyCommunity);
				break;
			case TYPE_MORECOMMUNITY:
				holderMoreCommunity = new ViewHolderMoreCommunity();
				convertView = inflater.inflate(R.layout.more_circle_list_item,null);
				holderMoreCommunity.mGrpCircleThumb = (RoundImageView) convertView.findViewById(R.id.grp_comm_thumb);
				holderMoreCommunity.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_comm_name);
				holderMoreCommunity.mGrpCircleInfor = (TextView) convertView.findViewById(R.id.grp_circle_infor);
				holderMoreCommunity.mGrpCircleFocus = (TextView) convertView.findViewById(R.id.grp_comm_focus);
				convertView.setTag(holderMoreCommunity);
				break;
			}
		} else {
			switch (type) {
			case TYPE_MYCOMMUNITY:
				holderMyCommunity = (ViewHolderMyCommunity) convertView.getTag();
				break;
			case TYPE_MORECOMMUNITY:
				holderMoreCommunity = (ViewHolderMoreCommunity) convertView.getTag();
				break;
			}
		}
		if(this.childs != null){
			switch (type) {
			case TYPE_MYCOMMUNITY:
				if(this.childs.get(groupPosition)!= null && this.childs.get(groupPosition).size() > childPosition){
					// The cast requires every child of the first group to be a CircleComment.Data.
					final CircleComment.Data dataMy = (CircleComment.Data) this.childs.get(groupPosition).get(childPosition);
					if(dataMy != null){
						if (TextUtils.isEmpty(dataMy.getCircleIconUrl())) {
							// Circles without an icon URL fall back to a bundled drawable loaded
							// through the image loader.
							imageLoader.displayImage("drawable://2130837794", holderMyCommunity.mGrpCircleThumb,imageOptionsFade);
						} else {
							imageLoader.displayImage(dataMy.getCircleIconUrl(), holderMyCommunity.mGrpCircleThumb,imageOptionsFade);
						}
						holderMyCommunity.mGrpCircleName.setText(dataMy.getCircleName());
						holderMyCommunity.mGrpCircleInfor.setText(dataMy.getCircleMemo());
						// An update count of 0 hides the counter; any other value, for example 3,
						// shows it as "更新：3".
						if(dataMy.getUpdateCnt() == 0){
							holderMyCommunity.mGrpCircleUpdateNum.setVisibility(View.GONE);
						} else {
							holderMyCommunity.mGrpCircleUpdateNum.setVisibility(View.VISIBLE);
							holderMyCommunity.mGrpCircleUpdateNum.setText("更新："+dataMy.getUpdateCnt());
						}
					}
				}
				break;
			case TYPE_MORECOMMUNITY:
				if(this.childs.get(groupPosition)!= null && this.childs.get(groupPosition).size() > childPosition){
					final CircleComment.Data dataMore = (CircleComment.Data) this.childs.get(groupPosition).get(childPosition);
					if(dataMore != null){
						if (TextUtils.isEmpty(dataMore.getCircleIconUrl())) {
							imageLoader.displayImage("drawable://2130837794", holderMoreCommunity.mGrpCircleThumb,imageOptionsFade);
						} else {
							imageLoader.displayImage(dataMore.getCircleIconUrl(), holderMoreCommunity.mGrpCircleThumb,imageOptionsFade);
						}
						holderMoreCommunity.mGrpCircleName.setText(dataMore.getCircleName());
						holderMoreCommunity.mGrpCircleInfor.setText(dataMore.getCircleMemo());
						// The button's background, colour, listener and clickable flag are reset
						// before the state switch, because a recycled row would otherwise keep the
						// listener and look of the circle it showed before.
						holderMoreCommunity.mGrpCircleFocus.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.shape_btn_back_focus));
						holderMoreCommunity.mGrpCircleFocus.setTextColor(mcontext.getResources().getColor(R.color.focus_red));
						holderMoreCommunity.mGrpCircleFocus.setOnClickListener(null);
						holderMoreCommunity.mGrpCircleFocus.setClickable(false);
						//0:加入 1:审核中 2:已加入
						switch (dataMore.getJoinState()) {
							case 0:
								holderMoreCommunity.mGrpCircleFocus.setText("加入");
								// Setting a listener makes the view clickable again after the
								// reset above.
								holderMoreCommunity.mGrpCircleFocus.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Circle type 1 joins at once through addPublicCircle;
										// types 2 and 3 open AddCircleActivity with the id as a
										// string extra named circle_id; other types do nothing.
										switch (dataMore.getCircleType()) {
										case 1:
											addPublicCircle(dataMore.getCircleId());
											break;
										case 2:
										case 3:
											Intent intent = new Intent(mcontext,AddCircleActivity.class);
											Bundle mBundle = new Bundle();
											mBundle.putString("circle_id","" + dataMore.getCircleId());
											intent.putExtras(mBundle);
											mcontext.startActivity(intent);
											break;
										}
									}
								});
								break;
							case 1:
								holderMoreCommunity.mGrpCircleFocus.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.shape_btn_check_focus));
								holderMoreCommunity.mGrpCircleFocus.setText("审核中");
								holderMoreCommunity.mGrpCircleFocus.setTextColor(mcontext.getResources().getColor(R.color.check_circle_focus));
								break;
							case 2:
								holderMoreCommunity.mGrpCircleFocus.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.shape_btn_add_focus));
								holderMoreCommunity.mGrpCircleFocus.setText("已加入");
								holderMoreCommunity.mGrpCircleFocus.setTextColor(mcontext.getResources().getColor(R.color.add_circle_focus));
						default:
							break;
						}
					}
				}
				break;
			}
		}
		return convertView;
	}

	private class ViewHolderMyCommunity{
		private RoundImageView mGrpCircleThumb;
		private TextView mGrpCircleName;
		private TextView mGrpCircleInfor;
		private TextView mGrpCircleUpdateNum;
	}

	private class ViewHolderMoreCommunity{
		private RoundImageView mGrpCircleThumb;
		private TextView mGrpCircleName;
		private TextView mGrpCircleInfor;
		private TextView mGrpCircleFocus;
	}

	/**
	 * Shows the loading dialog, then issues a GET to circle/joinCircle.do on the configured host
	 * with circleId as a string; the reply is handled by ApplyCircleHandler.
	 */
	protected void addPublicCircle(int mCircleId) {
		if (this.dialog != null) {
			this.dialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("circleId", String.valueOf(mCircleId));
		NetClient.get(MainApplication.getInstance().getConfig().host+ "circle/joinCircle.do", params,new ApplyCircleHandler());
	}

	private final class ApplyCircleHandler extends CustomHttpResponseHandler<ApplyAddCircleBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, ApplyAddCircleBean response) {
			if (statusCode == 200 && response != null) {
				// Only a ret of "0" counts as joined: it posts CircleEvent(1, "") for subscribers
				// and shows a toast, while any other ret just closes the dialog without a message.
				if("0".equals(response.getRet())){
					EventBus.getDefault().post(new Event.CircleEvent(1,""));
					Toast.makeText(mcontext, "加入圈子成功", Toast.LENGTH_SHORT).show();
				}
				// The dialog is closed on every 200 reply with a body, whether or not the join
				// succeeded.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			} else {
				// Reached for a non-200 status or a null body, which includes a reply that
				// parseJson could not parse.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			// Network or server failures only close the dialog; no message is shown.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		public ApplyAddCircleBean parseJson(String src) {
			// Stays null when Gson throws, and onSuccess then takes its null-response branch.
			ApplyAddCircleBean mApplyAddCircleBean = null;
			try {
				Gson gson = new Gson();
				mApplyAddCircleBean = gson.fromJson(src, ApplyAddCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mApplyAddCircleBean;
		}
	}
}
