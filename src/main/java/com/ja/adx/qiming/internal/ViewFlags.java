/*
 * Holds five independent boolean view states (enabled, visible, pressed, selected and locked),
 * each with a plain setter and getter. Nothing here links the flags or reacts to changes, so any
 * rule between them lives in callers.
 */
package com.ja.adx.qiming.internal;

public class ViewFlags {
    /**
     * Every flag starts false until its setter is called.
     */
    public boolean enabled;
    public boolean visible;
    public boolean pressed;
    public boolean selected;
    public boolean locked;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getPressed() {
        return pressed;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getLocked() {
        return locked;
    }

}
