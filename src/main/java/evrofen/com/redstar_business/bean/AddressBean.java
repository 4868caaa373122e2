/*
 * Serializable holder for a named place with its address and coordinates; callers fill it field by
 * field, and lat and lng stay strings.
 */
package evrofen.com.redstar_business.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {

    public String name;
    public String address;
    public String lat;
    public String lng;

    @Override
    public String toString() {
        return "AddressBean{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                '}';
    }
}
