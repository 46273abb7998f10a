/*
 * Displays one old-invoice order row. The constructor inflates item_applyinvoice into this
 * RelativeLayout at full width, and bind copies an ApplyOldInvoice's order id, charge time and
 * amount into its text views and sets which sub-layouts show. Each bind call overwrites the stored
 * invoice and every field it touches, so the view can be rebound.
 */
package cn.ixsarex.rights.viewer.lnvoice.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.ApplyOldInvoice
import cn.ixsarex.utils.Tools

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

class OderOldListItemView @JvmOverloads constructor(
    context: Context,
    val prices: String? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), BindableView {

    private lateinit var applyInvoice: ApplyOldInvoice

    init {
        inflate(context, R.layout.item_applyinvoice, this)
        this.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun bind(dataItem: DataItem) {
        // Any other DataItem type throws ClassCastException, so whatever feeds this view must
        // supply only ApplyOldInvoice items.
        if (dataItem is ApplyOldInvoice) {
            applyInvoice = dataItem
            findViewById<TextView>(R.id.item_no_name)!!.text = applyInvoice.orderId
            findViewById<TextView>(R.id.item_no_time)!!.text = applyInvoice.chargeTime
            // Visibility is set on every bind rather than left to layout defaults, so the row
            // shows the price and apply_no_layout and hides the special-price, reason and
            // apply_layout views.
            findViewById<RelativeLayout>(R.id.layout_special_prices)!!.visibility = View.GONE
            findViewById<TextView>(R.id.item_no_price)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.item_no_price)!!.text = "¥" + Tools.div(applyInvoice.amount, "100", 4)
            findViewById<TextView>(R.id.item_no_reason)!!.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.apply_no_layout)!!.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.apply_layout)!!.visibility = View.GONE

        } else {
            throw ClassCastException("The parameter is not of ApplyInvoice type")
        }
    }

}
