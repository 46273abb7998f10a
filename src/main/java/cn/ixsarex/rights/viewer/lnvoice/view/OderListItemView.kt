package cn.ixsarex.rights.viewer.lnvoice.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.ApplyInvoice

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

/**
 * 发票所含订单的一行，只读：方案名称、订单时间、价格。
 */
class OderListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), BindableView {

    init {
        inflate(context, R.layout.item_applyinvoice, this)
        this.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun bind(dataItem: DataItem) {
        val applyInvoice = dataItem as? ApplyInvoice
                ?: throw ClassCastException("The parameter is not of ApplyInvoice type")
        findViewById<TextView>(R.id.item_no_name).text = applyInvoice.comboName
        findViewById<TextView>(R.id.item_no_time).text = applyInvoice.orderTime
        findViewById<TextView>(R.id.item_no_price).text =
                if (!applyInvoice.price.isNullOrEmpty()) "¥" + applyInvoice.price else ""
        findViewById<RelativeLayout>(R.id.layout_special_prices).visibility = View.GONE
        findViewById<TextView>(R.id.item_no_reason).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.apply_no_layout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.apply_layout).visibility = View.GONE
    }
}
