/*
 * Fetches the current player's red pack with a POST carrying the uid, parses the body as JSON and
 * shows it in a dialog. Failures, including a bad body or a view error, are only logged. The
 * dialog opens showing only the title. The first tap on the open button spins the progress view
 * for 600 ms and then fills in the amount and text, and the next tap dismisses it.
 */
package com.valrevia.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;

import org.json.JSONObject;

/**
 * The red pack shown after login (QGSdkUtils.showRedPack): asks the server for the player's red pack
 * (POST /v1/user/getRedPack) and shows its title, amount and text; the spinner turns until it is there.
 * No red pack for the player: nothing is shown.
 */
public class RedPackDialog {

    public static void show(final Activity activity) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    // A parse error or any exception while building the dialog lands in the catch
                    // below, so a bad body shows nothing.
                    open(activity, new JSONObject(t));
                } catch (Exception e) {
                    android.util.Log.e("quickgame", "red pack: " + e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {
                android.util.Log.d("quickgame", "no red pack: " + error);
            }
        };
        // The parameters and method go on the request before DataManager sends it, and the url is
        // the host constant plus the fixed path.
        request.addParameter(new QGParameter(activity).addParameter("uid", NutManager.getUID()).create())
                .post()
                .setUrl(Constant.HOST + "/v1/user/getRedPack");
        DataManager.getInstance().requestHttp(request);
    }

    private static void open(Activity activity, final JSONObject pack) {
        // A response that arrives after the activity began finishing would build a dialog on a
        // dying window, so it is dropped.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, QGSdkUtils.getResId(activity, "R.style.qg_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(QGSdkUtils.getResId(activity, "R.layout.nut_red_pack_dialog"));
        final IosProgressView progress = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_red_pack_progress"));
        final TextView title = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_red_pack_title"));
        final TextView amount = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_red_pack_amount"));
        final TextView desc = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_red_pack_desc"));
        TextView open = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_red_pack_open"));
        // optString gives an empty string for a missing key, so a pack without a title shows an
        // empty title line.
        title.setText(pack.optString("title"));
        // The spinner is hidden at open and runs only during the 600 ms after the first tap.
        progress.setVisibility(View.GONE);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount's visibility marks the step: once the amount is shown, a tap closes
                // the dialog. This relies on the layout not starting with the amount VISIBLE, or
                // the first tap would dismiss at once.
                if (amount.getVisibility() == View.VISIBLE) {
                    dialog.dismiss();
                    return;
                }
                progress.setVisibility(View.VISIBLE);
                progress.startAnimation();
                // The delayed reveal is posted on the tapped view, so it runs on the UI thread and
                // can update the dialog's views directly.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.stopAnimation();
                        progress.setVisibility(View.GONE);
                        amount.setText(pack.optString("amount"));
                        amount.setVisibility(View.VISIBLE);
                        desc.setText(pack.optString("desc"));
                        ((TextView) v).setText("收下");
                    }
                }, 600);
            }
        });
        dialog.show();
    }
}
