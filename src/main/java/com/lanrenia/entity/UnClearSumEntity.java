/*
 * Summary of a period, holding a title, start and end dates as strings, a total amount and a
 * count. Nothing checks that startDate precedes endDate or that num matches totalAmount.
 */
package com.lanrenia.entity;

public class UnClearSumEntity {
    /**
     * The dates stay as text, so sorting or comparing them depends on a format chosen outside this
     * class.
     */
    private String title,startDate,endDate;
    private double totalAmount;
    private int  num;

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }
}
