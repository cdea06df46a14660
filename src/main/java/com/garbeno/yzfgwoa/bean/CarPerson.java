/*
 * Immutable after construction: the three strings are set once and only read back through getters.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 派车信息：车辆、车牌号、司机电话
 */
public class CarPerson {

    private String carName;
    private String number;
    private String phone;

    public CarPerson(String carName, String number, String phone) {
        this.carName = carName;
        this.number = number;
        this.phone = phone;
    }

    public String getCarName() {
        return carName;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }
}
