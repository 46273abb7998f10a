package cn.ixsarex.rights.sdk.models

import com.contrarywind.interfaces.IPickerViewData

class JsonCityBean : IPickerViewData {
    var name: String? = null
    private var city: List<CityBean>? = null

    // The backing field keeps the JSON key "city"; callers use cityList.
    var cityList: List<CityBean>?
        get() = city
        set(value) {
            city = value
        }

    /**
     * The picker shows this text for each row; it is null when name was never set.
     */
    override fun getPickerViewText(): String? {
        return name
    }

    class CityBean {
        var name: String? = null
        var area: List<String>? = null
    }
}
