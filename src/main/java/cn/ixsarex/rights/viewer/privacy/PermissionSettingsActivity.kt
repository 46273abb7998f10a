/*
 * An Android screen that shows either a list of permission rows or a single screen-setting switch,
 * chosen by the type string given to startActivity. In "Permission" mode, onCreate shows the rows
 * that fit the running API level and wires them to one shared NoDoubleClickListener. onResume then
 * runs checkPermission, which rewrites each row's label and icon from the current permission
 * state. onMultiClick reads that label back to decide whether to call Tools.setPermissions. Any
 * other type shows a Switch whose state is kept in SPUtils under "PERMISSIONSCREENSETTING"; a
 * click toggles it and reports it through TsaMaiManagerUtil.MaiLog, and onResume reloads it.
 */
package cn.ixsarex.rights.viewer.privacy

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.utils.MoreContentAlertDialogFragment
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaMaiManagerUtil
import com.taldavo.tsa.R

/**
 * Implements NoDoubleClick so that onMultiClick can serve as the callback for the
 * NoDoubleClickListener built in onCreate. The row labels are the only state passed between
 * checkPermission and the click handlers.
 */
class PermissionSettingsActivity:BaseActivity(), NoDoubleClick {


    /**
     * Holds the mode chosen at launch and is read again in onResume. Only the exact value
     * "Permission" selects the permission rows; every other value, including a missing extra,
     * selects the screen switch.
     */
    var type_str: String = ""
    /**
     * Created only in the "Permission" branch of onCreate, so it stays null in screen-setting
     * mode.
     */
    var doubleClickListener: NoDoubleClickListener? = null

    companion object {

        private val CLASS_NAME = PermissionSettingsActivity::class.java!!.getSimpleName()

        /**
         * Intent extra key built from the simple class name, for example
         * "PermissionSettingsActivity.TYPE", so it is unlikely to collide with other extras.
         */
        private val TYPE_TABLE = "$CLASS_NAME.TYPE"

        @JvmStatic
        public fun startActivity(context: Context, type: String) {
            val intent = Intent(context, PermissionSettingsActivity::class.java)
            intent.putExtra(TYPE_TABLE, type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_setting)
        // getStringExtra returns null when the extra is missing, and Kotlin's toString on a null
        // value gives the text "null". That text then takes the else branch below instead of
        // crashing.
        type_str = intent.getStringExtra(TYPE_TABLE).toString()
        setTitleLeftimg(R.mipmap.back)
        if (type_str . equals("Permission")){
            setTitlename(resources.getString(R.string.permission_settings_16))
            val tv_hint_text = findViewById<TextView>(R.id.tv_hint_text)
            tv_hint_text.setText(getResources().getString(R.string.permission_settings_one))
            val ll_permission = findViewById<LinearLayout>(R.id.ll_permission)
            ll_permission.visibility = View.VISIBLE
            val ll_Screen = findViewById<RelativeLayout>(R.id.rl_screen_set)
            ll_Screen.visibility = View.GONE
            // One listener instance is shared by every row, and each click is routed to
            // onMultiClick, which tells the rows apart by view id.
            doubleClickListener = NoDoubleClickListener(this)
            findViewById<RelativeLayout>(R.id.rl_address).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_camera).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_radio).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_picture).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_cun).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_picture_cun).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_video_cun).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_radio_cun).setOnClickListener(doubleClickListener)
            findViewById<RelativeLayout>(R.id.rl_xuanfu).setOnClickListener(doubleClickListener)
            // The rl_shouquan row is shown and clickable only from API 30 (R) on. checkPermission
            // uses the same cutoff because Environment.isExternalStorageManager exists only from
            // that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                findViewById<RelativeLayout>(R.id.rl_shouquan).visibility = View.GONE
            }else{
                findViewById<RelativeLayout>(R.id.rl_shouquan).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shouquan).setOnClickListener(doubleClickListener)
            }



            val picture = findViewById<RelativeLayout>(R.id.rl_picture)
            val picture_cun = findViewById<RelativeLayout>(R.id.rl_picture_cun)
            val video_cun = findViewById<RelativeLayout>(R.id.rl_video_cun)
            val radio_cun = findViewById<RelativeLayout>(R.id.rl_radio_cun)

            // From API 33 (TIRAMISU) the single rl_picture row is replaced by three separate rows.
            // checkPermission branches at the same level, so the rows it updates are exactly the
            // visible ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                picture.visibility = View.GONE
                picture_cun.visibility = View.VISIBLE
                video_cun.visibility = View.VISIBLE
                radio_cun.visibility = View.VISIBLE
            }else{
                picture.visibility = View.VISIBLE
                picture_cun.visibility = View.GONE
                video_cun.visibility = View.GONE
                radio_cun.visibility = View.GONE
            }



        }else{
            setTitlename(resources.getString(R.string.screen_setting))
            val tv_hint_text = findViewById<TextView>(R.id.tv_hint_text)
            tv_hint_text.setText(getResources().getString(R.string.screen_setting_hint))
            val ll_permission = findViewById<LinearLayout>(R.id.ll_permission)
            ll_permission.visibility = View.GONE
            val ll_Screen = findViewById<RelativeLayout>(R.id.rl_screen_set)
            ll_Screen.visibility = View.VISIBLE
            // A Switch toggles itself before onClick runs. The handler then sets isChecked from
            // the inverse of the stored value, so the preference, not the widget, decides the
            // result. For example, a stored false leads to a checked switch, a stored true, and an
            // OPEN log code.
            findViewById<Switch>(R.id.switch_screen).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // This starting value is always overwritten in one of the two branches below.
                    var MaiLog = TsaMaiManagerUtil.SeasonEnum.OPENOLDRECORDINGSCREEN

                    if (SPUtils.get(this@PermissionSettingsActivity, "PERMISSIONSCREENSETTING", false) as Boolean){
                        findViewById<Switch>(R.id.switch_screen).isChecked = false
                        SPUtils.put(this@PermissionSettingsActivity, "PERMISSIONSCREENSETTING", false)
                        MaiLog = TsaMaiManagerUtil. SeasonEnum.CLOSEOLDRECORDINGSCREEN
                    }else{
                        findViewById<Switch>(R.id.switch_screen).isChecked = true
                        SPUtils.put(this@PermissionSettingsActivity, "PERMISSIONSCREENSETTING", true)
                        MaiLog = TsaMaiManagerUtil. SeasonEnum.OPENOLDRECORDINGSCREEN
                    }
                    // Reports the new switch state as the numeric code of the chosen enum entry.
                    TsaMaiManagerUtil. MaiLog(MaiLog.num)
                }
            })
        }
    }

    override fun onMultiClick(view: View?) {
        // A null view makes the handler return without doing anything.
        val id: Int = view?.id ?: return
        val permissions: String
        // Each branch reads the label that checkPermission last wrote on the clicked row. Ids not
        // listed here return early, so setPermissionMethod is never reached for them.
        when {
            //地址
            id == R.id.rl_address -> {
                permissions = findViewById<TextView>(R.id.tv_setting_address).text.toString()
            }
            //相机
            id == R.id.rl_camera -> {
                permissions = findViewById<TextView>(R.id.tv_setting_camera).text.toString()
            }
            //录音
            id == R.id.rl_radio -> {
                permissions = findViewById<TextView>(R.id.tv_setting_radio).text.toString()
            }
            //图片
            id == R.id.rl_picture -> {
                permissions = findViewById<TextView>(R.id.tv_setting_picture).text.toString()
            }
            //电话
            id == R.id.rl_cun -> {
                permissions = findViewById<TextView>(R.id.tv_setting_cun).text.toString()
            }
            //悬浮窗
            id == R.id.rl_xuanfu -> {
                permissions = findViewById<TextView>(R.id.tv_setting_xuanfu).text.toString()
            }
            //全部文件授权
            id == R.id.rl_shouquan -> {
                permissions = findViewById<TextView>(R.id.tv_setting_shouquan).text.toString()
            }
            //图片存储
            id == R.id.rl_picture_cun -> {
                permissions = findViewById<TextView>(R.id.tv_setting_picture_cun).text.toString()
                // For this row, a denied label opens a confirmation dialog first. Only confirming
                // it passes the same label on to setPermissionMethod, so Tools.setPermissions runs
                // after the user agrees.
                if (permissions == resources.getString(R.string.permission_settings_4)){
                    showDialogFile(resources.getString(R.string.hint),resources.getString(R.string.authority_35),"",true,resources.getString(R.string.authority_36),"",findViewById<TextView>(R.id.tv_setting_picture_cun).text.toString())
                    return
                }
            }
            //录音存储
            id == R.id.rl_radio_cun -> {
                // Unlike the picture and video storage rows, this row skips the dialog and goes
                // straight to setPermissionMethod.
                permissions = findViewById<TextView>(R.id.tv_setting_radio_cun).text.toString()
            }
            //视频存储
            id == R.id.rl_video_cun -> {
                permissions = findViewById<TextView>(R.id.tv_setting_video_cun).text.toString()
                if (permissions == resources.getString(R.string.permission_settings_4)){
                    showDialogFile(resources.getString(R.string.hint),resources.getString(R.string.authority_35),"",true,resources.getString(R.string.authority_36),"",findViewById<TextView>(R.id.tv_setting_video_cun).text.toString())
                    return
                }
            }
            else -> {
                return
            }
        }

        // Reached for every listed row except the two that return after showing a dialog.
        setPermissionMethod(permissions)
    }


    private fun setPermissionMethod(permissions : String){

        // Acts only on the permission_settings_4 label, which checkPermission writes when a check
        // fails. A row that shows permission_settings_5 does nothing when clicked.
        if (permissions == resources.getString(R.string.permission_settings_4)){
            Tools.setPermissions(this)
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so grants changed elsewhere are shown again before
        // the next click reads the labels.
        if (type_str == "Permission"){
            checkPermission()
        }else{
            // Reloads the switch from the stored preference, which defaults to false, so the
            // widget matches what the click handler last saved.
            findViewById<Switch>(R.id.switch_screen).isChecked = SPUtils.get(
                this,
                "PERMISSIONSCREENSETTING",
                false
            ) as Boolean
        }
    }


    private fun checkPermission(){
        // Every row follows the same pattern. A passing check writes permission_settings_5 and
        // hides the row's icon; a failing check writes permission_settings_4 and shows it.
        // onMultiClick compares against these exact strings.
        if (Tools.isCheck(this,Tools.LocationPermissions())){
            findViewById<TextView>(R.id.tv_setting_address).text = resources.getString(R.string.permission_settings_5)
            findViewById<ImageView>(R.id.image_address).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_setting_address).text = resources.getString(R.string.permission_settings_4)
            findViewById<ImageView>(R.id.image_address).visibility = View.VISIBLE
        }

        if (Tools.isCheck(this,Tools.permissionsCamera)){
            findViewById<TextView>(R.id.tv_setting_camera).text = resources.getString(R.string.permission_settings_5)
            findViewById<ImageView>(R.id.image_camera).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_setting_camera).text = resources.getString(R.string.permission_settings_4)
            findViewById<ImageView>(R.id.image_camera).visibility = View.VISIBLE
        }

        if (Tools.isCheck(this,Tools.permissionsRadio)){
            findViewById<TextView>(R.id.tv_setting_radio).text = resources.getString(R.string.permission_settings_5)
            findViewById<ImageView>(R.id.image_radio).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_setting_radio).text = resources.getString(R.string.permission_settings_4)
            findViewById<ImageView>(R.id.image_radio).visibility = View.VISIBLE
        }

        // These locals only hold views long enough to set their visibility; their values are not
        // used after that.
        val imageview: View
        var imageview_shouquan: View
        val imageview_camera: View
        // On API 33 and up, picture, video and the permissionsRadio33 group are checked
        // separately, matching the three rows made visible in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (Tools.isCheck(this,Tools.permissionsImage)) {
                findViewById<TextView>(R.id.tv_setting_picture_cun).text = resources.getString(R.string.permission_settings_5)
                findViewById<ImageView>(R.id.image_picture_cun).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_setting_picture_cun).text = resources.getString(R.string.permission_settings_4)
                findViewById<ImageView>(R.id.image_picture_cun).visibility = View.VISIBLE
            }

            if (Tools.isCheck(this,Tools.permissionsVideo)) {
                findViewById<TextView>(R.id.tv_setting_video_cun).text = resources.getString(R.string.permission_settings_5)
                findViewById<ImageView>(R.id.image_video_cun).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_setting_video_cun).text = resources.getString(R.string.permission_settings_4)
                findViewById<ImageView>(R.id.image_video_cun).visibility = View.VISIBLE
            }

            if (Tools.isCheck(this,Tools.permissionsRadio33)) {
                findViewById<TextView>(R.id.tv_setting_radio_cun).text = resources.getString(R.string.permission_settings_5)
                imageview_camera = findViewById<ImageView>(R.id.image_radio_cun)
                imageview_camera.visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_setting_radio_cun).text = resources.getString(R.string.permission_settings_4)
                imageview_camera = findViewById<ImageView>(R.id.image_radio_cun)
                imageview_camera.visibility = View.VISIBLE
            }

        }else{
            // Below API 33, one Tools.permissions check drives the combined rl_picture row, with
            // image_save as its icon.
            if (Tools.isCheck(this,Tools.permissions)){
                findViewById<TextView>(R.id.tv_setting_picture).text = resources.getString(R.string.permission_settings_5)
                imageview_shouquan = findViewById<ImageView>(R.id.image_save)
                imageview_shouquan.visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_setting_picture).text = resources.getString(R.string.permission_settings_4)
                imageview_shouquan = findViewById<ImageView>(R.id.image_save)
                imageview_shouquan.visibility = View.VISIBLE
            }
        }

        // Checks the permissionsCallPhone group for the rl_cun row.
        if (Tools.isCheck(this,Tools.permissionsCallPhone)){
            findViewById<TextView>(R.id.tv_setting_cun).text = resources.getString(R.string.permission_settings_5)
            findViewById<ImageView>(R.id.image_phone).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_setting_cun).text = resources.getString(R.string.permission_settings_4)
            findViewById<ImageView>(R.id.image_phone).visibility = View.VISIBLE
        }

        // The rl_xuanfu row uses Tools.PermissionCheck instead of Tools.isCheck with a permission
        // list.
        if (Tools.PermissionCheck(this)){
            findViewById<TextView>(R.id.tv_setting_xuanfu).text = resources.getString(R.string.permission_settings_5)
            imageview = findViewById<ImageView>(R.id.image_xuanfu)
            imageview.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_setting_xuanfu).text = resources.getString(R.string.permission_settings_4)
            imageview = findViewById<ImageView>(R.id.image_xuanfu)
            imageview.visibility = View.VISIBLE
        }


        // From API 30 the row reflects Environment.isExternalStorageManager. Below API 30 it is
        // marked as granted, with its icon hidden, although onCreate has already hidden the row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                findViewById<TextView>(R.id.tv_setting_shouquan).text = resources.getString(R.string.permission_settings_5)
                imageview_shouquan = findViewById<ImageView>(R.id.image_shouquan)
                imageview_shouquan.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_setting_shouquan).text = resources.getString(R.string.permission_settings_4)
                imageview_shouquan = findViewById<ImageView>(R.id.image_shouquan)
                imageview_shouquan.visibility = View.VISIBLE
            }
        }else{
            findViewById<TextView>(R.id.tv_setting_shouquan).text = resources.getString(R.string.permission_settings_5)
            imageview_shouquan = findViewById<ImageView>(R.id.image_shouquan)
            imageview_shouquan.visibility = View.GONE
        }

    }



    /**
     * Shows a confirm dialog and, when the user confirms, passes string to setPermissionMethod.
     * makeArgs receives the title, message, an empty third argument, and the positive and negative
     * texts.
     */
    private fun showDialogFile(
        title: String,
        messageText: String,
        negativeText: String,
        centerFlag: Boolean,
        positiveText: String,
        action: String,
        string: String
    ) {

        val infoFragment = MoreContentAlertDialogFragment.newInstance(
            MoreContentAlertDialogFragment.makeArgs(
                title,
                messageText,
                "",
                positiveText,
                negativeText
            )
        )


        // This callback runs only on confirm, so dismissing the dialog leaves the permission
        // untouched.
        infoFragment.setConfirmDialogListener {
            setPermissionMethod(string)
        }


        // Tagged with the dialog's simple class name in the activity's support fragment manager.
        infoFragment.show(
            supportFragmentManager,
            MoreContentAlertDialogFragment::class.java.simpleName
        )
   }
}
