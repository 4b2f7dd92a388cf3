/*
 * Binds logistics entries into a vertical timeline, one row per entry showing its content and
 * time. Each row has three pairs of line images and a point image. getView sets all six line
 * images on every path, with later blocks overriding earlier ones, so a recycled row never keeps
 * visibility from its previous position. Row 0 is styled apart with a white background and
 * point001, while later rows use hui_se and point002.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.LogisticsInfo;

import java.util.ArrayList;

public class LogisticsInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<LogisticsInfo> bases;
    private Context context;

    public LogisticsInfoAdapter(Context context, ArrayList<LogisticsInfo> bases) {
        this.inflater = LayoutInflater.from(context);
        this.bases = bases;
        this.context = context;
    }

    /**
     * Only swaps the list reference; rows update when the adapter is next notified or rebound.
     */
    public void setLogisticsInfos(ArrayList<LogisticsInfo> bases) {
        this.bases = bases;
    }


    /**
     * Reuses the holder stored in a recycled view's tag, or else inflates order_progress_item and
     * caches its views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_progress_item, parent, false);
            holder.img_orderStateInfos_dline1 = (ImageView) convertView.findViewById(R.id.img_orderStateInfos_dline1);
            holder.img_orderStateInfos_dline2 = (ImageView) convertView.findViewById(R.id.img_orderStateInfos_dline2);
            holder.img_orderStateInfos_uline1 = (ImageView) convertView.findViewById(R.id.img_orderStateInfos_uline1);
            holder.img_orderStateInfos_uline2 = (ImageView) convertView.findViewById(R.id.img_orderStateInfos_uline2);
            holder.img_orderStateInfos_line1  = (ImageView) convertView.findViewById(R.id.img_orderStateInfos_line1);
            holder.img_orderStateInfos_line2  = (ImageView) convertView.findViewById(R.id.img_orderStateInfos_line2);
            holder.layout_orderStateInfos = (RelativeLayout) convertView.findViewById(R.id.layout_orderStateInfos);
            holder.img_point = (ImageView)convertView.findViewById(R.id.img_point);
            holder.txt_orderStateInfos_state = (TextView) convertView.findViewById(R.id.txt_orderStateInfos_state);
            holder.txt_orderStateInfos_time = (TextView) convertView.findViewById(R.id.txt_orderStateInfos_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt_orderStateInfos_state.setText(bases.get(position).getContent());
        holder.txt_orderStateInfos_time.setText(bases.get(position).getTime());
        // The visibility blocks run in order and overwrite each other. The net result per row: a
        // single row shows uline1, dline2 and line2; the first of several shows uline1, dline1 and
        // line2; a middle row shows uline2, dline1, line1 and line2; the last of several shows
        // uline2, dline2 and line1.
        if(position == 0&&bases.size() == 1){
            holder.img_orderStateInfos_uline2.setVisibility(View.GONE);
            holder.img_orderStateInfos_uline1.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_dline1.setVisibility(View.GONE);
            holder.img_orderStateInfos_dline2.setVisibility(View.VISIBLE);
        }else{
            holder.img_orderStateInfos_uline2.setVisibility(View.GONE);
            holder.img_orderStateInfos_uline1.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_dline1.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_dline2.setVisibility(View.GONE);
        }
        if(position>0){
            holder.img_orderStateInfos_uline2.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_uline1.setVisibility(View.GONE);
            holder.img_orderStateInfos_dline1.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_dline2.setVisibility(View.GONE);
        }
        // The last row swaps dline1 for dline2 and hides line2; every other row shows both lines
        // here, though row 0 hides line1 below.
        if (position ==  bases.size()-1) {
            holder.img_orderStateInfos_dline1.setVisibility(View.GONE);
            holder.img_orderStateInfos_dline2.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_line1.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_line2.setVisibility(View.GONE);
        }else{
            holder.img_orderStateInfos_line1.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_line2.setVisibility(View.VISIBLE);
        }
        // Row 0 is handled last, so its white background, point001 and hidden line1 win over the
        // blocks above.
        if(position==0){

            holder.layout_orderStateInfos.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.img_point.setBackgroundResource(R.drawable.point001);
            holder.img_orderStateInfos_line1.setVisibility(View.GONE);
            holder.img_orderStateInfos_line2.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_uline2.setVisibility(View.GONE);
            holder.img_orderStateInfos_uline1.setVisibility(View.VISIBLE);
        }else{
            holder.img_orderStateInfos_uline2.setVisibility(View.VISIBLE);
            holder.img_orderStateInfos_uline1.setVisibility(View.GONE);
            holder.img_orderStateInfos_line1.setVisibility(View.VISIBLE);
            holder.img_point.setBackgroundResource(R.drawable.point002);
            holder.layout_orderStateInfos.setBackgroundColor(context.getResources().getColor(R.color.hui_se));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One row per entry; bases must not be null.
        return bases.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached views of one timeline row, filled once at inflation and kept in the view tag.
     */
    static class ViewHolder {
        ImageView img_orderStateInfos_dline1;
        ImageView img_orderStateInfos_dline2;
        ImageView img_orderStateInfos_uline1;
        ImageView img_orderStateInfos_uline2;
        RelativeLayout layout_orderStateInfos;
        TextView txt_orderStateInfos_state;
        TextView txt_orderStateInfos_time;
        ImageView img_orderStateInfos_line1;
        ImageView img_orderStateInfos_line2;
        ImageView img_point;

    }
}
