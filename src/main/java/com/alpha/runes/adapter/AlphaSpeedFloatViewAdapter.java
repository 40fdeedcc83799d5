/*
 * Renders a list of SpeedList entries as "x<speed>" labels inside a floating view, and lets the
 * host react when one is tapped. setDataList replaces the list and picks one of two row layouts
 * (mini ball or regular), then rebinds every row. onBindViewHolder sizes each row for the chosen
 * layout and highlights the selected entry. A tap on a row reports that entry's speed and position
 * to the ItemClickListener. Touch and long-click on a row are handled by MiniRunesFloatBall's own
 * listeners.
 */
package com.alpha.runes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.util.DensityUtil;
import com.alpha.runes.util.ResourceUtil;
import com.alpha.runes.view.MiniRunesFloatBall;

import java.util.List;

public class AlphaSpeedFloatViewAdapter extends RecyclerView.Adapter<AlphaSpeedFloatViewAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every instance; each constructor call overwrites it, and the
     * ViewHolder constructor reads it to resolve view ids.
     */
    public static Context mContext;
    private List<SpeedList> dataList;
    private ItemClickListener itemClickListener;
    public static boolean isEdit;
    /**
     * Chooses the layout branch in onBindViewHolder; it is set together with the list in
     * setDataList.
     */
    public boolean isMiniBall;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView alpha_tv_float_view_speed;
        private final RelativeLayout alpha_rl_float_view_speed_root;
        public ViewHolder(View view) {
            super(view);
            // Ids are looked up by resource name through ResourceUtil rather than through
            // generated R constants.
            alpha_rl_float_view_speed_root = view.findViewById(ResourceUtil.getId(mContext,"alpha_rl_float_view_speed_root"));
            alpha_tv_float_view_speed = view.findViewById(ResourceUtil.getId(mContext,"alpha_tv_float_view_speed"));
        }

    }
    public interface ItemClickListener {
        void onClick(String value,int position);
    }

    public void setOnItemClickListener(AlphaSpeedFloatViewAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public AlphaSpeedFloatViewAdapter(Context mContext, List<SpeedList> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }
    public List<SpeedList> getDataList() {
        return dataList;
    }

    @NonNull
    @Override
    public AlphaSpeedFloatViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so the layout params get resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceUtil.getLayoutId(mContext,"alpha_float_view_item"), parent, false);

        return new AlphaSpeedFloatViewAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull AlphaSpeedFloatViewAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Only the position-3 margin check uses this value; the text, selection and click handling
        // use the position argument.
        int adapterPosition = viewHolder.getAdapterPosition();

        // A speed of "2" is shown as "x2".
        viewHolder.alpha_tv_float_view_speed.setText(String.format("x%s", dataList.get(position).getSpeed()));
        if (isMiniBall){
            // In the mini-ball layout the whole row root is 22dp tall; the regular branch below
            // sets the 22dp height on the text view instead.
            viewHolder.alpha_rl_float_view_speed_root.getLayoutParams().height= DensityUtil.dpToPx(mContext,22);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.alpha_tv_float_view_speed.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Only the fourth row (index 3) gets an extra 10dp bottom margin.
            if (adapterPosition==3) {
                params.bottomMargin=DensityUtil.dpToPx(mContext,10);
            } else {
                // a holder recycled from position 3 gives its margin back
                params.bottomMargin=0;
            }
            viewHolder.alpha_tv_float_view_speed.setTextSize(DensityUtil.dpToSp(mContext,9));
        }else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.alpha_tv_float_view_speed.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height= DensityUtil.dpToPx(mContext,22);
            viewHolder.alpha_tv_float_view_speed.setTextSize(DensityUtil.dpToSp(mContext,9));
        }

        //设置默认选中样式
        if (dataList.size()==1){
            // With a single entry, the text is always white and no background is set, so the row
            // keeps whatever background it already has.
            viewHolder.alpha_tv_float_view_speed.setTextColor(Color.parseColor("#ffffff"));
        }else {
            // The selected entry gets white text and the select background; every other entry gets
            // grey text and the default background.
            if (dataList.get(position).isSelected()){
                viewHolder.alpha_tv_float_view_speed.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.alpha_tv_float_view_speed.setTextSize(DensityUtil.dpToSp(mContext,9));
                viewHolder.alpha_rl_float_view_speed_root.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "alpha_bg_floatview_item_select"));
            }else {
                viewHolder.alpha_tv_float_view_speed.setTextColor(Color.parseColor("#C2C2C2"));
                viewHolder.alpha_tv_float_view_speed.setTextSize(DensityUtil.dpToSp(mContext,9));
                viewHolder.alpha_rl_float_view_speed_root.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "alpha_bg_floatview_item_default"));
            }
        }

        // The click listener captures the position from this bind and reports that entry's speed
        // string with it.
        viewHolder.alpha_rl_float_view_speed_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlphaSpeedFloatViewAdapter.this.itemClickListener.onClick(dataList.get(position).getSpeed(), position);
            }
        });

        // A new MiniRunesFloatBall touch handler and long-click handler are attached on every
        // bind.
        viewHolder.alpha_rl_float_view_speed_root.setOnTouchListener(new MiniRunesFloatBall.ImageviewOnTouch());
        viewHolder.alpha_rl_float_view_speed_root.setOnLongClickListener(new MiniRunesFloatBall.onLongClickListener());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setIsEdit(boolean isEdit) {
        AlphaSpeedFloatViewAdapter.isEdit = isEdit;
    }


    /**
     * Swaps in the new list and the layout mode, then notifyDataSetChanged rebinds all rows so
     * both changes show at once.
     */
    public void setDataList(List<SpeedList> dataList,boolean isMiniBall) {
        this.dataList = dataList;
        this.isMiniBall = isMiniBall;
        notifyDataSetChanged();
    }


    private void setBackground(RelativeLayout viewById, String backDrawable) {
        viewById.setBackgroundResource(ResourceUtil.getDrawableId(mContext,backDrawable));
    }

}
