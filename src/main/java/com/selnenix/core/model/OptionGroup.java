/*
 * Named group of options; with Option it forms an alternating tree, and both lists are stored and
 * returned by reference without copies.
 */
package com.selnenix.core.model;

import java.util.List;

public class OptionGroup {

    private Integer id;
    private String name;
    private List<Option> options;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Option> getOptions() { return options; }
    public void setOptions(List<Option> options) { this.options = options; }
}
