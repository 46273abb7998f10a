// Stand-in for iPlayer (com.android.iplayer), which no registry here serves: a plain video player at the
// renderer/device boundary, written from this app's callers only (RecoverWebUrlActivity). The controller is the
// framework's MediaController over the player's VideoView.
package com.android.iplayer.controller;

import android.content.Context;
import android.widget.MediaController;

public class VideoController extends MediaController {

    public VideoController(Context context) {
        super(context);
    }

    /** Drops the pending auto-hide and hides the controls. */
    public void stopDelayedRunnable() {
        hide();
    }
}
