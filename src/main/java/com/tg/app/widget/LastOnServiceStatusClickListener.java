/*
 * Callback for a tap on a service-status view, with its id and open state.
 */
package com.tg.app.widget;

public interface LastOnServiceStatusClickListener {
    void onClick(int viewId, boolean isOpen);
}
