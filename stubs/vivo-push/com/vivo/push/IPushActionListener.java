// Stand-in for vivo push's IPushActionListener (not served by Maven Central).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
