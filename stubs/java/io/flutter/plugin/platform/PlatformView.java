/*
 * Stand-in for Flutter's platform view contract (Flutter's engine can't be had here).
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
