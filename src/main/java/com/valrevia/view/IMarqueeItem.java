/*
 * Contract for items that supply their own marquee text.
 */
package com.valrevia.view;

public interface IMarqueeItem {
    /**
     * 获取当前item的描述
     */
    CharSequence marqueeMessage();
}
