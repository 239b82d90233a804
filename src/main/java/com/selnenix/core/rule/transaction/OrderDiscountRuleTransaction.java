/*
 * Records one use of an order discount rule: which rule, which customer and which order, plus its
 * own id.
 */
package com.selnenix.core.rule.transaction;

public class OrderDiscountRuleTransaction {

    private Integer id;
    /**
     * Refers to an OrderDiscountRule by its integer id, not by object.
     */
    private Integer orderDiscountRuleId;
    private Integer customerId;
    private Integer customerOrderId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getOrderDiscountRuleId() { return orderDiscountRuleId; }
    public void setOrderDiscountRuleId(Integer orderDiscountRuleId) { this.orderDiscountRuleId = orderDiscountRuleId; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public Integer getCustomerOrderId() { return customerOrderId; }
    public void setCustomerOrderId(Integer customerOrderId) { this.customerOrderId = customerOrderId; }
}
