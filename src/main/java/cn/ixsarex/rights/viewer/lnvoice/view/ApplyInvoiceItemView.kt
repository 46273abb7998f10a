/*
 * Renders one order row of an invoice-application list as a RelativeLayout that binds an
 * ApplyInvoice and reports taps to an optional ApplyInvoiceItemListener. The constructor inflates
 * the row and wires the click handler, and bind then fills in the fields. A stored
 * "applyInvoiceType" flag picks which of two sublayouts shows: a selectable row with a check box
 * image, or a non-selectable row that can show a reason label. The click handler reads the item
 * set by bind, so bind must run before the row is tapped.
 */
package cn.ixsarex.rights.viewer.lnvoice.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.ApplyInvoice
import cn.ixsarex.utils.SPUtils

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

class ApplyInvoiceItemView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, private val applyInvoiceItemListener: ApplyInvoiceItemListener? = null) : RelativeLayout(context, attrs, defStyleAttr), BindableView {

    // Set by each bind call and read by the click handler.
    private lateinit var applyInvoice: ApplyInvoice

    init {
        // Inflates into this view itself, so the ids looked up below resolve within this row.
        View.inflate(context, R.layout.item_applyinvoice, this)

        //设置布局宽高
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        //点击条目回调
        findViewById<RelativeLayout>(R.id.apply_layout).setOnClickListener { applyInvoiceItemListener?.onItemClick(applyInvoice) }
    }

    override fun bind(dataItem: DataItem) {
        // Any other DataItem subtype, or null, ends in a ClassCastException rather than a blank
        // row.
        this.applyInvoice = dataItem as? ApplyInvoice
                ?: throw ClassCastException("The parameter is not of ApplyInvoice type")

        // The flag is read again on every bind with true passed as the default, so rows bound
        // after it changes follow the new choice.
        val applyInvoiceType: Boolean = SPUtils[context, "applyInvoiceType", true] as Boolean
        if (applyInvoiceType) {
            findViewById<RelativeLayout>(R.id.apply_no_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.apply_layout).visibility = View.VISIBLE
            // This view only reads isclick to pick the checked or unchecked box image.
            if (applyInvoice.isclick) {
                findViewById<ImageView>(R.id.item_rectangular_box).setImageResource(R.mipmap.rectangular_box_on)
            } else {
                findViewById<ImageView>(R.id.item_rectangular_box).setImageResource(R.mipmap.rectangular_box)
            }

            findViewById<TextView>(R.id.item_name).text = applyInvoice.comboName//方案名称
            findViewById<TextView>(R.id.item_time).text = applyInvoice.orderTime//订单时间
            // An empty price clears the price text.
            if (!applyInvoice.price.isNullOrEmpty()) {
                // For example, a price of "99" shows as "¥99".
                findViewById<TextView>(R.id.item_price).text = "¥" + applyInvoice.price//价格
            } else {
                findViewById<TextView>(R.id.item_price).text = ""
            }
        } else {

            findViewById<TextView>(R.id.item_no_name).text = applyInvoice.comboName//方案名称
            findViewById<TextView>(R.id.item_no_time).text = applyInvoice.orderTime//订单时间
            val applyInvoicePrice = applyInvoice.price
            // As in the selectable layout, an empty price here clears the text.
            findViewById<TextView>(R.id.item_no_price).text =
                    if (!applyInvoicePrice.isNullOrEmpty()) "¥" + applyInvoice.price else ""//价格
            if (!applyInvoice.reasonType.isNullOrEmpty()) {
                findViewById<TextView>(R.id.item_no_reason).visibility = View.VISIBLE
                when (applyInvoice.reasonType) {
                    "1" ->
                        findViewById<TextView>(R.id.item_no_reason).text = "(已开票)"//1已开票
                    "2" ->
                        findViewById<TextView>(R.id.item_no_reason).text = "(赠送套餐)"//2赠送套餐
                    "3" ->
                        findViewById<TextView>(R.id.item_no_reason).text = "(已逾期)"//3已逾期
                }
            } else {
                findViewById<TextView>(R.id.item_no_reason).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.apply_no_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.apply_layout).visibility = View.GONE
        }

    }

    // Receives the bound item only when the selectable sublayout is tapped, because the
    // non-selectable one has no click handler.
    interface ApplyInvoiceItemListener {
        fun onItemClick(applyInvoice: ApplyInvoice)
    }
}
