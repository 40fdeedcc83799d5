/*
 * Keeps one process-wide RunesFloatBall together with the activity and parameter map it is built
 * from. init stores the activity and map that the no-argument showFloatBall relies on, so init
 * must run first; the other overloads take them as arguments. showFloatBall and the two-argument
 * showDialog post creation of the ball to the UI thread, while the callback forms of showDialog
 * create it on the caller's thread. hideFloatBall hides the ball and drops it, so a later show
 * call builds a new one.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.dialog.DialogDismissListener;

import java.util.HashMap;

public class RunesFloatBallManager {

    private volatile static RunesFloatBallManager runesFloatBallManager;

    private RunesFloatBall runesFloatBall;

    private Activity mContext;

    private HashMap<String,String> map;

    private RunesFloatBallManager() {
    }


    public static RunesFloatBallManager getInstance() {
        if (runesFloatBallManager == null) {
            synchronized (AnimationManager.class) {
                // The inner check stops two threads that both saw null from building two managers,
                // and volatile makes the finished instance visible to other threads.
                if (runesFloatBallManager == null) {
                    runesFloatBallManager = new RunesFloatBallManager();
                }
            }
        }
        return runesFloatBallManager;
    }

    public void hideFloatBall(){
        // The reference is cleared after hiding, so the next show call builds a new ball.
        if(runesFloatBall != null){
            runesFloatBall.hideFloatBall();
            runesFloatBall = null;
        }
    }

    public void init(Activity context,HashMap<String,String> map){
        // Without this call, mContext is null and the no-argument showFloatBall fails with a
        // NullPointerException.
        this.mContext = context;
        this.map = map;
    }

    /**
     * The ball is assigned only when the posted runnable runs on the UI thread, so it can still be
     * null right after this returns; a second post before then finds it and builds none.
     */
    public void showFloatBall(){

        if(runesFloatBall == null){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (runesFloatBall == null) runesFloatBall = new RunesFloatBall(mContext,map);
                }
            });

        }
    }

    /**
     * Same as showFloatBall(), but the activity and map are used only for this build and are not
     * stored.
     */
    public void showFloatBall(Activity context, HashMap<String,String> map){

        if(runesFloatBall == null){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (runesFloatBall == null) runesFloatBall = new RunesFloatBall(context,map);
                }
            });

        }
    }

    public void showDialog(Activity mContext,HashMap<String,String> map) {

        if (runesFloatBall != null) {
            // An existing ball shows the dialog at once on the caller's thread, whether or not it
            // was built with the true flag.
            runesFloatBall.showDialog(mContext, map);
        } else {
            // Otherwise a ball is built with the true flag and shows the dialog on the UI thread,
            // after this method returns.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runesFloatBall = new RunesFloatBall(mContext,map,true);
                    runesFloatBall.showDialog(mContext, map);
                }
            });

        }

    }

    /**
     * Without an existing ball, one is created in the dialog variant on the caller's thread and
     * the dialog is shown with the callback.
     */
    public void showDialog(Activity context, HashMap<String,String> map, RunesDismissCallback runesDismissCallback) {
        if(runesFloatBall != null){
            runesFloatBall.showDialog(context,map,runesDismissCallback);
        }else{
            runesFloatBall = new RunesFloatBall(context,map,true);
            runesFloatBall.showDialog(context,map,runesDismissCallback);
        }
    }
    /**
     * Same as above, with a DialogDismissListener.
     */
    public void showDialog(Activity context, HashMap<String,String> map, DialogDismissListener dialogDismissListener) {
        if(runesFloatBall != null){
            runesFloatBall.showDialog(context,map,dialogDismissListener);
        }else{
            runesFloatBall = new RunesFloatBall(context,map,true);
            runesFloatBall.showDialog(context,map,dialogDismissListener);
        }
    }

}
