/*
 * Catalog product with a name and a price, placed in a branch, a menu and a category by id, plus
 * boxed active and archive flags. The ids are plain numbers, so nothing checks that menuId belongs
 * to the same branchId.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class Product {

    private Integer id;
    private String name;
    /**
     * BigDecimal, so compare amounts with compareTo: equals treats 2.5 and 2.50 as different
     * because their scales differ.
     */
    private BigDecimal price;
    private Integer branchId;
    private Integer menuId;
    private Integer categoryId;
    private Boolean active;
    private Boolean archive;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public BigDecimal getPrice() { return price; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public Integer getMenuId() { return menuId; }
    public void setMenuId(Integer menuId) { this.menuId = menuId; }
    public Integer getCategoryId() { return categoryId; }
    public void setCategoryId(Integer categoryId) { this.categoryId = categoryId; }
    public Boolean getActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public Boolean getArchive() { return archive; }
    public void setArchive(Boolean archive) { this.archive = archive; }
}
