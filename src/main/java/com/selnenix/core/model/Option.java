/*
 * One selectable option with a price and the option groups nested under it; OptionGroup in turn
 * lists options, so the two classes can nest to any depth, and nothing here prevents a cycle.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.List;

public class Option {

    private Integer id;
    private String name;
    private BigDecimal price;
    private List<OptionGroup> optionGroups;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public BigDecimal getPrice() { return price; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public List<OptionGroup> getOptionGroups() { return optionGroups; }
    public void setOptionGroups(List<OptionGroup> optionGroups) { this.optionGroups = optionGroups; }
}
