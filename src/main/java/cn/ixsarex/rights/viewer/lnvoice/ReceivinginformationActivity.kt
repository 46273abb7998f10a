/*
 * Lets the user edit and save mailing details (postcode, recipient address, name and phone) that
 * are kept through SPUtils. onCreate fills each of the four EditText fields from its stored value,
 * or shows an input hint when nothing is stored. The save button is wired through
 * NoDoubleClickListener, which calls back into onMultiClick; that method writes all four fields
 * back and closes the screen. The storage keys are string resources, so onCreate reads the same
 * keys that onMultiClick writes.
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

/**
 * Implements NoDoubleClick so that the listener created in onCreate can call onMultiClick.
 */
class ReceivinginformationActivity : BaseActivity(), NoDoubleClick {
    /**
     * Created in onCreate with this activity as its callback; only the save button uses it.
     */
    internal var doubleClickListener: NoDoubleClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receing_information)
        setTitleLeftimg(R.mipmap.back)
        setTitlename(resources.getString(R.string.receiving_information_preservation))
        doubleClickListener = NoDoubleClickListener(this)
        findViewById<Button>(R.id.receiving_information_preservation).setOnClickListener(doubleClickListener)
        // Each of the four blocks follows the same pattern: read the value with "" as the default,
        // then show the hint if it is empty and prefill the field otherwise. For example, a first
        // visit finds no postcode, gets "", and shows input_postcode.
        if (TextUtils.isEmpty(SPUtils.get(this, resources.getString(R.string.postcode), "").toString())) {
            (findViewById<View>(R.id.receiving_information_postcode_text) as EditText).hint = resources.getString(R.string.input_postcode)
        } else {
            (findViewById<View>(R.id.receiving_information_postcode_text) as EditText).setText(SPUtils.get(this, resources.getString(R.string.postcode), "").toString())
        }
        if (TextUtils.isEmpty(SPUtils.get(this, resources.getString(R.string.recipient_address), "").toString())) {
            (findViewById<View>(R.id.receiving_information_recipient_address_text) as EditText).hint = resources.getString(R.string.input_recipient_address)
        } else {
            (findViewById<View>(R.id.receiving_information_recipient_address_text) as EditText).setText(SPUtils.get(this, resources.getString(R.string.recipient_address), "").toString())
        }
        if (TextUtils.isEmpty(SPUtils.get(this, resources.getString(R.string.recipient_name), "").toString())) {
            (findViewById<View>(R.id.receiving_information_recipient_name_text) as EditText).hint = resources.getString(R.string.input_recipient_name)
        } else {
            (findViewById<View>(R.id.receiving_information_recipient_name_text) as EditText).setText(SPUtils.get(this, resources.getString(R.string.recipient_name), "").toString())
        }
        if (TextUtils.isEmpty(SPUtils.get(this, resources.getString(R.string.recipient_phone), "").toString())) {
            (findViewById<View>(R.id.receiving_information_recipient_phone_text) as EditText).hint = resources.getString(R.string.input_recipient_phone)
        } else {
            (findViewById<View>(R.id.receiving_information_recipient_phone_text) as EditText).setText(SPUtils.get(this, resources.getString(R.string.recipient_phone), "").toString())
        }
    }

    override fun onMultiClick(v: View?) {
        // Only the save button is handled; clicks from any other view are ignored.
        if (v?.id == R.id.receiving_information_preservation) {
            // All four fields are saved together, each under the same resource key that onCreate
            // reads, and each passes the EditText's text object rather than a String.
            SPUtils.put(this, resources.getString(R.string.postcode),
                    (findViewById<View>(R.id.receiving_information_postcode_text) as EditText).text)
            SPUtils.put(this, resources.getString(R.string.recipient_address),
                    (findViewById<View>(R.id.receiving_information_recipient_address_text) as EditText).text)
            SPUtils.put(this, resources.getString(R.string.recipient_name),
                    (findViewById<View>(R.id.receiving_information_recipient_name_text) as EditText).text)
            SPUtils.put(this, resources.getString(R.string.recipient_phone),
                    (findViewById<View>(R.id.receiving_information_recipient_phone_text) as EditText).text)
            // Closes the screen after saving, which returns the user to whichever screen opened
            // it.
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, ReceivinginformationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
