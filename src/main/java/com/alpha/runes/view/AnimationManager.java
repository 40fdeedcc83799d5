/*
 * Holds at most one AnimationView in a lazily created singleton. showAnimation builds a view only
 * when none is held. destroyAnimation removes that view from its window and clears the slot, so
 * the next showAnimation creates a fresh one.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

public class AnimationManager {
	private static volatile AnimationManager animationManager;

	private AnimationView animationView;

	private AnimationManager() {

	}

	public static AnimationManager getInstance() {
		if (animationManager == null) {
			// Double-checked locking; the volatile field keeps another thread from seeing a partly
			// constructed instance.
			synchronized (AnimationManager.class) {
				if (animationManager == null) {
					animationManager = new AnimationManager();
				}
			}
		}
		return animationManager;
	}

	public void destroyAnimation() {
		if (animationView != null) {
			animationView.hideFloatView();
			animationView = null;
		}
	}

	public void showAnimation(Activity context, View floatView,HashMap<String,String> hashMap) {
		// While a view is held, further calls are ignored even if their arguments differ;
		// destroyAnimation must run before a new animation can be shown.
		if (animationView == null) {
			animationView = new AnimationView(context, floatView,hashMap);
		}
	}
}
