/*
 * Runs the real-name authentication screen. The user types a name and an ID card number, picks
 * individual or establishment and one of three recognition methods, then presses next. Next sends
 * the name and card to the view model. A successful faceApplyLiveData result starts the
 * WbCloudFaceVerifySdk login and then the face check. A passed check sends the order number back
 * through getFaceApplyCallback, and its result is only logged. Text watchers keep iscard and
 * isname current and enable the next button when both fields have text.
 */
package cn.ixsarex.rights.viewer.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.models.FaceResult
import cn.ixsarex.rights.sdk.models.GetFaceIdParam
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.ToastUtil
import com.taldavo.tsa.R
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_realnameauthenticon.*

class RealNameAuthenticationActivity : BaseActivity(), View.OnClickListener, NoDoubleClick {

    // Created in onCreate with this activity as its NoDoubleClick target. Clicks on the three
    // recognition images and the next button go through it to onMultiClick, while the two type
    // buttons use onClick directly.
    internal var doubleClickListener: NoDoubleClickListener? = null
    // Attached to both fields before codewatcher and namewatcher, so on each edit it runs first.
    // Its checkchange sees the flags from the previous edit, and the field-specific watcher then
    // recomputes them with the current text.
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            checkchange()
        }
    }
    // Enables the next button only when both fields are non-empty. For example, name "A" with an
    // empty card gives isname true and iscard false, so the button is not clickable and gets the
    // blue3 background. Filling in the card then switches it to clickable with colorPrimary.
    private fun checkchange(){
        var color= R.color.blue3
        if(iscard && isname){
            findViewById<Button>(R.id.btn_real_next).isClickable=true
            color=R.color.colorPrimary
        }else{
            findViewById<Button>(R.id.btn_real_next).isClickable=false
            color=R.color.blue3
        }
        findViewById<Button>(R.id.btn_real_next).setBackgroundColor(resources.getColor(color))
    }
    // Both flags start false and change only in codewatcher and namewatcher.
    internal var iscard=false
    internal var isname=false
    private val codewatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Only checks for non-empty text, so a single space counts as a filled card field. No
            // format or length check is made here.
            iscard=findViewById<EditText>(R.id.edit_card).text.toString().isNotEmpty()
            checkchange()
        }
    }
    private val namewatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            isname=findViewById<EditText>(R.id.edit_name).text.toString().isNotEmpty()
            checkchange()
        }
    }
    private val compositeDisposable = CompositeDisposable()

    // The view model is created lazily and scoped to this activity, so it outlives configuration
    // changes. Its LiveData is observed in setObservers.
    private val viewModel: RealNameAuthenticationViewModel by viewModels()

    // Handles only the individual and establishment buttons. Any other view id is ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_individual -> individualOnMethod()
            R.id.btn_establishment -> establishmentOnMethod()
        }
    }

    // At most one of isbankcard, isface and isphone is true, because each recognition method sets
    // all three. The same holds for isIndividual and isEstablishment.
    internal var isbankcard=false
    internal var isface=false
    internal var isphone=false
    internal var isIndividual = false//个人
    internal var isEstablishment = false//企业

    // setContentView must come before any findViewById or synthetic view access. Defaults are
    // phone recognition and the individual type. Observers are registered last, before any request
    // can be made from the next button.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_realnameauthenticon)
        doubleClickListener= NoDoubleClickListener(this)
        findViewById<Button>(R.id.btn_individual).setOnClickListener(this)
        findViewById<Button>(R.id.btn_establishment).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_card).setOnClickListener(doubleClickListener)
        findViewById<ImageView>(R.id.image_face).setOnClickListener(doubleClickListener)
        findViewById<ImageView>(R.id.image_phone).setOnClickListener(doubleClickListener)
        findViewById<Button>(R.id.btn_real_next).setOnClickListener(doubleClickListener)
        findViewById<EditText>(R.id.edit_card).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.edit_name).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.edit_card).addTextChangedListener(codewatcher)
        findViewById<EditText>(R.id.edit_name).addTextChangedListener(namewatcher)
        phoneRecognitionOnMethod()
        individualOnMethod()
        setTitlename(resources.getString(R.string.name_authentication))
        setTitleLeftimg(R.mipmap.back)
        setObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes any subscriptions held in the container when the activity is destroyed.
        compositeDisposable.clear()
    }

    // Hides individual_layout and highlights the establishment button. individualOnMethod reverses
    // all of this.
    private fun establishmentOnMethod() {
        btn_individual.setTextColor(resources.getColor(R.color.primary_grey))
        btn_establishment.setTextColor(resources.getColor(R.color.colorPrimary))
        isIndividual = false
        isEstablishment = true
        individual_layout.visibility = View.GONE
    }
    private fun individualOnMethod() {
        btn_individual.setTextColor(resources.getColor(R.color.colorPrimary))
        btn_establishment.setTextColor(resources.getColor(R.color.primary_grey))
        isIndividual = true
        isEstablishment = false
        individual_layout.visibility = View.VISIBLE
    }

    /**
     * 手机识别
     */
    private fun phoneRecognitionOnMethod() {
        // Called from onCreate, so phone recognition is the preselected method.
        isphone=true
        isbankcard=false
        isface=false
        image_phone.setBackgroundResource(R.mipmap.phone_recognition_on)
        image_face.setBackgroundResource(R.mipmap.face_recognition_out)
        image_card.setBackgroundResource(R.mipmap.card_recognition_out)
    }
    /**
     * 人脸识别
     */
    private fun faceRecognitionOnMethod() {
        isphone=false
        isbankcard=false
        isface=true
        image_phone.setBackgroundResource(R.mipmap.phone_recognition_out)
        image_face.setBackgroundResource(R.mipmap.face_recognition_on)
        image_card.setBackgroundResource(R.mipmap.card_recognition_out)
    }
    /**
     * 银行卡识别
     */
    private fun bankCardRecognitionOnMethod() {
        isphone=false
        isbankcard=true
        isface=false
        image_phone.setBackgroundResource(R.mipmap.phone_recognition_out)
        image_face.setBackgroundResource(R.mipmap.face_recognition_out)
        image_card.setBackgroundResource(R.mipmap.card_recognition_on)
    }
    // Reached through doubleClickListener. The three image ids switch the selected recognition
    // method, and the next button starts the face-ID request.
    override fun onMultiClick(view: View?) {
        when (view?.id) {
            R.id.image_card -> bankCardRecognitionOnMethod()
            R.id.image_face -> faceRecognitionOnMethod()
            R.id.image_phone -> phoneRecognitionOnMethod()
            R.id.btn_real_next -> {
                // This wait dialog is dismissed on an ERROR from faceApplyLiveData or in either
                // SDK login callback.
                showWaitDialog(this@RealNameAuthenticationActivity,"数据加载中")
                // Passes the field text as typed, with no trimming.
                viewModel.getFaceApply(edit_name.text.toString(),edit_card.text.toString())
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, RealNameAuthenticationActivity::class.java)
            context.startActivity(intent)
        }
    }
    // Starts false and nothing in this class changes it, so both checks below let their feedback
    // through.
    private var isShowSuccess = false

    // Builds the SDK input from the server-issued GetFaceIdParam, using grade comparison mode and
    // the license from RestManager. It then logs into the SDK, and the face check runs only after
    // onLoginSuccess. The outcome comes back asynchronously through the two listener objects.
    fun openCloudFaceService(facedata: GetFaceIdParam){


        val bundle = Bundle()
        val inputData = WbCloudFaceVerifySdk.InputData(
            facedata.faceId,
            facedata.orderNo.toString(),
            facedata.appId.toString(),
            facedata.version.toString(),
                facedata.nonce.toString(),
                facedata.userId.toString(),
                facedata.sign.toString(),
            FaceVerifyStatus.Mode.GRADE,  ///模式是等级比对
            RestManager.sharedInstance().getFaceLicense()
        )
        // These bundle keys are the SDK's options. They show the success and fail pages and upload
        // video.
        bundle.putSerializable("inputData", inputData)
        bundle.putBoolean("showSuccessPage", true)
        bundle.putBoolean("showFailPage", true)
        bundle.putString("colorMode", "black")
        bundle.putBoolean("videoUpload", true)
        bundle.putBoolean("enableCloseEyes", false)
        bundle.putBoolean("playVoice", true)
        // Compares the live face against ID card data.
        bundle.putString("compareType", "idCard")
        bundle.putBoolean("isEnableLog", true)
        Log.d("face","WbCloudFaceVerifySdk initSdk")
        // initSdk returns right away, and login success or failure is reported through this
        // listener.
        WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle,
            object: WbCloudFaceVeirfyLoginListner{
                override fun onLoginSuccess() {
                    // The wait dialog is closed before the SDK's own face page opens.
                    dismissWaitDialog()
                    //拉起刷脸页面
                    Log.i("face", "onLoginSuccess")
                    // Opens the face verification UI, and onFinish receives the result. A null
                    // result or a null error is only logged.
                    WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(
                        this@RealNameAuthenticationActivity,
                        object  : WbCloudFaceVeirfyResultListener{
                        override fun onFinish(result: WbFaceVerifyResult?) {
                            result?.apply {
                                if (this.isSuccess) {
                                    Log.d("face", ("刷脸成功! "
                                                    + "liveRate=" + this.liveRate + "; "
                                                    + "similarity=" + this.similarity
                                                    + "wbfaceError=" + this.error
                                            ))
                                    //刷脸成功，开发者在此处理相关业务
                                    if (!isShowSuccess) {
                                        // After a passed check, the order number is sent back. The
                                        // server reply arrives in faceApplyCallbackLiveData.
                                        ToastUtil.ShowDialog("刷脸成功")
                                        viewModel.getFaceApplyCallback(facedata.orderNo.toString())
                                    }
                                } else {
                                    error?.apply {
                                        Log.d("face", ("刷脸失败！"
                                                        + "domain=" + this.domain
                                                        + " ;" + "code= " + this.code
                                                        + " ;" + "desc=" + this.desc
                                                        + ";" + "reason=" + this.reason))
                                        // For a failure in this domain, the live and similarity
                                        // scores are also logged.
                                        if (this.domain == "WBFaceErrorDomainCompareServer") {
                                            Log.d("face", ("对比失败，" +
                                                            "liveRate=" + result.liveRate + "; " +
                                                            "similarity=" + result.similarity
                                                    ))
                                        }
                                        if (!isShowSuccess) {
                                            // Shows the failure toast with the SDK's error
                                            // description appended.
                                            Toast.makeText(
                                                this@RealNameAuthenticationActivity,
                                                "刷脸失败!" + this.desc,
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }?: let {
                                        Log.e("face", "sdk返回error为空！")
                                    }
                                }
                            }?: let {
                                Log.e("face", "sdk返回结果为空！")
                            }

                        }

                    })
                }

                // The dialog is closed on login failure as well, so it never stays open after
                // either login outcome.
                override fun onLoginFailed(error: WbFaceError?) {
                    Log.i("face", "onLoginFailed!")
                    dismissWaitDialog()
                    //登录失败，请从error获取具体失败原因
                    error?.apply {
                        Log.d("face", ("登录失败！"
                                        + "domain=" + this.domain
                                        + " ;" + "code= " + this.code
                                        + " ;" + "desc=" + this.desc
                                        + ";" + "reason=" + this.reason))
                        Toast.makeText(
                            this@RealNameAuthenticationActivity,
                            (if (this.domain == "WBFaceErrorDomainParams") "传入参数有误！" else "登录刷脸sdk失败！") + this.desc,
                            Toast.LENGTH_SHORT
                        ).show()
                    }?: let {
                        Log.e("face", "sdk返回error为空！")
                    }
                }

            })
    }
    // The observers are bound to this activity's lifecycle, so events are delivered only while it
    // is at least started. They are removed on destroy.
    fun setObservers() {
        viewModel.faceApplyLiveData.observe(this, Observer {
            // Statuses other than SUCCESS and ERROR fall through with no action.
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    // The cast throws if data is null or not a GetFaceIdParam.
                    openCloudFaceService(it.data as GetFaceIdParam)
                }
                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    ToastUtil.makeLongText(this@RealNameAuthenticationActivity,"网络异常,请检查网络后再次重试!")
                }
            }
        })
        viewModel.faceApplyCallbackLiveData.observe(this, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    // The callback result is only logged. The dialog was already dismissed in
                    // onLoginSuccess.
                    val result=   it.data as FaceResult
                    Log.e("face", "${result.code}meassage${result.message}")
                }
                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    ToastUtil.makeLongText(this@RealNameAuthenticationActivity,"网络异常,请检查网络后再次重试!")
                }
            }
        })

        // TextUtils.isEmpty treats null and "" alike, so both show the generic network message.
        viewModel.errorLiveData.observe(this, Observer {
            if(!TextUtils.isEmpty(it)){
                ToastUtil.makeLongText(this@RealNameAuthenticationActivity,it)
            }else{
                ToastUtil.makeLongText(this@RealNameAuthenticationActivity,"网络异常,请检查网络后再次重试!")
            }
        })
    }

}
