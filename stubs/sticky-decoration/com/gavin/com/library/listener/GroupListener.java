// Stand-in for StickyDecoration's GroupListener (com.gavin.com.library, JitPack only).
package com.gavin.com.library.listener;

public interface GroupListener {
    /** The group of the item at position; null or "" puts it in no group. */
    String getGroupName(int position);
}
