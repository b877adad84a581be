/*
 * Builds plain-text display strings for an address from its getters. formatAddressContact joins
 * the four parts from formatFullAddress into the layout made by formatContact, which puts the name
 * and phone on the first line and the address on the second.
 */
package cn.drabevex.android.user.address;

public class AddressFormatter {

    /**
     * 格式化联系人信息
     *
     * @param name    姓名
     * @param phone   电话
     * @param address 地址
     * @return 格式化后的文本
     */
    public static CharSequence formatContact(CharSequence name, CharSequence phone, CharSequence address) {
        // A null argument is appended as the text "null". For example, name "Li", phone "123" and
        // address "A B C D" give "Li        123\nA B C D", with eight spaces between name and
        // phone.
        StringBuilder contact = new StringBuilder();
        contact.append(name);
        contact.append("        ");
        contact.append(phone);
        contact.append("\n");
        contact.append(address);
        return contact.toString();
    }

    /**
     * 格式化联系人信息
     *
     * @param address 地址信息
     * @return 格式化后的文本
     */
    public static CharSequence formatAddressContact(Address address) {
        return formatContact(address.getName(), address.getPhone(), formatFullAddress(address));
    }

    /**
     * 格式化全的地址
     *
     * @param address 地址信息
     * @return 格式化后的文本
     */
    public static CharSequence formatFullAddress(Address address) {
        // Joins province, city, district and detail address, in that order, with single spaces;
        // nothing is trimmed, so an empty part leaves two spaces together.
        StringBuilder fullAddress = new StringBuilder();
        fullAddress.append(address.getProvince());
        fullAddress.append(" ");
        fullAddress.append(address.getCity());
        fullAddress.append(" ");
        fullAddress.append(address.getDistrict());
        fullAddress.append(" ");
        fullAddress.append(address.getAddress());
        return fullAddress.toString();
    }

}
