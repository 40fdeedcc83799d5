/*
 * Binds a list of Gift objects to rows inflated from a layout looked up by name, reusing
 * convertView. The adapter never changes a Gift itself. A click on a box passes the position and
 * the box's new state to the listener, and the row shows gift.isChecked() again whenever getView
 * runs.
 */
package com.valrevia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrevia.entity.Gift;
import com.valrevia.entity.InitData;
import com.valrevia.utils.QGSdkUtils;

import java.util.List;

/**
 * Rows of the gift list float: the gift's code and a box to mark it. Ticking the box reports the
 * row and the state asked for; the row shows the gift's own state once the list is refreshed.
 */
public class FloatViewGiftsAdapter extends BaseAdapter {

    public interface onSelectItemListener {
        void onClick(int pos, boolean isChecked);
    }

    private final Context context;
    private final List<Gift> gifts;
    private final InitData initData;
    private onSelectItemListener listener;

    public FloatViewGiftsAdapter(Context context, List<Gift> gifts, InitData initData) {
        this.context = context;
        this.gifts = gifts;
        this.initData = initData;
    }

    public void setOnSelectItemListener(onSelectItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView, which index the list directly, are
        // reached only when the count is above 0.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Gift getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    QGSdkUtils.getResId(context, "R.layout.nut_item_float_view_gift"), parent, false);
        }
        Gift gift = gifts.get(position);
        TextView code = convertView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_gift_code"));
        CheckBox mark = convertView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_cb_gift_mark"));
        code.setText(gift.getCode());
        // The checked state is reset from the model on every bind; otherwise a recycled row would
        // keep another gift's state.
        mark.setChecked(gift.isChecked());
        // An OnClickListener is used instead of OnCheckedChangeListener, so the setChecked call
        // above does not fire the callback. The position is captured on each bind, so a recycled
        // row reports its current position.
        mark.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(position, mark.isChecked());
            }
        });
        return convertView;
    }
}
