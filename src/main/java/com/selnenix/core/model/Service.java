/*
 * One order-type service of a branch, with a computed status, active and pre-order flags and an
 * order time. Branch holds a list of these.
 */
package com.selnenix.core.model;

/**
 * status ("OPEN", "PRE-ORDER" or "CLOSED") is worked out by the backend from the opening times.
 */
public class Service {

    private Integer id;
    private Integer branchId;
    private String orderType;
    private String status;
    private Boolean active;
    /**
     * Boxed Boolean kept apart from status; nothing here keeps it consistent with status reading
     * PRE-ORDER.
     */
    private Boolean preOrder;
    /**
     * An Integer with no unit defined here; it reads null when unset.
     */
    private Integer orderTime;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Boolean getActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public Boolean getPreOrder() { return preOrder; }
    public void setPreOrder(Boolean preOrder) { this.preOrder = preOrder; }
    public Integer getOrderTime() { return orderTime; }
    public void setOrderTime(Integer orderTime) { this.orderTime = orderTime; }
}
