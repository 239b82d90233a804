/*
 * Mutable order record holding identifiers, status texts, a pre-order flag, money amounts as
 * BigDecimal and the list of order items. The amounts are stored separately: subtotal, order
 * discount, promo-code discount, delivery fee, surcharge and total, and no arithmetic here ties
 * them together, so total is not derived from the others. Each of the two discounts sits beside
 * the id of the rule named for it. ChargeSurchargeDTO wraps an order of this type together with a
 * payment method.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.List;

public class CustomerOrder {

    private Integer id;
    private Integer companyId;
    private Integer branchId;
    private Integer customerId;
    /**
     * Text id kept apart from the numeric id above; the two are set independently and neither is
     * generated here.
     */
    private String transId;
    private String orderType;
    private String orderStatus;
    private String orderConfirmationStatus;
    private String paymentType;
    private String source;
    /**
     * Kept as text, not a date type, so its format depends on whoever sets it and any ordering by
     * this field is textual.
     */
    private String orderDate;
    /**
     * Primitive boolean, so a new order starts as not pre-ordered and this flag never reads null.
     */
    private boolean preOrdered;
    private String promoCode;
    /**
     * For these BigDecimal amounts, compareTo treats 5.0 and 5.00 as equal, while equals returns
     * false because the scales differ.
     */
    private BigDecimal subTotal;
    private BigDecimal discount;
    /**
     * Pairs with discount above, as promoCodeDiscountRuleId pairs with promoCodeDiscount; nothing
     * keeps either pair consistent, so an amount may be set while its rule id is still null.
     */
    private Integer orderDiscountRuleId;
    private BigDecimal promoCodeDiscount;
    private Integer promoCodeDiscountRuleId;
    private BigDecimal deliveryFee;
    private BigDecimal surcharge;
    private BigDecimal total;
    /**
     * The list reference is stored and returned as is, so adding items through the getter changes
     * this order; if never set it stays null rather than empty.
     */
    private List<OrderItem> orderItems;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCompanyId() { return companyId; }
    public void setCompanyId(Integer companyId) { this.companyId = companyId; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public String getTransId() { return transId; }
    public void setTransId(String transId) { this.transId = transId; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderConfirmationStatus() { return orderConfirmationStatus; }
    public void setOrderConfirmationStatus(String orderConfirmationStatus) { this.orderConfirmationStatus = orderConfirmationStatus; }
    public String getPaymentType() { return paymentType; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getOrderDate() { return orderDate; }
    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }
    public boolean isPreOrdered() { return preOrdered; }
    public void setPreOrdered(boolean preOrdered) { this.preOrdered = preOrdered; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
    public BigDecimal getSubTotal() { return subTotal; }
    public void setSubTotal(BigDecimal subTotal) { this.subTotal = subTotal; }
    public BigDecimal getDiscount() { return discount; }
    public void setDiscount(BigDecimal discount) { this.discount = discount; }
    public Integer getOrderDiscountRuleId() { return orderDiscountRuleId; }
    public void setOrderDiscountRuleId(Integer orderDiscountRuleId) { this.orderDiscountRuleId = orderDiscountRuleId; }
    public BigDecimal getPromoCodeDiscount() { return promoCodeDiscount; }
    public void setPromoCodeDiscount(BigDecimal promoCodeDiscount) { this.promoCodeDiscount = promoCodeDiscount; }
    public Integer getPromoCodeDiscountRuleId() { return promoCodeDiscountRuleId; }
    public void setPromoCodeDiscountRuleId(Integer promoCodeDiscountRuleId) { this.promoCodeDiscountRuleId = promoCodeDiscountRuleId; }
    public BigDecimal getDeliveryFee() { return deliveryFee; }
    public void setDeliveryFee(BigDecimal deliveryFee) { this.deliveryFee = deliveryFee; }
    public BigDecimal getSurcharge() { return surcharge; }
    public void setSurcharge(BigDecimal surcharge) { this.surcharge = surcharge; }
    public BigDecimal getTotal() { return total; }
    public void setTotal(BigDecimal total) { this.total = total; }
    public List<OrderItem> getOrderItems() { return orderItems; }
    public void setOrderItems(List<OrderItem> orderItems) { this.orderItems = orderItems; }
}
