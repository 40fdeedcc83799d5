/*
 * Callbacks for clicks on, and removal of, a FloatingMagnetView.
 */
package com.alpha.runes.floatwindow;

public interface MagnetViewListener {
    /**
     * 点击监听
     *
     * @param magnetView 浮窗View
     */
    void onClick(FloatingMagnetView magnetView);

    void onRemove(FloatingMagnetView magnetView);
}
