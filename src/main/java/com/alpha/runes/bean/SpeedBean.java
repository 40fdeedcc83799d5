/*
 * Mutable pair of a speed label held as text and a selected flag, with only the default
 * constructor.
 */
package com.alpha.runes.bean;

public class SpeedBean {
    private String speed;
    private boolean selected;

    public String getSpeed() {
        return speed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
