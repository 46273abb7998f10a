/*
 * Holds one invoice-application order record that Gson fills from JSON, with the "id" key mapped
 * to orderNo, and that Android components can pass between them as a Parcelable. getId returns
 * orderNo as the DataItem identity. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Changing only one side shifts every later field.
 */
package cn.ixsarex.rights.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.ixnoto.sdk.jackie.DataItem
import com.google.gson.annotations.SerializedName

data class ApplyOldInvoice(@SerializedName(value = "id") internal val orderNo: String,
                           val userId: String? = null,
                           val userName: String? = null,
                           var isclick: Boolean = false,
                           var comboName: String? = null,
                           var price: String? = null,
                           var number: Int? = 0,
                           var payTime: String? = null,//套餐开始时间
                           var amount: String? = null,
                           var suiteId: String? = null,
                           var chargeTime: String? = null,//充值时间
                           var orderId: String? = null//充值单号
) : DataItem, Parcelable {
    /**
     * orderNo is force-unwrapped, so a parcel whose first string is null throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun getId(): Any {
        return orderNo
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeByte(if (isclick) 1 else 0)
        parcel.writeString(comboName)
        parcel.writeString(price)
        // writeValue keeps a null number distinct from 0, which writeInt would not. The
        // constructor reads it back with readValue and a safe cast.
        parcel.writeValue(number)
        parcel.writeString(payTime)
        parcel.writeString(amount)
        parcel.writeString(suiteId)
        parcel.writeString(chargeTime)
        parcel.writeString(orderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ApplyOldInvoice> {
        override fun createFromParcel(parcel: Parcel): ApplyOldInvoice {
            return ApplyOldInvoice(parcel)
        }

        override fun newArray(size: Int): Array<ApplyOldInvoice?> {
            return arrayOfNulls(size)
        }
    }


}
