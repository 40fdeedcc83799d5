/*
 * Shows a list of QGUserInfo.roleList entries as rows, each with the entry's game role name and
 * server name, for a RecyclerView. The row layout and its view ids are looked up by name at
 * runtime through QGSdkUtils.getResId with the adapter's Activity. A tap on any row is forwarded
 * to one optional OnItemClickListener, which is given no position, so it cannot tell which row was
 * tapped.
 */
package com.valrevia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrevia.entity.QGUserInfo;
import com.valrevia.utils.QGSdkUtils;

import java.util.List;

public class SwitchAccountRoleAdapter extends RecyclerView.Adapter<SwitchAccountRoleAdapter.ViewHolder> {
    public Activity context;
    /**
     * Held by reference, so changes made to the caller's list show up only after the adapter is
     * notified; getItemCount reads its size, so a null list fails on the first layout.
     */
    List<QGUserInfo.roleList> bindUsers;

    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SwitchAccountRoleAdapter(Activity context, List<QGUserInfo.roleList> bindUsers) {
        this.context = context;
        this.bindUsers = bindUsers;
    }


    @Override
    public int getItemCount() {
        return bindUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SwitchAccountRoleAdapter.ViewHolder holder, int position) {
        holder.switch_account_rname.setText(bindUsers.get(position).getGameRoleName());
        holder.switch_account_sname.setText(bindUsers.get(position).getServerName());
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still receives clicks.
        holder.nut_rl_item.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick();
            }
        });

    }

    @NonNull
    @Override
    public SwitchAccountRoleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout id comes from the adapter's Activity rather than the parent's context;
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(QGSdkUtils.getResId(context, "R.layout.qg_switch_account_list_role_item"), parent, false);
        return new ViewHolder(v);

    }

    /**
     * An inner (non-static) class so its constructor can use the outer Activity to look up view
     * ids; the views are found once per holder and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView switch_account_sname, switch_account_rname;
        public LinearLayout nut_rl_item;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);
            switch_account_sname = itemView.findViewById(QGSdkUtils.getResId(context, "R.id.switch_account_sname"));
            switch_account_rname = itemView.findViewById(QGSdkUtils.getResId(context, "R.id.switch_account_rname"));
            nut_rl_item = itemView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_item"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
