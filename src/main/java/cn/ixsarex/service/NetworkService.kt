/*
 * Watches connectivity while started. A Handler message on the main looper checks the network:
 * while connected it cancels any running timer and checks again a second later. Once offline it
 * starts a 15-second CountDownTimer, and when that finishes it starts UploadFileService with
 * KEY_HAS_UPLOAD_FAILURE set. onStartCommand rebuilds the timer and queues the first check, and
 * onDestroy removes queued checks and cancels the timer.
 */
package cn.ixsarex.service

import android.app.Service
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.util.Log
import cn.ixsarex.rights.sdk.upload.UploadFileService
import cn.ixsarex.utils.NetWorkUtil

/**
 * 使用Handler实现
 */
class NetworkService : Service() {

    internal var countDownTimer: CountDownTimer? = null
    /**
     * This flag keeps a running timer from being started again; it is reset when the timer
     * finishes or is cancelled.
     */
    internal var isStartTimer = false
    internal var mTimerHandler: Handler? = null

    private val mTimerCallback = Handler.Callback { msg ->
        if (msg.what == MESSAGE_NETWORKUPDATE) {
            if (!NetWorkUtil.isNetworkConnected(applicationContext)) {
                var temp = ""
                if (!isStartTimer) {
                    countDownTimer!!.start()
                    isStartTimer = true
                    temp = "网络监测服务启动"
                } else {
                    temp = "网络监测服务已启动"
                }
                Log.e("上传", temp)
            } else {
                Log.e("上传", "网络监测服务当前有网状态")
                countDownTimer!!.cancel()
                isStartTimer = false
                // Only the connected branch schedules another check, so checking stops once the
                // network is lost, and the timer runs on to onFinish.
                mTimerHandler!!.sendEmptyMessageDelayed(MESSAGE_NETWORKUPDATE, 1000)
            }
        }
        // Returning false passes the message on to the Handler's own handleMessage.
        false
    }

    private fun initdata() {
        // Cancelling the previous timer keeps repeated start commands from leaving two timers
        // running.
        countDownTimer?.cancel()
        isStartTimer = false
        countDownTimer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                isStartTimer = false
                val uploadIntent = Intent(applicationContext, UploadFileService::class.java)
                uploadIntent.putExtra(UploadFileService.KEY_HAS_UPLOAD_FAILURE, true)
                applicationContext?.startService(uploadIntent)

                Log.e("上传", "启动服务")
            }
        }
    }
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        mTimerHandler = Handler(this.mainLooper, mTimerCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        mTimerHandler?.removeMessages(MESSAGE_NETWORKUPDATE)
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
            isStartTimer = false
        }
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initdata()

        // Each start command queues another check, and checks queued by earlier starts stay in the
        // queue.
        mTimerHandler!!.sendEmptyMessageDelayed(MESSAGE_NETWORKUPDATE, 1000)
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private val MESSAGE_NETWORKUPDATE = 0
    }

}
