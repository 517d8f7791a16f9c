/*
 * Holds one order's full detail as a mutable, serializable value. It carries amounts, timestamps,
 * coded statuses, people and restaurant identifiers, flags that steer what is shown, and two
 * lists: offline payment entries and ordered items. Every accessor reads or writes its field
 * directly, with no checking, conversion or computation, so nothing ties the amount fields to one
 * another. Unset fields stay at Java defaults: 0 for numbers, false for flags, and null for
 * strings and lists. Because it implements Serializable, each non-transient field's value must
 * also be serializable for the whole object to be written out.
 */
package com.lanrenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailEntity implements Serializable {
    /**
     * onlinePay is a double, while the related offlinePay and couponPay fields below are strings,
     * so code that adds payments together has to parse those two first.
     */
    private double onlinePay,consumptionAmount;
    /**
     * These four timestamps are raw long values that the class neither converts nor validates;
     * upTime and downTime below are kept as strings instead.
     */
    private long comsumptionTime,createTime,pickTime,diningTime;
    /**
     * displayStatusText is a ready-made label stored beside the numeric status code, and nothing
     * here keeps the two in step, so whoever changes status must also change this text.
     */
    private String phone, displayStatusText;
    /**
     * Ids and coded values are plain ints with no range check. isWeekClear is an int, while the
     * similarly named isClear further down is a boolean.
     */
    private int id, status,needReceipt, restaurantId, numCustomer, roomRequirement, orderMethod
            , preparationMethod, managerId,userId, payStatus,isWeekClear;
    /**
     * offlinePay and couponPay are money-like values held as text, and upTime and downTime are
     * times held as text, unlike the long timestamps above.
     */
    private String restaurantName,orderNo,offlinePay,otherRequirement,userName,couponPay,expenseRemark,roomInfo,upTime,downTime;
    /**
     * Each amount is stored exactly as set and none is computed from the others. For example,
     * needPay is not derived from totalPrice, discount or deposit, so a caller changing one must
     * update the related fields itself.
     */
    private double priceBudget,totalPrice,needPay,serviceCharge,otherExpenses,discount,settlementAmount, deposit;
    /**
     * As doubles, sums of these amounts can carry binary rounding error: 0.1 + 0.2 gives
     * 0.30000000000000004. Round before display or equality checks.
     */
    private double enterpriseQuota,platformCommission,managerServiceCharge,recommendCharge;
    /**
     * enterpriseOrder, oneClickOrder and showCancelBtn use the usual isX/setX accessor pair, but
     * isClear does not (see its accessors).
     */
    private boolean isClear,enterpriseOrder,oneClickOrder,showCancelBtn;


    public String getDisplayStatusText() {
        return displayStatusText;
    }

    public void setDisplayStatusText(String displayStatusText) {
        this.displayStatusText = displayStatusText;
    }

    public String getDownTime() {
        return downTime;
    }

    public void setDownTime(String downTime) {
        this.downTime = downTime;
    }

    public String getUpTime() {
        return upTime;
    }
    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public double getEnterpriseQuota() {
        return enterpriseQuota;
    }

    public void setEnterpriseQuota(double enterpriseQuota) {
        this.enterpriseQuota = enterpriseQuota;
    }

    /**
     * enterpriseOrder and enterpriseQuota are independent fields; setting the flag does not set or
     * clear the quota.
     */
    public boolean isEnterpriseOrder() {
        return enterpriseOrder;
    }

    public void setEnterpriseOrder(boolean enterpriseOrder) {
        this.enterpriseOrder = enterpriseOrder;
    }

    public double getOnlinePay() {
        return onlinePay;
    }

    public void setOnlinePay(double onlinePay) {
        this.onlinePay = onlinePay;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this order. It
     * is null until setOfflinePayList is called.
     */
    public ArrayList<OffPayInfoEntity> getOfflinePayList() {
        return offlinePayList;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show through this object.
     */
    public void setOfflinePayList(ArrayList<OffPayInfoEntity> offlinePayList) {
        this.offlinePayList = offlinePayList;
    }

    /**
     * If this list is non-null, its OffPayInfoEntity elements must be serializable, or serializing
     * the order throws NotSerializableException.
     */
    private ArrayList<OffPayInfoEntity> offlinePayList;

    public String getRoomInfo() {
        return roomInfo;
    }

    public boolean isOneClickOrder() {
        return oneClickOrder;
    }

    public void setOneClickOrder(boolean oneClickOrder) {
        this.oneClickOrder = oneClickOrder;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    /**
     * showCancelBtn is only a stored flag; the class does not derive it from status or payStatus.
     */
    public boolean isShowCancelBtn() {
        return showCancelBtn;
    }

    public void setShowCancelBtn(boolean showCancelBtn) {
        this.showCancelBtn = showCancelBtn;
    }

    /**
     * Any int is accepted here; the class does not limit it to 0 or 1.
     */
    public int getIsWeekClear() {
        return isWeekClear;
    }

    public void setIsWeekClear(int isWeekClear) {
        this.isWeekClear = isWeekClear;
    }

    /**
     * Under JavaBeans naming, this getter exposes a property called clear, while setIsClear below
     * writes one called isClear. Tools that pair accessors by name therefore see two separate
     * half-properties.
     */
    public boolean isClear() {
        return isClear;
    }

    /**
     * Writes the same isClear field that isClear() reads. Keep both method names together if
     * either is renamed.
     */
    public void setIsClear(boolean clear) {
        isClear = clear;
    }

    public double getPriceBudget() {
        return priceBudget;
    }

    public void setPriceBudget(double priceBudget) {
        this.priceBudget = priceBudget;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getNeedPay() {
        return needPay;
    }

    public void setNeedPay(double needPay) {
        this.needPay = needPay;
    }

    public String getCouponPay() {
        return couponPay;
    }

    public void setCouponPay(String couponPay) {
        this.couponPay = couponPay;
    }

    public String getOfflinePay() {
        return offlinePay;
    }

    public void setOfflinePay(String offlinePay) {
        this.offlinePay = offlinePay;
    }

    /**
     * The ordered items use the nested OrderItemsEntity type declared below. The field is null
     * until setOrderItems is called.
     */
    private ArrayList<OrderItemsEntity> orderItems;

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public int getNumCustomer() {
        return numCustomer;
    }

    public void setNumCustomer(int numCustomer) {
        this.numCustomer = numCustomer;
    }

    public long getDiningTime() {
        return diningTime;
    }

    public void setDiningTime(long diningTime) {
        this.diningTime = diningTime;
    }

    public int getRoomRequirement() {
        return roomRequirement;
    }

    public void setRoomRequirement(int roomRequirement) {
        this.roomRequirement = roomRequirement;
    }

    public int getOrderMethod() {
        return orderMethod;
    }

    public void setOrderMethod(int orderMethod) {
        this.orderMethod = orderMethod;
    }

    public String getOtherRequirement() {
        return otherRequirement;
    }

    public void setOtherRequirement(String otherRequirement) {
        this.otherRequirement = otherRequirement;
    }

    public int getPreparationMethod() {
        return preparationMethod;
    }

    public void setPreparationMethod(int preparationMethod) {
        this.preparationMethod = preparationMethod;
    }

    public int getNeedReceipt() {
        return needReceipt;
    }

    public void setNeedReceipt(int needReceipt) {
        this.needReceipt = needReceipt;
    }

    public long getComsumptionTime() {
        return comsumptionTime;
    }

    public void setComsumptionTime(long comsumptionTime) {
        this.comsumptionTime = comsumptionTime;
    }

    public int getManagerId() {
        return managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public double getOtherExpenses() {
        return otherExpenses;
    }

    public void setOtherExpenses(double otherExpenses) {
        this.otherExpenses = otherExpenses;
    }

    public String getExpenseRemark() {
        return expenseRemark;
    }

    public void setExpenseRemark(String expenseRemark) {
        this.expenseRemark = expenseRemark;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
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

    public double getConsumptionAmount() {
        return consumptionAmount;
    }

    public void setConsumptionAmount(double consumptionAmount) {
        this.consumptionAmount = consumptionAmount;
    }

    public double getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    /**
     * Represents one ordered item line: ids, a name, a unit price and a quantity, all held as
     * plain fields. Being static, it needs no enclosing order instance. It implements Serializable
     * so the orderItems list can be serialized together with its parent.
     */
    public static class OrderItemsEntity implements Serializable {
        private int id,orderId;
        private String cuisineName;
        /**
         * num is a double, so quantities may be fractional. No line total is stored; a caller
         * multiplies price by num, so a price of 12.5 and a num of 2 give 25.0.
         */
        private double price, num;

        public void setId(int id) {
            this.id = id;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public void setCuisineName(String cuisineName) {
            this.cuisineName = cuisineName;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setNum(double num) {
            this.num = num;
        }

        public void setCuisineId(String cuisineId) {
            this.cuisineId = cuisineId;
        }

        /**
         * cuisineId is a String, whereas id and orderId are ints.
         */
        private String cuisineId;

        public int getId() {
            return id;
        }

        public int getOrderId() {
            return orderId;
        }

        public String getCuisineName() {
            return cuisineName;
        }

        public double getPrice() {
            return price;
        }

        public double getNum() {
            return num;
        }

        public String getCuisineId() {
            return cuisineId;
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPickTime() {
        return pickTime;
    }

    public void setPickTime(long pickTime) {
        this.pickTime = pickTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    /**
     * Returns the stored list reference, not a copy, and null if the list was never set.
     */
    public ArrayList<OrderItemsEntity> getOrderItems() {
        return orderItems;
    }

    /**
     * Stores the caller's list as is; edits made to it afterwards are visible here.
     */
    public void setOrderItems(ArrayList<OrderItemsEntity> orderItems) {
        this.orderItems = orderItems;
    }
    /**
     * These fields are spelled manage rather than manager, unlike managerId, and their accessor
     * names follow that spelling.
     */
    private String managePhone,manageName;

    public String getManageName() {
        return manageName;
    }

    public void setManageName(String manageName) {
        this.manageName = manageName;
    }

    public String getManagePhone() {
        return managePhone;
    }

    public void setManagePhone(String managePhone) {
        this.managePhone = managePhone;
    }
}
