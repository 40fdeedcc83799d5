/*
 * Counts the minutes played in one shared instance, using a main-thread Handler that runs a tick
 * once a minute. startWriteTime only sets the flag; the tick is scheduled by writeTime, so
 * writeTime must run after startWriteTime for counting to begin. stopWriteTime clears the flag and
 * cancels the pending tick. writeTime first loads the stored count from the folder's "time" file,
 * so each tick writes the running total back over that same file.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrevia.view.AlertDialog;

import java.io.File;
import java.io.FileWriter;

/**
 * Play-time record of a player who is not a verified adult: while started, the minutes played are
 * written each minute to the file "time" in the given folder; showDiaLog tells the player the rule.
 */
public class WriteTimeUtils {
    /**
     * Created on the first getInstance call, with no synchronization.
     */
    private static WriteTimeUtils instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean writing;
    private File file;
    private int minutes;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again here, so a tick already queued when stopWriteTime clears
            // it does nothing. The tick reschedules itself only after saving, which gives one
            // write per minute.
            if (!writing) {
                return;
            }
            minutes++;
            save();
            handler.postDelayed(this, 60 * 1000L);
        }
    };

    public static WriteTimeUtils getInstance() {
        if (instance == null) {
            instance = new WriteTimeUtils();
        }
        return instance;
    }

    public void startWriteTime() {
        writing = true;
    }

    public void stopWriteTime() {
        writing = false;
        handler.removeCallbacks(tick);
    }

    /** Continues the count kept in dirPath/time and adds a minute each minute while started. */
    public void writeTime(Activity activity, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("quickgame", "writeTime: cannot create " + dirPath);
            return;
        }
        file = new File(dir, "time");
        // Reset before reading, so a missing or unreadable file starts from 0. A file holding
        // "42\n" resumes at 42 once trimmed.
        minutes = 0;
        if (file.exists()) {
            try {
                minutes = Integer.parseInt(new String(java.nio.file.Files.readAllBytes(file.toPath())).trim());
            } catch (Exception e) {
                minutes = 0;
            }
        }
        // Removing any queued tick first stops a repeated writeTime call from running two chains,
        // which would add two minutes every minute.
        handler.removeCallbacks(tick);
        if (writing) {
            handler.postDelayed(tick, 60 * 1000L);
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        // false means overwrite, so the file always holds only the latest total as decimal text.
        try (FileWriter w = new FileWriter(file, false)) {
            w.write(String.valueOf(minutes));
        } catch (Exception e) {
            Log.e("quickgame", "writeTime: " + e.getMessage());
        }
    }


    /** type 3: a verified minor; 7: a player not verified yet. */
    public void showDiaLog(final Activity activity, int type) {
        String msg = type == 3
                ? "您已完成实名认证，根据国家防沉迷规定，未成年人仅可在周五、周六、周日和法定节假日每日20时至21时进行游戏。"
                : "您尚未完成实名认证，根据国家防沉迷规定，游戏时长将受到限制，请尽快完成实名认证。";
        // The dialog is built on the UI thread, so showDiaLog can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty left text hides that button, and hideClose below removes the close
                // mark, so "我知道了" is the only button shown; its right-click handler dismisses the
                // dialog.
                final AlertDialog dialog = new AlertDialog(activity, null, "防沉迷提示", msg, "", "我知道了") {
                    @Override
                    public void onDismiss() {
                    }
                };
                dialog.setClickListener(new AlertDialog.onClick() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                    }
                });
                dialog.hideClose();
                dialog.show();
            }
        });
    }
}
