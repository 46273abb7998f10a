// Stand-in for iPlayer (com.android.iplayer), which no registry here serves: see VideoController.
package com.android.iplayer.widget;

import com.android.iplayer.controller.VideoController;

public final class WidgetFactory {

    private WidgetFactory() {
    }

    /**
     * The default controls (play/pause, seek bar, times) are the framework MediaController's own, which the player
     * attaches once its video is prepared: nothing more to bind.
     */
    public static void bindDefaultControls(VideoController controller) {
    }
}
