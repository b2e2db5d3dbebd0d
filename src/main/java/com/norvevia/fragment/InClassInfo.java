/*
 * Plain data holder that bundles an id, a UserClass, a Power, a role string and two integer
 * counters into one object. The constructor fills every field at once, each field also has a
 * getter and a setter, and toString prints all six values.
 */
package com.norvevia.fragment;

import com.norvevia.entity.Power;
import com.norvevia.entity.UserClass;

public class InClassInfo {

    private String _id;
    private UserClass userclass;
    private Power power;
    private String role;
    private int admin;
    private int unchecked_num;

    /**
     * Stores each argument as given, with no checks, so null references and any int values are
     * kept unchanged.
     */
    public InClassInfo(String _id, UserClass userclass, Power power, String role, int admin, int unchecked_num) {
        this._id = _id;
        this.userclass = userclass;
        this.power = power;
        this.role = role;
        this.admin = admin;
        this.unchecked_num = unchecked_num;
    }

    @Override
    public String toString() {
        // The nested UserClass and Power objects appear through their own toString, and a null
        // field prints as "null".
        return "InClassInfo{" +
                "_id='" + _id + '\'' +
                ", userclass=" + userclass +
                ", power=" + power +
                ", role='" + role + '\'' +
                ", admin=" + admin +
                ", unchecked_num=" + unchecked_num +
                '}';
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public UserClass getUserclass() {
        return userclass;
    }

    public void setUserclass(UserClass userclass) {
        this.userclass = userclass;
    }

    public Power getPower() {
        return power;
    }

    public void setPower(Power power) {
        this.power = power;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getUnchecked_num() {
        return unchecked_num;
    }

    public void setUnchecked_num(int unchecked_num) {
        this.unchecked_num = unchecked_num;
    }

}
