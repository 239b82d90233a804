/*
 * Records one use of a promo code discount rule by linking the rule id, the customer id and the
 * order id.
 */
package com.selnenix.core.rule.transaction;

public class PromoCodeDiscountRuleTransaction {

    private Integer id;
    /**
     * Refers to the rule by integer id, not by object.
     */
    private Integer promoCodeDiscountRuleId;
    private Integer customerId;
    private Integer customerOrderId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getPromoCodeDiscountRuleId() { return promoCodeDiscountRuleId; }
    public void setPromoCodeDiscountRuleId(Integer promoCodeDiscountRuleId) { this.promoCodeDiscountRuleId = promoCodeDiscountRuleId; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public Integer getCustomerOrderId() { return customerOrderId; }
    public void setCustomerOrderId(Integer customerOrderId) { this.customerOrderId = customerOrderId; }
}
