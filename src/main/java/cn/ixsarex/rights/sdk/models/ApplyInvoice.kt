/*
 * Holds one invoice application for an order, lets it pass between Android components as a
 * Parcelable, and serves it as a data item keyed by order number. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package cn.ixsarex.rights.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.ixnoto.sdk.jackie.DataItem

/**
 * 申请开发票信息
 */
 data class ApplyInvoice(
        internal val orderNo: String,//订单号
        val userId: String? = null,//用户编号
        val userAccount: String? = null,//用户帐号
        var isclick: Boolean=false,
        var userName: String? = null,
        var comboName: String? = null,
        var price: String? = null,
        var number: Int? = 0,
        var payTime: String? = null,
         var orderTime: String? = null,
         var invoiceStatus: String? = null,
         var reasonType: String? = null //开票失败的原因
): Parcelable,DataItem {

        /**
         * Reads the twelve fields back in write order; the !! throws if the parcel's first string,
         * the order number, is null.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readByte() != 0.toByte(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(orderNo)
                parcel.writeString(userId)
                parcel.writeString(userAccount)
                // The Boolean goes out as one byte, 1 or 0, and any nonzero byte reads back as
                // true.
                parcel.writeByte(if (isclick) 1 else 0)
                parcel.writeString(userName)
                parcel.writeString(comboName)
                parcel.writeString(price)
                // writeValue keeps a null number distinct from zero, which writeInt could not.
                parcel.writeValue(number)
                parcel.writeString(payTime)
                parcel.writeString(orderTime)
                parcel.writeString(invoiceStatus)
                parcel.writeString(reasonType)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ApplyInvoice> {
                override fun createFromParcel(parcel: Parcel): ApplyInvoice {
                        return ApplyInvoice(parcel)
                }

                override fun newArray(size: Int): Array<ApplyInvoice?> {
                        return arrayOfNulls(size)
                }
        }

        /**
         * The order number is the item's identity.
         */
        override fun getId(): Any = orderNo
}
