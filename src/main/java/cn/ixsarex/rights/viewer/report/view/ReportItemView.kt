/*
 * Shows one ReportBean as a row. bind sets the text and picks one of two mipmap backgrounds from
 * isClick, and a tap on report_layout passes the bound bean to the optional listener.
 */
package cn.ixsarex.rights.viewer.report.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.ReportBean

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.item_report_view.view.*

class ReportItemView @JvmOverloads constructor(context: Context,
                                               attributes: AttributeSet? = null,
                                               defStyleAttr: Int = 0, private val reportItemListener: ReportItemViewListener? = null): RelativeLayout(context, attributes, defStyleAttr), BindableView {

    private lateinit var reportBean: ReportBean

    init {
        View.inflate(context, R.layout.item_report_view, this)
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The handler reads reportBean, so it relies on bind having run before the row is tapped;
        // with no listener the tap does nothing.
        report_layout.setOnClickListener {
            reportItemListener?.onItemClick(reportBean)
        }
    }

    override fun bind(dataItem: DataItem) {
        // Any DataItem other than a ReportBean throws a ClassCastException here.
        reportBean = dataItem as ReportBean
        if(reportBean.isClick) image_report_select.setBackgroundResource(R.mipmap.fouse)  else image_report_select.setBackgroundResource(R.mipmap.unfouse)
        tv_content.text = reportBean.content
    }

    interface ReportItemViewListener{
        fun onItemClick(reportBean: ReportBean)
    }
}
