// Stand-in for Flutter's PlatformView (io.flutter embedding, not served by Maven Central).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
