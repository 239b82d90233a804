/*
 * Groups pre-order time slots under one date string; each slot also carries its own date, and
 * nothing here checks that the two agree.
 */
package com.selnenix.core.model;

import java.util.List;

public class PreOrderSession {

    private String date;
    private List<PreOrderTimeSlot> preOrderTimeSlots;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public List<PreOrderTimeSlot> getPreOrderTimeSlots() { return preOrderTimeSlots; }
    public void setPreOrderTimeSlots(List<PreOrderTimeSlot> preOrderTimeSlots) { this.preOrderTimeSlots = preOrderTimeSlots; }
}
