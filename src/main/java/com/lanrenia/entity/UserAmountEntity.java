/*
 * Pairs a long time with a double useAmount, both set and read directly without checks.
 */
package com.lanrenia.entity;

public class UserAmountEntity {
    private long time;
    private double useAmount;

    public double getUseAmount() {
        return useAmount;
    }

    public void setUseAmount(double useAmount) {
        this.useAmount = useAmount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
