/*
 * Lets the user choose a circle's visibility and returns it as the "circle_type" result. Two list
 * rows, public and secret, act like radio buttons, and a footer checkbox refines the public
 * choice. Public with the footer checked gives 1, public with it unchecked gives 3, and secret
 * gives 2 with the footer cleared and disabled. The starting value comes from the
 * "current_circle_type" extra. Both the back arrow and the system back key return the current
 * value with RESULT_OK.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.model.CircleTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:圈子类型
 */
public class CircleTypeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvMobileback;
    private CircleTypeAdapter listAdapter = new CircleTypeAdapter();
    private ListView mLvCircleType;
    private Context mCtx;
    /**
     * Index 0 is the public row and index 1 the secret row. The click handler switches on that
     * index, so the order matters.
     */
    public List<CircleTypeModel> typeList = new ArrayList<CircleTypeModel>();
    /**
     * Maps each row's recycled CheckBox to the model it currently shows, so a click can clear
     * every visible box and re-check the chosen one. A reused box overwrites its old entry instead
     * of adding a new one.
     */
    public Map<CheckBox, CircleTypeModel> maps = new HashMap<CheckBox, CircleTypeModel>();
    private CheckBox mCkMember;
    /**
     * The code returned to the caller: 1, 2 or 3 as set by the row and footer logic, defaulting to
     * 1.
     */
    private int circle_type = 1;
    private RelativeLayout list_footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_type);
        mCtx = this;
        initView();
        initData();
    }
    
    /**
     * 统计
     */
    @Override
    protected void onResume() {
    	super.onResume();
		StatService.onPageStart(this, "圈子类型页面");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this, "圈子类型页面");
    }
    
    @Override
    public void onBackPressed() {
	        // The result is set before finishing, so the caller receives circle_type whichever way
	        // the screen is left.
	        Intent it = new Intent();
	        it.putExtra("circle_type", circle_type);
	        setResult(Activity.RESULT_OK, it);
	        finish();
	        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mIvMobileback = (ImageView)findViewById(R.id.tv_mobileback);
        mLvCircleType = (ListView)findViewById(R.id.circle_type_listview);
        
        list_footer = (RelativeLayout) LayoutInflater.from(this).inflate(  
	            R.layout.activity_circle_type_footer, null);  
	                 // The footer is added here in initView, before initData calls setAdapter;
	                 // older ListView versions require that order for footers.
	                 mLvCircleType.addFooterView(list_footer);  
	                 mCkMember = (CheckBox)list_footer.findViewById(R.id.check_member_checkbox);
	                 mCkMember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	                 @Override  
	                 public void onCheckedChanged(CompoundButton buttonView,  
	                 boolean isChecked) {  
	                 // The footer switches the code between 1 and 3 without looking at the
	                 // selected row. It is disabled whenever the secret row is chosen, so in
	                 // practice it only toggles within the public choice.
	                 if(isChecked){
	                 circle_type = 1;
	                 }else{
	                 circle_type = 3;
	                 }
	                 }  
	                 });  

        
        mIvMobileback.setOnClickListener(this);
    }

    private void initData() {
        CircleTypeModel circlePublicModel = new CircleTypeModel();
        circlePublicModel.setCircleType("公开 (所有人可见)");
        circlePublicModel.setCheck(false);
        typeList.add(circlePublicModel);
        CircleTypeModel circlePrivateModel = new CircleTypeModel();
        circlePrivateModel.setCircleType("秘密 (仅成员可见)");
        circlePrivateModel.setCheck(false);
        typeList.add(circlePrivateModel);

        // An unknown value leaves no row checked and the footer untouched, but it is still
        // returned unchanged on exit.
        circle_type = getIntent().getIntExtra("current_circle_type", 1);
        switch (circle_type) {
            case 1:
                // Types 1 and 2 map to rows 0 and 1 by subtracting one. Type 3 subtracts three, so
                // it also lands on row 0, the public row, with the footer unchecked.
                typeList.get(circle_type - 1).setCheck(true);
                mCkMember.setChecked(true);
                break;
            case 2:
                typeList.get(circle_type - 1).setCheck(true); 
                 mCkMember.setChecked(false); 
                 mCkMember.setEnabled(false);
                break;
             case 3:
                 typeList.get(circle_type - 3).setCheck(true); 
                 mCkMember.setChecked(false); 
                 break;
            default:
                break;
        }

        mLvCircleType.setAdapter(listAdapter);
    }

    private final class CircleTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mCtx, R.layout.circle_type_list_item, null);
                holder.mCircle_type = (TextView)convertView.findViewById(R.id.circle_type);
                holder.mCheckType = (CheckBox)convertView.findViewById(R.id.type_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final CircleTypeModel circleTypeModel = typeList.get(position);
            // Re-registers the holder's box under its current model on every bind, so the map
            // follows recycling.
            maps.put(holder.mCheckType, circleTypeModel);
            if (circleTypeModel != null) {
                holder.mCircle_type.setText(circleTypeModel.getCircleType());
                holder.mCheckType.setChecked(circleTypeModel.isCheck());
                holder.mCheckType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears both the models and every tracked box first. This leaves exactly
                        // one row checked, even though the tapped CheckBox already toggled itself.
                        for (CircleTypeModel nb : typeList) {
                            nb.setCheck(false);
                        }
                        for (CheckBox ckb : maps.keySet()) {
                            ckb.setChecked(false);
                        }
                        CircleTypeModel tyModel = typeList.get(position);
                        tyModel.setCheck(true);
                        for (CheckBox ckb : maps.keySet()) {
                            // Identity comparison finds the box currently bound to the clicked
                            // model. Only that box is re-checked, and the type switch runs for it.
                            if (maps.get(ckb) == tyModel) {
                                ckb.setChecked(true);
                                switch (position) {
                                    case 0 :
                                         mCkMember.setEnabled(true);  
                                         // Choosing public re-enables the footer and keeps its
                                         // state: checked gives 1, unchecked gives 3.
                                         if (mCkMember.isChecked()) {
                   		    		 circle_type = 1;
                                        } else {
                         		  circle_type = 3;
                          	 }  
                                break;
                            case 1:
                            	 mCkMember.setChecked(false);  
                            	 mCkMember.setEnabled(false); 
                           	  // Assigned after unchecking the footer because the footer's listener
                           	  // sets 3 when it changes to unchecked; this line then overrides that
                           	  // with 2.
                           	  circle_type = 2;
                                break;
                                default :
                                break;
                            }
                        }
                    }
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mobileback:
                Intent it = new Intent();
        			// The back arrow returns the same result as the system back key.
        			it.putExtra("circle_type", circle_type);
        			setResult(Activity.RESULT_OK, it);
        			finish();
                break;
               default :
               break;
        }
    }

    private static class ViewHolder {
        public TextView mCircle_type;
        public CheckBox mCheckType;

    }

}
