package com.valrevia.entity;

/** A voucher/gift of the user, as the float views list them. */
public class Gift {
    private String id;
    private String code;
    private boolean checked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
