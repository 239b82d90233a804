/*
 * Mutable rule record: the branch and order type it applies to, a discount and a subtotal
 * threshold as BigDecimal, and active and archive flags. Nothing here applies the rule; other code
 * reads these fields.
 */
package com.selnenix.core.rule;

import java.math.BigDecimal;

/**
 * discount is a percentage taken off an order once its subtotal reaches subTotal.
 */
public class OrderDiscountRule {

    private Integer id;
    private Integer branchId;
    /**
     * Text, so order types are matched by their exact spelling.
     */
    private String orderType;
    /**
     * BigDecimal keeps both the rate and the threshold exact.
     */
    private BigDecimal discount;
    private BigDecimal subTotal;
    /**
     * Two separate boxed flags, each possibly null; nothing here ties active to archive.
     */
    private Boolean active;
    private Boolean archive;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public BigDecimal getDiscount() { return discount; }
    public void setDiscount(BigDecimal discount) { this.discount = discount; }
    public BigDecimal getSubTotal() { return subTotal; }
    public void setSubTotal(BigDecimal subTotal) { this.subTotal = subTotal; }
    public Boolean getActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public Boolean getArchive() { return archive; }
    public void setArchive(Boolean archive) { this.archive = archive; }
}
