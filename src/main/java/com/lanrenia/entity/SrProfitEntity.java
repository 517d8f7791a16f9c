/*
 * Flat profit row for one order, holding order, user and manager identifiers, names, a phone, a
 * consumption timestamp and several amounts. Among the amounts are paired pre and current values
 * of recommendCharge and managerServiceCharge, plus a serviceScore. The accessors set and return
 * fields directly with no derivation. Any relation between a pre value and its current value, or
 * between the charges and totalAmount, must therefore be set up by whoever fills the object.
 */
package com.lanrenia.entity;

public class SrProfitEntity {
    private String orderNo, userName, managerName, phone;
    private int orderId, managerId,userId;
    /**
     * comsumptionTime is a long, matching the field of the same spelling in OrderDetailEntity, so
     * values copy across without conversion.
     */
    private long comsumptionTime;
    /**
     * All six values are doubles with no range check, so zero or negative values are stored as
     * given. Setting preRecommendCharge never updates recommendCharge, and setting
     * preManagerServiceCharge never updates managerServiceCharge.
     */
    private double totalAmount, preRecommendCharge, recommendCharge, managerServiceCharge, preManagerServiceCharge,serviceScore;

    public double getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(double serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setRecommendCharge(double recommendCharge) {
        this.recommendCharge = recommendCharge;
    }

    public void setComsumptionTime(long comsumptionTime) {
        this.comsumptionTime = comsumptionTime;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPreRecommendCharge(double preRecommendCharge) {
        this.preRecommendCharge = preRecommendCharge;
    }

    public void setManagerServiceCharge(double managerServiceCharge) {
        this.managerServiceCharge = managerServiceCharge;
    }

    public void setPreManagerServiceCharge(double preManagerServiceCharge) {
        this.preManagerServiceCharge = preManagerServiceCharge;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderId() {
        return orderId;
    }

    public double getRecommendCharge() {
        return recommendCharge;
    }

    public long getComsumptionTime() {
        return comsumptionTime;
    }

    public int getManagerId() {
        return managerId;
    }

    public String getUserName() {
        return userName;
    }

    public String getManagerName() {
        return managerName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getPhone() {
        return phone;
    }

    public double getPreRecommendCharge() {
        return preRecommendCharge;
    }

    public double getManagerServiceCharge() {
        return managerServiceCharge;
    }

    public double getPreManagerServiceCharge() {
        return preManagerServiceCharge;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
