/*
 * Holds a cart's order items in a list that starts empty. The item count is simply that list's
 * size, so a null list set here makes getItemCount throw.
 */
package com.selnenix.core.model;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCart {

    private List<OrderItem> orderItems = new ArrayList<>();

    public List<OrderItem> getOrderItems() { return orderItems; }
    public void setOrderItems(List<OrderItem> orderItems) { this.orderItems = orderItems; }

    public int getItemCount() { return orderItems.size(); }
}
