/*
 * Mutable row state for one speed entry: the speed text plus selected, checked and
 * delete-visibility flags, with a toString that lists all four fields.
 */
package com.alpha.runes.bean;

public class SpeedList {
    private String speed;
    /**
     * All three flags are false until set. setDelVisibility and isDelVisibility read and write the
     * field isDelVisibility, so no field named delVisibility exists.
     */
    private boolean Selected,Checked,isDelVisibility;

    public String getSpeed() {
        return speed;
    }

    public boolean isChecked() {
        return Checked;
    }

    public boolean isDelVisibility() {
        return isDelVisibility;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }

    public void setDelVisibility(boolean delVisibility) {
        isDelVisibility = delVisibility;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "SpeedList{" +
                "speed='" + speed + '\'' +
                ", Selected=" + Selected +
                ", Checked=" + Checked +
                ", isDelVisibility=" + isDelVisibility +
                '}';
    }
}
