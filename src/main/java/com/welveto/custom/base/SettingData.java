package com.welveto.custom.base;

/**
 * One row of a settings choice list: a name, an optional note under it, and a flag (1 when the
 * row is the chosen one).
 */
public class SettingData {
    private String name;
    private String mark;
    private int flag;

    public SettingData(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }

    public SettingData(String name, String mark, int flag) {
        this.name = name;
        this.mark = mark;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
