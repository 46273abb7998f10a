package cn.ixsarex.bean;

/**
 * A city of the judicial-case city list, parsed with fastjson.
 */
public class CityModel {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
