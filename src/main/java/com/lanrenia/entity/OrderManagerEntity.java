/*
 * Groups a list of earnings records with two profit lists and two totals, mouthCount and dayCount.
 * The class computes neither total from the lists and does not check that they agree.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

public class OrderManagerEntity {
    /**
     * All three lists are kept by reference and stay null until set. The getters return the same
     * list objects, so edits through them change this object.
     */
    private ArrayList<EarningsEntity> ordManagers;

    private double mouthCount,dayCount;

    public double getMouthCount() {
        return mouthCount;
    }

    public void setMouthCount(double mouthCount) {
        this.mouthCount = mouthCount;
    }

    public double getDayCount() {
        return dayCount;
    }

    public void setDayCount(double dayCount) {
        this.dayCount = dayCount;
    }

    public ArrayList<EarningsEntity> getOrdManagers() {
        return ordManagers;
    }

    public void setOrdManagers(ArrayList<EarningsEntity> ordManagers) {
        this.ordManagers = ordManagers;
    }

    public ArrayList<SrProfitEntity> getSrProfitList() {
        return srProfitList;
    }

    public void setSrProfitList(ArrayList<SrProfitEntity> srProfitList) {
        this.srProfitList = srProfitList;
    }

    public ArrayList<TcProfitEntity> getTcProfitList() {
        return tcProfitList;
    }

    public void setTcProfitList(ArrayList<TcProfitEntity> tcProfitList) {
        this.tcProfitList = tcProfitList;
    }

    private ArrayList<SrProfitEntity> srProfitList;

    private ArrayList<TcProfitEntity> tcProfitList;
}
