/*
 * Serializable result for an order, holding its id, a consumed amount as a double and a total
 * price kept as a String. The accessors store and return values unchanged.
 */
package com.lanrenia.entity;

import java.io.Serializable;

public class OrderResultEntity implements Serializable {
    private int orderId;
    private double consAmount;
    /**
     * totalPrice is text, unlike consAmount, so arithmetic on it needs parsing first.
     */
    private String totalPrice;

    public void setConsAmount(double consAmount) {
        this.consAmount = consAmount;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getConsAmount() {
        return consAmount;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
