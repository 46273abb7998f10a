/*
 * Plays an online video from the URL in the intent, using the iplayer VideoPlayer widget with its
 * default controls. initViews configures the player, then sets the source and prepares it. An
 * empty URL closes the screen with a toast instead. Lifecycle callbacks pass pause, resume and
 * destroy on to the player. The back key and the on-screen back button both go through
 * onBackPressed, which lets the player decide whether the activity may close.
 */
package cn.ixsarex.rights.viewer.recycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.RelativeLayout
import android.widget.Toast

import cn.ixsarex.activity.BaseActivity

import com.android.iplayer.controller.VideoController
import com.android.iplayer.widget.VideoPlayer
import com.android.iplayer.widget.WidgetFactory
import com.taldavo.tsa.R

/**
 * 在线视频播放
 */
class RecoverWebUrlActivity : BaseActivity() {

    companion object {
        private val CLASS_NAME = RecoverWebUrlActivity::class.java.simpleName
        private val EVIDENCE_URL = "$CLASS_NAME.URL"

        @JvmStatic
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, RecoverWebUrlActivity::class.java)
            intent.putExtra(EVIDENCE_URL, url)
            context.startActivity(intent)
        }
    }


    var controller: VideoController? = null
    var mVideoParams = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_aply)
        initViews()


    }

    private fun initViews() {
        // The controller is kept in a field so onBackPressed can stop its delayed tasks.
        controller = findViewById<VideoPlayer>(R.id.video_player).initController()
        WidgetFactory.bindDefaultControls(controller!!)

        findViewById<VideoPlayer>(R.id.video_player).setLandscapeWindowTranslucent(true)
        findViewById<VideoPlayer>(R.id.video_player).setZoomModel(0)
        findViewById<VideoPlayer>(R.id.video_player).setLoop(false)

        findViewById<VideoPlayer>(R.id.video_player).setProgressCallBackSpaceTime(300)
        findViewById<VideoPlayer>(R.id.video_player).setMobileNetwork(true)

        mVideoParams = "${intent.getStringExtra(EVIDENCE_URL)}"

        // Finishing and returning here means no source is set and the back-button listener is
        // never attached.
        if (TextUtils.isEmpty(mVideoParams)) {
            Toast.makeText(this@RecoverWebUrlActivity, "缺少必要参数", Toast.LENGTH_SHORT).show()
            this@RecoverWebUrlActivity.finish()
            return
        }

        if (findViewById<VideoPlayer>(R.id.video_player) != null) {
            // The player is reset before the new source is set and prepared.
            findViewById<VideoPlayer>(R.id.video_player).onReset()
            findViewById<VideoPlayer>(R.id.video_player).setDataSource(mVideoParams)
            findViewById<VideoPlayer>(R.id.video_player).prepareAsync()
        }

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * The controller's delayed runnable is stopped on every back press. The activity closes only
     * when the player's isBackPressed returns true; otherwise the press ends here.
     */
    override fun onBackPressed() {
        if (controller != null) {
            controller!!.stopDelayedRunnable()
        }
        if (findViewById<VideoPlayer>(R.id.video_player).isBackPressed) {
            super.onBackPressed()
        }
    }

    /**
     * The player view is still found after super.onDestroy, because the content view stays
     * attached to the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoPlayer>(R.id.video_player).onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true keeps the default key handling from closing the activity, so the back key
        // follows the same player check as the on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true

        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each lifecycle change is passed on to the player after the activity's own handling.
     */
    override fun onPause() {
        super.onPause()
        findViewById<VideoPlayer>(R.id.video_player).onPause()
    }

    override fun onResume() {
        super.onResume()

        findViewById<VideoPlayer>(R.id.video_player).onResume()
    }


}
