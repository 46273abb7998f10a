/*
 * Shows the details of one deleted evidence item and, when the type is 0, lets the user restore
 * it. startActivity puts a type and a RecycleEvidenceItem into the intent. onCreate reads them
 * back, asks RecoverableDetailsModel for the item's details, sets up the title bar and then
 * attaches the observers. The details observer parses the JSON response and fills the views, while
 * the restore observer handles RecoverableModel's result and closes the screen on success.
 * typeRecover decides whether the restore button, the file card and the file-specific fields are
 * used.
 */
package cn.ixsarex.rights.viewer.recycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.cardview.widget.CardView

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools

import com.alibaba.fastjson.JSON
import com.taldavo.tsa.R

class RecoverableDetailsActivity : BaseActivity() {
    /**
     * Both view models come from viewModels(), so they are scoped to this activity and survive
     * configuration changes.
     */
    val recoverableDetailsModel by viewModels<RecoverableDetailsModel>()
    val recoverableModel by viewModels<RecoverableModel>()
    /**
     * Filled in onCreate from the intent; the restore button sends this same object to
     * restoreEvidence.
     */
    var recoverableItem: RecycleEvidenceItem? = null
    /**
     * Read from the intent with a default of 0, so an intent without the type behaves like type 0
     * and shows the restore flow.
     */
    var typeRecover = 0

    companion object {
        private val CLASS_NAME = RecoverableDetailsActivity::class.java.getSimpleName()
        /**
         * Both extra keys start with the class's simple name, so they cannot clash with extras
         * that other screens put under plain keys.
         */
        private val TYPE_EVIDENCE = CLASS_NAME + ".TYPE"
        private val EVIDENCE_ITEM = CLASS_NAME + ".ITEM"


        @JvmStatic
        fun startActivity(context: Context, type:Int,recoverItem: RecycleEvidenceItem) {
            val intent = Intent(context, RecoverableDetailsActivity::class.java)
            intent.putExtra(TYPE_EVIDENCE, type)
            intent.putExtra(EVIDENCE_ITEM, recoverItem)
            context.startActivity(intent)
        }
    }

    private fun setObservers() {
        recoverableDetailsModel!!.recoverDetailsLiveData.observe(this) { recycleEvidenceListData ->
            when (recycleEvidenceListData.status) {
                ApiResponse.Status.SUCCESS -> {
                    // The response data is JSON text. Its "data" field is itself a JSON string, so
                    // it is parsed a second time below.
                    val data1 = JSON.parseObject(recycleEvidenceListData.data)
                    // get returns the raw parsed value, and == uses equals, so this branch runs
                    // only when code was parsed as the string "7000".
                    if (data1.get("code") == "7000") {
                        //文件名称
                        val data = JSON.parseObject(data1.getString("data"))
                        findViewById<TextView>(R.id.file_name_text_view).text =
                            data.getString("fileName")
                        findViewById<TextView>(R.id.beizhu_name_text_view).text =
                            data.getString("remarkName")
                        findViewById<TextView>(R.id.evidence_file_type_text_view).text =
                            Tools.getbusinessType(data.getString("businessType"))
                        // tsAt and createdAt are both passed through Tools.timeStamp2Date before
                        // display.
                        findViewById<TextView>(R.id.evidence_time_text_view).text =
                            Tools.timeStamp2Date(data.getString("tsAt"))
                        findViewById<TextView>(R.id.evidence_location_text_view).text =
                            Tools.timeStamp2Date(data.getString("createdAt"))
                        findViewById<TextView>(R.id.digital_fingerprint_text_view).text =
                            data.getString("operator")
                        // Only type 0 fills the file card, which onCreate makes visible only for
                        // that type.
                        if (typeRecover == 0) {
                            findViewById<TextView>(R.id.evidence_name_text_view).text =
                                data.getString("fileName")
                            // A businessType that matches none of these five cases leaves the icon
                            // as the layout set it.
                            when (data.getString("businessType")) {
                                "GUARD_TAKE_PHOTO" -> {
                                    findViewById<ImageView>(R.id.evidence_icon_image_view).setImageResource(
                                        R.mipmap.ic_camera_blue
                                    )
                                }
                                "GUARD_RECORD_VIDEO" -> {
                                    findViewById<ImageView>(R.id.evidence_icon_image_view).setImageResource(
                                        R.mipmap.ic_video_blue
                                    )
                                }
                                "GUARD_RECORD_SCREEN" -> {
                                    findViewById<ImageView>(R.id.evidence_icon_image_view).setImageResource(
                                        R.mipmap.ic_screen_blue
                                    )
                                }
                                "GUARD_RECORD_AUDIO" -> {
                                    findViewById<ImageView>(R.id.evidence_icon_image_view).setImageResource(
                                        R.mipmap.ic_radio_blue
                                    )
                                }
                                "GUARD_EVIDENCE_WEBPAGE" -> {
                                    findViewById<ImageView>(R.id.evidence_icon_image_view).setImageResource(
                                        R.mipmap.ic_web_blue
                                    )
                                }
                            }
                            findViewById<TextView>(R.id.evidence_size_text_view).text =
                                data.getString("proofSize")
                            // The listener captures this response's data, so a later response
                            // replaces the listener rather than changing this one.
                            findViewById<LinearLayout>(R.id.pdf_end_layout)
                                .setOnClickListener {
                                    val url = data.getString("pdfThumbnailUrl")
                                    RecoverPictureActivity.startActivity(this, url)
                                }
                            // With no applyFileUrl, the second text view is shown instead and the
                            // clickable view is hidden, so no empty URL is ever opened.
                            if (TextUtils.isEmpty(data.getString("applyFileUrl"))) {
                                findViewById<TextView>(R.id.evidence_view_text_view_two).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.evidence_view_text_view).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.evidence_view_text_view_two).visibility = View.GONE
                                findViewById<TextView>(R.id.evidence_view_text_view).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.evidence_view_text_view).setOnClickListener {
                                    // Photo and webpage files open in the picture viewer and audio
                                    // opens in the sound screen. Every other type, video and
                                    // screen recording included, falls through to the web URL
                                    // screen.
                                    if (data.getString("businessType").equals("GUARD_TAKE_PHOTO") || data.getString("businessType").equals("GUARD_EVIDENCE_WEBPAGE")) {
                                        val url = data.getString("applyFileUrl")
                                        RecoverPictureActivity.startActivity(this, url)
                                    } else if (data.getString("businessType").equals("GUARD_RECORD_AUDIO")) {
                                        val url = data.getString("applyFileUrl")
                                        RecoverSoundActivity.startActivity(this, url)
                                    } else{
                                        val url = data.getString("applyFileUrl")
                                        RecoverWebUrlActivity.startActivity(this, url)
                                    }
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(
                            data1.getString("message")
                                ?.toString()
                        )
                    ) {
                        // When the code does not match, the server's message is shown if there is
                        // one; otherwise the fixed network error text is used.
                        ToastUtil.ShowDialog(this, data1.getString("message"))
                    } else {
                        ToastUtil.ShowDialog(this, "网络异常,请检查网络后再次重试!")
                    }
                }
                // ERROR status goes to TsaUtils.zhuGeNetworkMethod with the fixed message, and any
                // other status, such as a loading state, is ignored.
                ApiResponse.Status.ERROR -> TsaUtils.zhuGeNetworkMethod(
                    this,
                    "网络异常,请检查网络后再次重试!"
                )
                else -> {}
            }
        }
        recoverableModel!!.evidenceRestoreLiveData.observe(this) { recycleEvidenceListData ->
            when (recycleEvidenceListData.status) {
                ApiResponse.Status.SUCCESS -> {
                    // The restore result is a pair whose second element holds the JSON body.
                    val data1 = JSON.parseObject(recycleEvidenceListData.data?.second)
                    if (data1.get("code") == "7000") {
                        ToastUtil.ShowDialog(this, "已恢复至证据列表")
                           // Closing the screen after a successful restore keeps the user from
                           // restoring the same item again.
                           finish()
                    } else if (!TextUtils.isEmpty(
                            data1.getString("message")
                                ?.toString()
                        )
                    ) {
                        ToastUtil.ShowDialog(this, data1.getString("message"))
                    } else {
                        ToastUtil.ShowDialog(this, "网络异常,请检查网络后再次重试!")
                    }
                }
                ApiResponse.Status.ERROR -> TsaUtils.zhuGeNetworkMethod(
                    this,
                    "网络异常,请检查网络后再次重试!"
                )
                else -> {}
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_evidence_details)
        typeRecover =  getIntent().getIntExtra(TYPE_EVIDENCE, 0)
        // The as cast throws if the extra is missing, so this activity must be started through
        // startActivity with an item.
        recoverableItem = getIntent().getSerializableExtra(EVIDENCE_ITEM) as RecycleEvidenceItem
           // The request goes out before the observers are attached. A LiveData observer still
           // receives the current value once it becomes active, so a result that arrives first is
           // not lost.
           recoverableDetailsModel!!.getRecoverDetails(recoverableItem!!.id)

        setTitlename("删除详情")
        setTitleLeftimg(R.mipmap.back)
        if (typeRecover == 0) {
            // The restore action exists only for type 0, and NoDoubleClickListener wraps the click
            // before it reaches restoreEvidence.
            setTitleright("恢复证据", NoDoubleClickListener(object : NoDoubleClick {
                override fun onMultiClick(v: View?) {
                    recoverableModel!!.restoreEvidence(recoverableItem!!)
                }
            }))
            findViewById<CardView>(R.id.evidence_file_card_view).visibility = View.VISIBLE
        } else {
            // For any type other than 0 the file card is hidden, which matches the observer
            // skipping the file-specific fields.
            findViewById<CardView>(R.id.evidence_file_card_view).visibility = View.GONE

        }

        // Observers are bound to this activity's lifecycle, so they stop delivering results once
        // the activity is destroyed.
        setObservers()
    }
}
