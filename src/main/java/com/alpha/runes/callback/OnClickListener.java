/*
 * Single-method listener that receives an int selection, separate from Android's view click
 * listener.
 */
package com.alpha.runes.callback;

public interface OnClickListener {
    void onClick(int select);
}
