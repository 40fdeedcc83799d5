/*
 * Shows the quick speed choices as "<speed>x" rows, where only the selected row has a white
 * rounded background. Tapping a row makes it the only selected entry. The list is then pushed to
 * MiniRunesFloatBallManager's speed UI and saved as JSON under "QuickSpeedList" in preferences.
 * The row at index 3 is the custom speed entry: tapping it while it is already selected opens the
 * custom speed dialog and hides the MiniRunesDialogManagerNew dialog. setDataList follows the same
 * sync-and-save path and also hands the list to MiniRunesQuickSpeedSettingManager. A static
 * Activity set by the constructor is used for every resource lookup and for opening the dialog.
 */
package com.alpha.runes.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.dialog.AlertDialog;
import com.alpha.runes.dialog.DialogInterface;
import com.alpha.runes.util.DensityUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;
import com.alpha.runes.view.MiniRunesCustomerSpeedViewManager;
import com.alpha.runes.view.MiniRunesDialogManagerNew;
import com.alpha.runes.view.MiniRunesFloatBallManager;
import com.alpha.runes.view.MiniRunesQuickSpeedSettingManager;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlphaSpeedQuickSetAdapter extends RecyclerView.Adapter<AlphaSpeedQuickSetAdapter.ViewHolder> {

    public  AlphaSpeedQuickSetAdapter.SetOnItemClickListener setOnItemClickListener;
    /**
     * Static and overwritten by each constructor; the ViewHolder id lookups, the dp conversions
     * and the custom speed dialog all read it.
     */
    public static Activity context ;
    private List<SpeedList> dataList;
    private AlertDialog alertDialog;
    private int lastPosition;
    public RemoveClickListener removeClickListener;
    public static boolean isLongClick;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout alpha_speed_up_list;
        private final TextView alpha_tv_speed;

        private final LinearLayout alpha_ll_customer_desc;
        private final TextView alpha_tv_speed_desc;
        private final LinearLayout ll_customer_speed;

        public ViewHolder(View view) {
            super(view);
            alpha_speed_up_list= view.findViewById(ResourceUtil.getId(context,"alpha_speed_up_list"));
            alpha_tv_speed= view.findViewById(ResourceUtil.getId(context,"alpha_tv_speed"));
            alpha_ll_customer_desc= view.findViewById(ResourceUtil.getId(context,"alpha_ll_customer_desc"));
            alpha_tv_speed_desc= view.findViewById(ResourceUtil.getId(context,"alpha_tv_speed_desc"));
            ll_customer_speed= view.findViewById(ResourceUtil.getId(context,"ll_customer_speed"));
        }
    }


    public interface SetOnItemClickListener {
        void onItemClick(int position);
    }

    public interface RemoveClickListener {
        void onClick();
    }

    public AlphaSpeedQuickSetAdapter(Activity context, List<SpeedList> dataList) {
        AlphaSpeedQuickSetAdapter.context = context;
        this.dataList = dataList;
    }

    public List<SpeedList> getDataList() {
        return dataList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(ResourceUtil.getLayoutId(context,"alpha_speed_up_dialog_item"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        int adapterPosition = viewHolder.getAdapterPosition();
        // The row's params are reset on each bind: 45dp tall, centred in the parent, 10dp margins
        // left and right, and no vertical margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.alpha_speed_up_list.getLayoutParams();
        params.height= DensityUtil.dpToPx(context,45);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(DensityUtil.dpToPx(context,10),DensityUtil.dip2px(context,0),
            DensityUtil.dpToPx(context,10),DensityUtil.dip2px(context,0));
        viewHolder.alpha_speed_up_list.setLayoutParams(params);
        // A fresh state-list background is built on each bind, so the selected/normal look comes
        // from setSelected on the row rather than from a drawable resource.
        StateListDrawable sld = new StateListDrawable();

        // Normal state with gray background
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.parseColor("#2d2d2d")); // Dark gray background
        normalDrawable.setCornerRadius(DensityUtil.dpToPx(context,10));
        // Selected state with white background
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(Color.parseColor("#ffffff")); // White background
        selectedDrawable.setCornerRadius(DensityUtil.dpToPx(context,10));
        // Add states
        sld.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        sld.addState(new int[]{}, normalDrawable); // Normal state

        viewHolder.alpha_speed_up_list.setBackground(sld);
        // A speed of "1.5" shows as "1.5x".
        viewHolder.alpha_tv_speed.setText(dataList.get(adapterPosition).getSpeed()+"x");
        // Only the custom speed entry (position 3) shows its description
        if (adapterPosition!=3){
            viewHolder.alpha_ll_customer_desc.setVisibility(View.GONE);
        }else {
            viewHolder.alpha_ll_customer_desc.setVisibility(View.VISIBLE);
        }

        // Both branches use the same text sizes and differ only in colour and selected state:
        // black text on the white selected background, white text on the gray normal one.
        if (dataList.get(adapterPosition).isSelected()) {
            viewHolder.alpha_tv_speed.setTextColor(Color.parseColor("#000000"));
            viewHolder.alpha_tv_speed.setTextSize(DensityUtil.dpToSp(context,12));
            viewHolder.alpha_tv_speed_desc.setTextSize(DensityUtil.dpToSp(context,10));
            viewHolder.alpha_tv_speed_desc.setTextColor(Color.parseColor("#000000"));
            viewHolder.alpha_speed_up_list.setSelected(true);
        } else {
            viewHolder.alpha_tv_speed.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.alpha_tv_speed.setTextSize(DensityUtil.dpToSp(context,12));
            viewHolder.alpha_tv_speed_desc.setTextSize(DensityUtil.dpToSp(context,10));
            viewHolder.alpha_tv_speed_desc.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.alpha_speed_up_list.setSelected(false);
        }

        // The handler keeps the position from this bind, which can lag behind if rows move before
        // the next rebind.
        viewHolder.alpha_speed_up_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterPosition==3){
                    // The check runs before setSelected below, so it sees the state from before
                    // this tap. The first tap on the custom entry only selects it; a second tap
                    // opens the dialog.
                    if (dataList.get(adapterPosition).isSelected()){
                        // Every DialogInterface callback passed here is empty, so this adapter
                        // does not react to any event from the custom speed dialog.
                        MiniRunesCustomerSpeedViewManager.getInstance().showDialog(AlphaSpeedQuickSetAdapter.context, new DialogInterface() {
                            @Override
                            public void isInitSuccess() {

                            }

                            @Override
                            public void StartPauseListener(boolean islPlay) {

                            }

                            @Override
                            public void VisibilityListener() {

                            }

                            @Override
                            public void JiaListener() {

                            }

                            @Override
                            public void JianListener() {

                            }

                            @Override
                            public void DismissListener() {

                            }
                        });
                        // Hides the MiniRunesDialogManagerNew dialog once the custom speed view
                        // has been asked to show.
                        MiniRunesDialogManagerNew.getInstance().hide(false);
                    }
                }

                setSelected(adapterPosition);
                notifyDataSetChanged();
            }
        });

    }

    private void setBackground(RelativeLayout viewById, String backDrawable) {
        viewById.setBackgroundResource(ResourceUtil.getDrawableId(context,backDrawable));
    }

    private void showRemoveDialog(int position, RelativeLayout view) {
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnRemoveClickListener(RemoveClickListener removeClickListener){
        this.removeClickListener=removeClickListener;
    }
    public void setItemClickListener(SetOnItemClickListener setOnItemClickListener){
        this.setOnItemClickListener=setOnItemClickListener;
    }

    /**
     * Leaves exactly one entry selected when position is in range. For example, position 2 in a
     * four-entry list gives false, false, true, false; a position outside the list clears every
     * flag. The float ball, the rows and the saved copy are then updated in that order.
     */
    private void setSelected(int position) {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelected(i == position);
        }
        setFloatViewData();
        notifyDataSetChanged();
        saveData();

    }

    private void setFloatViewData() {
        // Passes this adapter's own list object, so the float ball sees the same entries and
        // selection flags.
        MiniRunesFloatBallManager.getInstance().setSpeedUi(dataList);
    }


    /**
     * The float ball and preferences are updated before the rows are rebound, and
     * MiniRunesQuickSpeedSettingManager receives the list last.
     */
    public void setDataList(List<SpeedList> dataList) {
        this.dataList = dataList;
        setFloatViewData();
        saveData();
        notifyDataSetChanged();

        MiniRunesQuickSpeedSettingManager.getInstance().setDataList(dataList);
    }

    /**
     * Writes each entry as {"speed": ..., "select": ...} into one JSON array. For example, two
     * entries with the second one selected become
     * [{"speed":"1","select":false},{"speed":"2","select":true}]. An entry whose put fails is
     * logged and left out, and the rest are still saved.
     */
    private void saveData() {
        JSONArray jsonArray = new JSONArray();
        for (SpeedList speedList : dataList) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("speed", speedList.getSpeed());
                jsonObject.put("select", speedList.isSelected());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                Log.e("AlphaSpeedQuickSetAdapter", Objects.requireNonNull(e.getMessage()));
            }
        }
        // The whole array replaces whatever string was stored under "QuickSpeedList" before.
        PreferencesUtil.saveString(context, "QuickSpeedList", jsonArray.toString());
    }


}
