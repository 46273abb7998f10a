/*
 * Shows one image full screen, loaded by Glide from the URL passed in the intent. It can also show
 * a badge image and a share action. The three startActivity overloads differ only in how many
 * extras they put into the intent. onCreate reads each extra on its own: with no type the badge is
 * hidden, and with no path there is no share button. The share action is added only if the path
 * names a file that exists when the screen opens.
 */
package cn.ixsarex.rights.viewer.recycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.ToastUtil

import com.bumptech.glide.Glide
import com.taldavo.tsa.R

import java.io.File

/**
 * desc   : 图片预览界面
 */
class RecoverPictureActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys are prefixed with the simple class name, so they cannot collide with
         * extras that use the same suffixes in the sibling screens.
         */
        private val CLASS_NAME = RecoverPictureActivity::class.java.simpleName
        private val EVIDENCE_URL = "$CLASS_NAME.URL"
        private val EVIDENCE_TYPE = "$CLASS_NAME.TYPE"
        private val EVIDENCE_PATH = "$CLASS_NAME.PHTH"

        @JvmStatic
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, RecoverPictureActivity::class.java)
            intent.putExtra(EVIDENCE_URL, url)

            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity( context: Context,  url: String,  type: String) {
            val intent = Intent(context, RecoverPictureActivity::class.java)
            intent.putExtra(EVIDENCE_URL, url)
            intent.putExtra(EVIDENCE_TYPE, type)

            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity( context: Context,   url: String,  type: String,  path: String) {
            val intent = Intent(context, RecoverPictureActivity::class.java)
            intent.putExtra(EVIDENCE_URL, url)
            intent.putExtra(EVIDENCE_TYPE, type)
            intent.putExtra(EVIDENCE_PATH, path)

            context.startActivity(intent)
        }
    }
    var imageUrl  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call and the window
        // flags come before the layout is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))

        setContentView(R.layout.activity_picture)
        setTitleLeftimg(R.mipmap.back)
        imageUrl = "${intent.getStringExtra(EVIDENCE_URL)}"
        val type = intent.getStringExtra(EVIDENCE_TYPE) ?: ""
        // The badge is shown for any non-empty type. A type that matches neither string below
        // keeps whatever image the layout gives the view.
        findViewById<ImageView>(R.id.image_type).visibility = if (type.isNotEmpty()) View.VISIBLE else View.GONE
        if (type == resources.getString(R.string.hint_four)) {
            findViewById<ImageView>(R.id.image_type).setImageResource(R.mipmap.qianfei_bg)
        } else if (type == resources.getString(R.string.hint_five)) {
            findViewById<ImageView>(R.id.image_type).setImageResource(R.mipmap.yufufei_bg)
        }

        // Glide loads asynchronously into the preview view. An empty URL only shows a message, and
        // the screen stays open.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(findViewById<ImageView>(R.id.image_prew))
        } else {
            ToastUtil.ShowDialog(this, "图片地址异常")
        }

                val path = intent.getStringExtra(EVIDENCE_PATH) ?: ""
                // The file is checked only once, here. The path is copied into a local value that
                // the click listener captures, and that listener starts sharing through TsaUtils.
                if (path.isNotEmpty()) {
                    if (File(path).exists()) {
                        val sharePath = path
                        setTitleright("分享", NoDoubleClickListener(object : NoDoubleClick {
                            override fun onMultiClick(view: View) {
                                TsaUtils.showShareActivity(this@RecoverPictureActivity, sharePath)
                            }
                        }))

                    }
                }



    }
}
