/*
 * Stand-in for the Cocos2d-x engine activity (org.cocos2dx.lib.Cocos2dxActivity of the game's customised engine).
 * Not the engine: a plain Activity whose _init() sets up an empty frame where the engine's GL view would go,
 * so the game activity built on it can come up.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;

    /** The engine's own set-up, called by the game activity from onCreate. */
    public void _init() {
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
