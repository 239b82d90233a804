/*
 * One pre-order slot of a branch for an order type: a date, start and end times kept as text, a
 * capacity, a remaining count and an availability flag. These last three are stored independently;
 * no code here derives remaining from capacity or available from remaining.
 */
package com.selnenix.core.model;

public class PreOrderTimeSlot {

    private Integer id;
    private Integer branchId;
    private String orderType;
    private String date;
    /**
     * Times are Strings, so start is not checked to fall before end, and any comparison is textual
     * unless the values are parsed.
     */
    private String startTime;
    private String endTime;
    private Integer capacity;
    private Boolean available;
    /**
     * Nullable and unbounded, so it can exceed capacity or go negative if set that way.
     */
    private Integer remaining;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public Integer getCapacity() { return capacity; }
    public void setCapacity(Integer capacity) { this.capacity = capacity; }
    public Boolean getAvailable() { return available; }
    public void setAvailable(Boolean available) { this.available = available; }
    public Integer getRemaining() { return remaining; }
    public void setRemaining(Integer remaining) { this.remaining = remaining; }
}
