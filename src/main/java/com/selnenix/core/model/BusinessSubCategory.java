/*
 * Names a subcategory and points to its parent category by id alone; Branch holds lists of these,
 * while the parent link is only a number, not a BusinessCategory reference.
 */
package com.selnenix.core.model;

public class BusinessSubCategory {

    private Integer id;
    private String name;
    private Integer businessCategoryId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getBusinessCategoryId() { return businessCategoryId; }
    public void setBusinessCategoryId(Integer businessCategoryId) { this.businessCategoryId = businessCategoryId; }
}
