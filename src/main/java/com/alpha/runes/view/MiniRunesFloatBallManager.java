/*
 * Keeps one shared MiniRunesFloatBall and passes queries and UI calls to it. When no ball exists,
 * each query returns "", null or false, and each UI call does nothing. The showDialog and
 * showFloatBall variants create the ball inside runOnUiThread. That call runs at once on the UI
 * thread but only posts from any other thread, so the field can still be null right after a show
 * call returns. init only stores the activity and params for later. hideFloatBall hides the ball
 * and drops it, so the next show call builds a new one.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.dialog.DialogDismissListener;

import java.util.HashMap;
import java.util.List;

public class MiniRunesFloatBallManager {
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully built instance.
     */
    private static volatile MiniRunesFloatBallManager runesFloatBallManager;
    /**
     * Null until a show call's UI-thread task has run, and set back to null by hideFloatBall.
     */
    private MiniRunesFloatBall runesFloatBall;
    private Activity mContext;
    /**
     * Stored by init; only showFloatBall(Activity) reads it, so it is null there if init was not
     * called first.
     */
    private HashMap<String, String> map;
    private MiniRunesFloatBallManager() {
    }

    public String getCurrentSpeed() {
        if(runesFloatBall!=null){
            return runesFloatBall.getCurrentSpeed();
        }
        return "";
    }

    public List<SpeedList> getDataList() {
        if(runesFloatBall!=null){
            return runesFloatBall.getDataList();
        }
        return null;
    }

    public void hideFloatBall() {
        if(runesFloatBall!=null){
            runesFloatBall.hideFloatBall();
            // Dropping the reference makes the next show call construct a fresh ball rather than
            // reuse the hidden one.
            runesFloatBall =null;
        }
    }

    /**
     * Creates nothing; it only records state for the single-argument showFloatBall.
     */
    public void init(Activity context, HashMap<String, String> params) {
        this.mContext = context;
        map = params;
    }

    public boolean isShowing() {
        if(runesFloatBall!=null){
            return runesFloatBall.isShowing();
        }
        return false;
    }

    /**
     * The list is discarded when no ball exists yet.
     */
    public void setSpeedUi(List<SpeedList> runesSpeeds) {
        if(runesFloatBall==null){
        }else{
            runesFloatBall.setDataList(runesSpeeds);
        }
    }

    /**
     * With no ball, creation (third argument true) and showing happen in one UI-thread task. An
     * existing ball gets showDialog on the caller's thread.
     */
    public void showDialog(Activity context, HashMap<String, String> params) {
        if(runesFloatBall==null){
            context. runOnUiThread(()->{
                runesFloatBall=new MiniRunesFloatBall(context,params,true);
                runesFloatBall.showDialog(context,params);
            });

        }else{
            runesFloatBall.showDialog(context,params);
        }
    }

    public void showDialog(Activity context, HashMap<String, String> params, RunesDismissCallback runesDismissCallback) {

        if (runesFloatBall == null) {
            context. runOnUiThread(()->{
                runesFloatBall=new MiniRunesFloatBall(context,params,true);
                runesFloatBall.showDialog(context,params,runesDismissCallback);
            });
        } else {
            runesFloatBall.showDialog(context, params, runesDismissCallback);
        }
    }

    /**
     * Of the three showDialog overloads, only this one returns early on a null activity; the
     * others dereference it when no ball exists.
     */
    public void showDialog(Activity context,HashMap<String, String> params,DialogDismissListener callback ) {
        if (context == null) {
            return;
        }
        if (runesFloatBall == null) {
            context. runOnUiThread(()->{
                runesFloatBall=new MiniRunesFloatBall(context,params,true);
                runesFloatBall.showDialog(context,params,callback);
            });
        } else {
            runesFloatBall.showDialog(context, params, callback);
        }
    }

    /**
     * The parameter shadows the mContext field, and this method uses the parameter. An existing
     * hidden ball is shown again, while a null activity with no ball does nothing.
     */
    public void showFloatBall(Activity mContext){
        if (runesFloatBall== null) {
            if(mContext!=null){
                mContext. runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runesFloatBall =new MiniRunesFloatBall(mContext,map);
                    }
                });
            }
        } else {
            if(!runesFloatBall.isShowing()){
                runesFloatBall.show();
            }
        }
    }
    /**
     * Creates the ball only; if one already exists, nothing happens, even when it is hidden.
     */
    public void showFloatBall(Activity context, HashMap<String, String> params) {
        if (runesFloatBall == null) {
            context. runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runesFloatBall =new MiniRunesFloatBall(context,params);
                }
            });
        }
    }

    public void showGuide() {
        if (runesFloatBall == null) {
        } else {
            runesFloatBall.showGuide();
        }
    }

    public void showHideMiniBall(boolean isShow,boolean isHide) {
        if (runesFloatBall == null) {
        }else{
            runesFloatBall.showHideMiniBall(isShow,isHide);
        }
    }

    /**
     * Double-checked locking: the second check inside the lock stops two threads that both saw
     * null from creating two managers.
     */
    public static MiniRunesFloatBallManager getInstance(){
        if (runesFloatBallManager == null) {
            synchronized (MiniAnimationManager.class) {
                if (runesFloatBallManager == null) {
                    runesFloatBallManager = new MiniRunesFloatBallManager();
                }
            }
        }
        return runesFloatBallManager;
    }
}
