/*
 * Lists circles as single text rows for picking, followed by one trailing row that shows the
 * cancel string. getCount, getItem and getView all treat the position equal to the list size as
 * that extra row. Each row view is inflated once and keeps its text view in a tag holder. When a
 * row is reused, its old label is cleared before the new one is set.
 */
package com.mivaro.babeshow.core.talk.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.model.CircleComment;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class SelectCircleAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes the caller makes to it show up the next time the
     * view asks for rows.
     */
    private List<CircleComment.Data> mcircleList;
    private Context mContext;


    private class ViewHolder {
        TextView circleText;
    }


    public SelectCircleAdapter(Context context, List<CircleComment.Data> circleList, Handler handler) {
        mContext = context;
        mcircleList = circleList;
    }

    /**
     * One extra row is shown after the circles for the cancel entry.
     */
    @Override
    public int getCount() {
        if (mcircleList == null)
            return 0;
        return mcircleList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The cancel row has no backing item, so it yields null. With three circles, positions 0
        // to 2 return circles and position 3 returns null.
        if (mcircleList == null || position >= mcircleList.size())
            return null;
        return mcircleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not circle ids, so the cancel row also gets an id: the list size.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder Holder = null;
        if (convertView == null) {
            Holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.addtalk_circle_item, null);
            LogBabyShow.d("convertView=>" + convertView);
            Holder.circleText = (TextView) convertView.findViewById(R.id.txt_photo);
            convertView.setTag(Holder);
        } else {
            // A recycled row already carries its holder from when it was inflated, so no
            // findViewById lookup is needed again.
            Holder = (ViewHolder) convertView.getTag();
            resetViewHolder(Holder);
        }
        // This uses the same boundary as getItem: with 3 circles, position 3 shows the cancel
        // string. A null list never gets here, because getCount then returns 0 and no rows are
        // asked for.
        if (position == mcircleList.size()) {
            Holder.circleText.setText(mContext.getString(R.string.cancel));
        } else {
            Holder.circleText.setText(mcircleList.get(position).getCircleName());
        }
        LogBabyShow.d("position=>" + position);
        return convertView;
    }

    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)

            .displayer(new ScaleInBitmapDisplayer(200, true, true, false)).cacheInMemory(true)
            .cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1).build();

    /**
     * Clears the reused label; getView sets fresh text straight after this call.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.circleText.setText(null);

    }
}
