/*
 * Plain holder of the signed-in user. LoginActivity fills it from the login reply and
 * UserStoreUtil stores it. Every field, ids included, is a String and is null until set.
 */
package com.yc.parkcharge2.entity;

/**
 * The signed-in user as UserStoreUtil keeps it (not a table); auths is the licence's validity text.
 */
public class SysUser {

    private String id;
    private String name;
    private String phone;
    private String parkId;
    private String parkName;
    /**
     * null means no custom charge model; LoginActivity stores null here for an empty or JSON-null
     * value, never "".
     */
    private String caculateModel;
    private String caculateModelTitle;
    /**
     * LoginActivity copies this from the reply's auths, the same key it passes to the payment
     * screen.
     */
    private String auths;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public String getCaculateModel() {
        return caculateModel;
    }

    public void setCaculateModel(String caculateModel) {
        this.caculateModel = caculateModel;
    }

    public String getCaculateModelTitle() {
        return caculateModelTitle;
    }

    public void setCaculateModelTitle(String caculateModelTitle) {
        this.caculateModelTitle = caculateModelTitle;
    }

    public String getAuths() {
        return auths;
    }

    public void setAuths(String auths) {
        this.auths = auths;
    }
}
