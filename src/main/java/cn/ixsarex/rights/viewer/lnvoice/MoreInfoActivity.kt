/*
 * Lets the user view and edit four text fields (bank name, account name, address, phone) kept
 * through SPUtils. onCreate reads each stored value with an empty default and either fills its
 * EditText or, when the value is empty, shows an input hint instead. A tap on the save button goes
 * through NoDoubleClickListener to onMultiClick, which writes all four fields back under the same
 * resource-string keys and closes the screen.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils

import com.taldavo.tsa.R

import kotlin.jvm.JvmStatic

class MoreInfoActivity : BaseActivity(), NoDoubleClick {
    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MoreInfoActivity::class.java))
        }
    }

    /**
     * Built with this activity as its NoDoubleClick target and attached only to the save button.
     */
    internal var doubleClickListener: NoDoubleClickListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_info)
        setTitleLeftimg(R.mipmap.back)
        setTitlename(resources.getString(R.string.more_info))

        doubleClickListener = NoDoubleClickListener(this)
        findViewById<Button>(R.id.more_info_preservation).setOnClickListener(doubleClickListener)

        val context: Context = this

        // Keys come from string resources, so loading and saving match only while both use the
        // same R.string ids; toString() turns whatever SPUtils returns into text for the emptiness
        // check.
        if (TextUtils.isEmpty(SPUtils.get(context, resources.getString(R.string.bank_name), "").toString())) {
            findViewById<EditText>(R.id.more_info_bank_name_text).hint = resources.getString(R.string.input_bank_name)
        } else {
            // Reads the stored value a second time instead of reusing the first lookup.
            findViewById<EditText>(R.id.more_info_bank_name_text).setText(SPUtils.get(context, resources.getString(R.string.bank_name), "").toString())

        }

        if (TextUtils.isEmpty(SPUtils.get(context, resources.getString(R.string.account_name), "").toString())) {
            findViewById<EditText>(R.id.more_info_account_text).hint = resources.getString(R.string.input_account_name)
        } else {
            findViewById<EditText>(R.id.more_info_account_text).setText(SPUtils.get(context, resources.getString(R.string.account_name), "").toString())
        }

        if (TextUtils.isEmpty(SPUtils.get(context, resources.getString(R.string.address), "").toString())) {
            findViewById<EditText>(R.id.more_info_address_text).hint = resources.getString(R.string.input_address)
        } else {
            findViewById<EditText>(R.id.more_info_address_text).setText(SPUtils.get(context, resources.getString(R.string.address), "").toString())
        }

        if (TextUtils.isEmpty(SPUtils.get(context, resources.getString(R.string.phone), "").toString())) {
            findViewById<EditText>(R.id.more_info_phone_text).hint = resources.getString(R.string.input_phone)
        } else {
            findViewById<EditText>(R.id.more_info_phone_text).setText(SPUtils.get(context, resources.getString(R.string.phone), "").toString())
        }

    }

    override fun onMultiClick(v: View?) {
        // The view is nullable; a null view or any other id matches no branch and nothing happens.
        when (v?.id) {
            R.id.more_info_preservation -> {
                val context: Context = this
                // All four fields are written on every save, whether or not they changed.
                SPUtils.put(context, resources.getString(R.string.bank_name), findViewById<EditText>(R.id.more_info_bank_name_text).text)
                SPUtils.put(context, resources.getString(R.string.account_name), findViewById<EditText>(R.id.more_info_account_text).text)
                SPUtils.put(context, resources.getString(R.string.address), findViewById<EditText>(R.id.more_info_address_text).text)
                SPUtils.put(context, resources.getString(R.string.phone), findViewById<EditText>(R.id.more_info_phone_text).text)

                // Finishes only after all four writes have been issued.
                finish()
            }
        }
    }
}
