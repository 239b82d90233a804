/*
 * One line of an order: a product id, a name, a quantity, a price and the options chosen for it.
 * No line total is computed here, so how price and quantity combine is decided elsewhere.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.List;

public class OrderItem {

    private Integer id;
    private Integer productId;
    private String name;
    /**
     * A nullable Integer with no lower bound checked, so the setter accepts zero, negative or null
     * quantities.
     */
    private Integer quantity;
    private BigDecimal price;
    private List<OrderItemOption> orderItemOptions;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getProductId() { return productId; }
    public void setProductId(Integer productId) { this.productId = productId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getQuantity() { return quantity; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }
    public BigDecimal getPrice() { return price; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public List<OrderItemOption> getOrderItemOptions() { return orderItemOptions; }
    public void setOrderItemOptions(List<OrderItemOption> orderItemOptions) { this.orderItemOptions = orderItemOptions; }
}
