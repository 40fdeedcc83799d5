/*
 * Lists the accounts kept under "userInfo" in DataManager, one inflated row per bind user with its
 * nickname and a RecyclerView of that user's roles. A tap on the row and a tap on any of its roles
 * both go through pick. pick saves the chosen uid and nickname, calls getAccount with that user's
 * auth token and sale value, and finishes the host activity. The "other" button only leaves the
 * screen through forceBack. When the user info or any level below it is missing, the list stays
 * empty.
 */
package com.valrevia.fragment.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrevia.adapter.SwitchAccountRoleAdapter;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.utils.QGSdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooser of the accounts (bind users) of the player who logged in last, each with its game roles
 * (server and role name). Tapping an account or one of its roles logs that account in; the game hears
 * it through LoginCallback and SwitchAccountCallback.
 */
public class SwitchAccountFragment extends BaseFragment {

    @Override
    protected String getRootName() {
        // Layouts, ids and strings are named as "R.x.name" text; findView and getResId in this
        // class take the same form.
        return "R.layout.qg_fragment_switch_account";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_switch_account_title";
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        LinearLayout list = findView("R.id.qg_switch_account_list");
        Button other = findView("R.id.qg_switch_account_other");
        // This button only closes this screen and logs nobody in.
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceBack();
            }
        });
        QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // The button's listener is already set, so an empty list still leaves the user a way out.
        if (info == null || info.getUserdata() == null || info.getUserdata().getBindUsers() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (final QGUserInfo.BindUsers user : info.getUserdata().getBindUsers()) {
            // Inflating against the list with attach=false gives the row the list's layout params
            // without adding it; addView below adds it.
            View item = inflater.inflate(getResId("R.layout.qg_switch_account_item"), list, false);
            TextView name = item.findViewById(getResId("R.id.switch_account_nickname"));
            name.setText(user.getNickName());
            // The role adapter's listener also calls pick with this same user, so tapping a role
            // picks the account, not that particular role.
            View.OnClickListener choose = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(user);
                }
            };
            item.setOnClickListener(choose);
            RecyclerView roles = item.findViewById(getResId("R.id.switch_account_roles"));
            roles.setLayoutManager(new LinearLayoutManager(mActivity));
            // A null role list becomes an empty one, so the adapter always gets a list and the row
            // shows with no roles.
            List<QGUserInfo.roleList> roleList = user.getRoleList() == null ? new ArrayList<QGUserInfo.roleList>() : user.getRoleList();
            SwitchAccountRoleAdapter adapter = new SwitchAccountRoleAdapter(mActivity, roleList);
            adapter.setOnItemClickListener(new SwitchAccountRoleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    pick(user);
                }
            });
            roles.setAdapter(adapter);
            list.addView(item);
        }
    }

    /**
     * Stores the choice first, then asks for the account with this user's token and sale value.
     * The activity finishes right after getAccount is called, without waiting for any result here.
     */
    private void pick(QGUserInfo.BindUsers user) {
        QGSdkUtils.saveString(mActivity, "lastChooseUid", user.getUid());
        QGSdkUtils.saveString(mActivity, "lastChooseUserNickName", user.getNickName());
        getAccount(user.getAuthToken(), user.getSale());
        mActivity.finish();
    }
}
