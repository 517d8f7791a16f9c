/*
 * Flat record of withdrawal-related figures for one user. It holds ids, a user type, a consumption
 * time, charge amounts, running totals for day, week, month and overall, and a money value. Every
 * accessor reads or writes its field directly, so no total is derived from the others. For
 * example, totalDay, totalWeekly and totalMonthly are three independent values that agree only if
 * the code filling them makes them agree.
 */
package com.lanrenia.entity;

public class WithdrawalEntity {
    /**
     * id and userId are strings here, whereas OrderDetailEntity keeps its id and userId as ints,
     * so moving values between the two needs conversion.
     */
    private String id,userId;
    private double settlementAmount,platformCommission,managerServiceCharge,recommendCharge,singleBenfits,totalDay,totals;
    /**
     * usertype is a coded int, and any value is accepted.
     */
    private int usertype;
    /**
     * comsumptionTime is a String here but a long in OrderDetailEntity and SrProfitEntity, so
     * copying between them needs formatting or parsing.
     */
    private String comsumptionTime;
    private double totalWeekly;
    private double totalMonthly;
    private double money;

    public String getComsumptionTime() {
        return comsumptionTime;
    }

    public void setComsumptionTime(String comsumptionTime) {
        this.comsumptionTime = comsumptionTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    public double getPlatformCommission() {
        return platformCommission;
    }

    public void setPlatformCommission(double platformCommission) {
        this.platformCommission = platformCommission;
    }

    public double getManagerServiceCharge() {
        return managerServiceCharge;
    }

    public void setManagerServiceCharge(double managerServiceCharge) {
        this.managerServiceCharge = managerServiceCharge;
    }

    public double getRecommendCharge() {
        return recommendCharge;
    }

    public void setRecommendCharge(double recommendCharge) {
        this.recommendCharge = recommendCharge;
    }

    public double getSingleBenfits() {
        return singleBenfits;
    }

    public void setSingleBenfits(double singleBenfits) {
        this.singleBenfits = singleBenfits;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public double getTotals() {
        return totals;
    }

    public void setTotals(double totals) {
        this.totals = totals;
    }

    public double getTotalWeekly() {
        return totalWeekly;
    }

    public void setTotalWeekly(double totalWeekly) {
        this.totalWeekly = totalWeekly;
    }

    public double getTotalMonthly() {
        return totalMonthly;
    }

    public void setTotalMonthly(double totalMonthly) {
        this.totalMonthly = totalMonthly;
    }

    public double getTotalDay() {
        return totalDay;
    }

    public void setTotalDay(double totalDay) {
        this.totalDay = totalDay;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
