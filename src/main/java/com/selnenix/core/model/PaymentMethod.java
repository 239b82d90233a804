/*
 * Describes one payment method of a branch, narrowed by a channel and an order type text, along
 * with a payment type. ChargeSurchargeDTO pairs one of these with a CustomerOrder, which has
 * orderType and paymentType fields of its own.
 */
package com.selnenix.core.model;

public class PaymentMethod {

    private Integer id;
    private Integer branchId;
    private String name;
    private String channel;
    private String orderType;
    /**
     * Free text; nothing here ties it to CustomerOrder.paymentType.
     */
    private String paymentType;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getPaymentType() { return paymentType; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
}
