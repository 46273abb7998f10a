/*
 * Streams an audio clip from the URL in the intent through one MediaPlayer, with a play/pause
 * button, a progress bar and elapsed/total time labels. initRadio prepares the player
 * asynchronously behind a wait dialog, and playback starts automatically when preparation
 * finishes. playradio starts a background thread that posts message 0 to mHandler about every 100
 * ms. The handler then reads position and duration on the main thread and updates the views. The
 * flag issoundshow decides what the next tap on the button does (true means play), and isplay
 * keeps the polling thread running. onDestroy releases the player and clears isplay so the loop
 * ends.
 */
package cn.ixsarex.rights.viewer.recycle

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.utils.Tools

import com.taldavo.tsa.R

import java.io.IOException

/**
 * 音频播放
 */

class RecoverSoundActivity : BaseActivity() {

    companion object {
        private val CLASS_NAME = RecoverSoundActivity::class.java.simpleName
        private val EVIDENCE_URL = "$CLASS_NAME.URL"

        @JvmStatic
        fun startActivity(context: Context, type: String) {
            val intent = Intent(context, RecoverSoundActivity::class.java)
            intent.putExtra(EVIDENCE_URL, type)
            context.startActivity(intent)
        }
    }
    var radioUrl = ""
    var player: MediaPlayer? = null
    private var issoundshow = true
    @Volatile private var isplay = true
    @Volatile private var pollThread: Thread? = null

    /**
     * The handler is created with the activity, so it runs on the main thread, and only there are
     * the views touched.
     */
    var mHandler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // Ticks that arrive after onDestroy has set the player to null are ignored.
                    if (player != null) {
                        "更新进度总时长" + player!!.duration
                        val currentPosition = player!!.currentPosition
                        val totalDuration = player!!.duration
                        val proBarPro: Int = findViewById<ProgressBar>(R.id.activity_probar).max
                        findViewById<ProgressBar>(R.id.activity_probar).max = proBarPro
                        // Integer maths, multiplied first so the result does not truncate to zero:
                        // with max 100, position 30000 ms and duration 120000 ms this gives
                        // 100*30000/120000 = 25.
                        val current: Int = proBarPro * currentPosition / totalDuration
                        findViewById<ProgressBar>(R.id.activity_probar).progress = current
                        // Reaching 100 is treated as the end: the pause icon is shown, the next
                        // tap plays again and the elapsed label is zeroed.
                        if (current == 100) {
                            findViewById<ImageView>(R.id.activity_imageplay).setBackgroundResource(R.mipmap.icon_radio_puse)
                            issoundshow = true
                            findViewById<TextView>(R.id.activity_starttime).text = "00:00:00"
                        } else {
                            // Positions are in milliseconds and are divided by 1000 before
                            // formatting.
                            findViewById<TextView>(R.id.activity_starttime).text = Tools.change(currentPosition / 1000)
                        }

                        findViewById<TextView>(R.id.activity_allttime).text = Tools.change(totalDuration / 1000)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * An existing player is reset to the idle state, because setDataSource is only allowed there;
     * a new one is created only on the first call.
     */
    private fun initRadio() {
        showWaitDialog(this, "音频加载中")
        try {
            if (player == null) {
                player = MediaPlayer()
            } else {
                player!!.reset()
            }
            player!!.setDataSource(radioUrl)
            // prepareAsync returns at once. The wait dialog stays up until the prepared listener
            // runs, or until an IOException is caught here.
            player!!.prepareAsync()
            findViewById<TextView>(R.id.activity_allttime).text = "00:00:00"
            findViewById<TextView>(R.id.activity_starttime).text = "00:00:00"
        } catch (e: IOException) {
            e.printStackTrace()
            dismissWaitDialog()
        }

        // On completion the UI returns to its start state, and isplay = false ends the polling
        // loop. seekTo(0) makes the next start play from the beginning.
        player!!.setOnCompletionListener {
            findViewById<ImageView>(R.id.activity_imageplay).setBackgroundResource(R.mipmap.icon_radio_puse)
            issoundshow = true
            isplay = false
            findViewById<TextView>(R.id.activity_starttime).text="00:00:00"
            player!!.seekTo(0)
        }

        player!!.setOnBufferingUpdateListener { _, i -> "缓存进度" + i + "%" }
        // Playback begins as soon as the stream is ready, and issoundshow becomes false so the
        // next tap pauses.
        player!!.setOnPreparedListener {
            dismissWaitDialog()
            playradio()
            issoundshow = false
        }
    }

    /**
     * Does nothing unless the player is playing. Clearing isplay stops the polling thread, and
     * callers set issoundshow themselves.
     */
    private fun pause() {
        if (player != null && player!!.isPlaying) {
            player!!.pause()
            isplay = false
            findViewById<ImageView>(R.id.activity_imageplay).setBackgroundResource(R.mipmap.icon_radio_puse)
        }
    }
    /**
     * Pauses before finishing; the player itself is released in onDestroy.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        pause()
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        setContentView(R.layout.activity_paly_sound)

        radioUrl = "${intent.getStringExtra(EVIDENCE_URL)}"
        initRadio()
        // issoundshow toggles the button between starting a new polling thread plus playback, and
        // pausing.
        findViewById<ImageView>(R.id.activity_imageplay).setOnClickListener {
            if (issoundshow) {
                playradio()
                issoundshow = false
            } else {
                pause()

                issoundshow = true
            }
        }

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            onBackPressed()
        }


    }

    /**
     * stop is called only while playing. release frees the player, and nulling it makes late
     * handler ticks skip their work.
     */
    override fun onDestroy() {

        if (player != null) {
            if (player!!.isPlaying) player!!.stop()

            player!!.release()
            player = null
        }
        isplay = false

        super.onDestroy()

    }

    /**
     * Each call starts a new polling thread that posts a tick roughly every 100 ms until isplay is
     * cleared or a later call starts a newer thread. The thread never touches views itself.
     */
    fun playradio() {
        // Set before the thread starts, so the loop condition holds on its first check.
        isplay = true
        pollThread = object : Thread() {
            override fun run() {
                while (isplay && pollThread === this) {
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    // Each tick is sent after the sleep, so the first progress update comes about
                    // 100 ms after playback starts.
                    mHandler.sendEmptyMessage(0)
                }
            }
        }
        pollThread!!.start()
        player!!.setVolume(50f, 50f)
        player!!.start()
        findViewById<ImageView>(R.id.activity_imageplay).setBackgroundResource(R.mipmap.icon_radio_play)
    }
}
