/*
 * Has two parts. The static onInit takes the notice from the init answer, keeps it as "noticeData"
 * and sets the Constant.notice* flags. The fragment later shows the kept notice and counts each
 * showing under "noticeShown_<id>". When it is closed with the box ticked, it saves dontShow. The
 * count written here is the one onInit compares with showTimes on the next init.
 */
package com.valrevia.fragment.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevia.constant.Constant;
import com.valrevia.entity.NoticeData;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * The notice popup (TempActivty from=notice): the notice that came with the init answer. Ticking
 * "不再显示" saves dontShow=true, which NutLoginManager.runnable reads before opening it again.
 */
public class NoticeFragment extends BaseFragment {
    /**
     * Read in onClicks; it is found before any click can reach that method.
     */
    private CheckBox mDontShow;

    /**
     * Keeps the init answer's notice as "noticeData" and sets the Constant.notice* flags that gate the
     * popup: where it shows (showNode), this channel and version, and how often (showTimes, 0 = always).
     */
    public static void onInit(Context context, JSONObject notice) {
        // A null notice stores nothing and leaves the flags as they were.
        if (notice == null) {
            return;
        }
        NoticeData data = notice.toJavaObject(NoticeData.class);
        DataManager.getInstance().putData("noticeData", data);
        // Missing or non-numeric showNode becomes 0 through parse.
        Constant.noticeShowNode = parse(data.getShowNode());
        String channels = data.getChannelCode();
        // Wrapping both sides in commas matches whole entries only: channels "12,34" give
        // ",12,34,", which holds ",34," but not ",3,". An empty list means every channel.
        Constant.noticeChannelCodeShow = TextUtils.isEmpty(channels) || ("," + channels + ",").contains("," + Constant.CHANNEL_ID + ",");
        String version = "";
        // If the lookup fails, version stays "", so any non-empty versionNo counts as a mismatch.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        Constant.noticeVersionNoIsEquals = TextUtils.isEmpty(data.getVersionNo()) || data.getVersionNo().equals(version);
        int times = parse(data.getShowTimes());
        // Example: showTimes 3 and a stored count of "2" gives 2 < 3, so the notice shows. After
        // the third showing the count is 3 and it stops. A missing count parses to 0.
        Constant.noticeTimesNeedShow = times == 0 || parse(QGSdkUtils.getString(context, "noticeShown_" + data.getId())) < times;
    }

    /**
     * Any failure, null input included, returns 0, so an absent or bad value reads as zero.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_notice";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        NoticeData data = (NoticeData) DataManager.getInstance().getData("noticeData");
        TextView title = findView("R.id.qg_notice_title");
        TextView content = findView("R.id.qg_notice_content");
        mDontShow = findView("R.id.qg_notice_dont_show");
        Button close = findView("R.id.qg_notice_close");
        // The listener is set before the null check, so the close button works even when no notice
        // was kept.
        close.setOnClickListener(listener);
        if (data == null) {
            return;
        }
        title.setText(data.getTitle());
        content.setText(data.getContent());
        String key = "noticeShown_" + data.getId();
        // Adds one to the stored count each time the view is built: no entry parses to 0 and
        // becomes "1".
        QGSdkUtils.saveString(mActivity, key, String.valueOf(parse(QGSdkUtils.getString(mActivity, key)) + 1));
        Constant.isNoticeShowed = true;
    }

    @Override
    public void onClicks(int id) {
        // The id is not checked, so any click routed here closes the popup.
        if (mDontShow.isChecked()) {
            QGSdkUtils.saveString(mActivity, "dontShow", "true");
        }
        mActivity.finish();
    }
}
