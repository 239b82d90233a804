/*
 * Records one option picked within an order item, with its quantity and price, plus references to
 * the option and the option group above it. Holding those links on each entry lets a nested choice
 * be placed without walking the Option tree.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class OrderItemOption {

    private Integer id;
    private Option option;
    /**
     * Both parent links are independent references; nothing here checks that parentOptionGroup
     * belongs to parentOption or that option is in that group.
     */
    private Option parentOption;
    private OptionGroup parentOptionGroup;
    private Integer quantity;
    private BigDecimal price;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Option getOption() { return option; }
    public void setOption(Option option) { this.option = option; }
    public Option getParentOption() { return parentOption; }
    public void setParentOption(Option parentOption) { this.parentOption = parentOption; }
    public OptionGroup getParentOptionGroup() { return parentOptionGroup; }
    public void setParentOptionGroup(OptionGroup parentOptionGroup) { this.parentOptionGroup = parentOptionGroup; }
    public Integer getQuantity() { return quantity; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }
    public BigDecimal getPrice() { return price; }
    public void setPrice(BigDecimal price) { this.price = price; }
}
