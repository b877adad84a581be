/*
 * Read-only address record with no setters. Which fields carry data depends on addressType; the
 * ones a type does not use stay null.
 */
package cn.drabevex.android.user.address;

/**
 * One address of the logged-in user (/api/address/list). Type 1 is a postal address (receiver,
 * phone, province, city, district and the detail in address); other types keep only title and
 * address. AddressListActivity passes it to the editor and back to its caller as JSON.
 */
public class Address {
    private String addressId;
    /**
     * A missing type reads as 0. That is not 1, so the entry counts as a title-and-address one.
     */
    private int addressType;
    private String title;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    /**
     * For type 1 this holds only the detail line; the full postal address is province, city,
     * district and this field together.
     */
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
