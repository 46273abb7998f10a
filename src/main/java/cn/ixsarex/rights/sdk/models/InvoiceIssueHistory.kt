/*
 * Holds one invoice issue record, with every field stored as a nullable string, and exposes it to
 * the SDK as a DataItem identified by its id.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

/**
 * Only id must be given, and it stays internal, visible outside the module only through getId.
 * code and message are fixed at construction, while the other fields can be reassigned. Generated
 * equals, hashCode and copy cover every constructor property, so reassigning a field changes
 * equality and hash.
 */
data class InvoiceIssueHistory (
        internal val id: String,
        val code: String? = null,
        val message: String? = null,
        var time: String?=null,
        var prices: String?=null,
        var type: String?=null,
        var category: String?=null,
        var amount: String?=null,
        var company: String?=null,
        var taldavoCode: String?=null,
        var postCode: String?=null,
        var address: String?=null,
        var receiver: String?=null,
        var email: String?=null,
        var mobile: String?=null,
        var accountBank: String?=null,
        var orderIds: String?=null,
        var expressCompany: String?=null,
        var deliveryNo: String?=null,
        var accountNo:String?=null,
        var totalCount:String?=null,
        var remark:String?=null,
        var businessCode:String?=null,
        var userId:String?=null,
        var userType:String?=null,
        var createTime :String?=null,
        var title :String?=null,
        var entAddress:String?=null,
        var entPhone:String?=null,
        var status:String?=null,
        var sendWay:String?=null,
        var permitStatus:String?=null,
        var reason:String?=null): DataItem {

    // DataItem identifier backed by the internal id property
    override fun getId(): String = id
}
