// Stand-in for iPlayer (com.android.iplayer), which no registry here serves: a plain video player at the
// renderer/device boundary, written from this app's callers only (RecoverWebUrlActivity). It plays the address
// given with the framework's VideoView (MediaPlayer underneath); the callers' display settings are kept and the
// ones a VideoView has no use for do nothing.
package com.android.iplayer.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.android.iplayer.controller.VideoController;

public class VideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private VideoController controller;
    private Uri source;
    private boolean loop;
    private int position;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnCompletionListener(player -> {
            if (loop) {
                videoView.start();
            }
        });
    }

    public VideoController initController() {
        controller = new VideoController(getContext());
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
        return controller;
    }

    public void setLandscapeWindowTranslucent(boolean translucent) {
    }

    /** 0 fits the video in the view, as the VideoView does. */
    public void setZoomModel(int model) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setProgressCallBackSpaceTime(int millis) {
    }

    /** Whether playing over mobile data is allowed without asking; this player never asks. */
    public void setMobileNetwork(boolean allowed) {
    }

    public void onReset() {
        videoView.stopPlayback();
        source = null;
        position = 0;
    }

    public void setDataSource(String address) {
        source = Uri.parse(address);
    }

    /** Loads the source and starts playing once it is prepared. */
    public void prepareAsync() {
        if (source != null) {
            videoView.setOnPreparedListener(player -> videoView.start());
            videoView.setVideoURI(source);
        }
    }

    /** True when the screen may close (this player has no full-screen mode to leave first). */
    public boolean isBackPressed() {
        return true;
    }

    public void onPause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onResume() {
        if (source != null && position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
