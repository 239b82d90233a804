/*
 * Names an area and links it to a city and a company by numeric id only; all four fields are
 * nullable and set without checks.
 */
package com.selnenix.core.model;

public class Area {

    private Integer id;
    private String name;
    private Integer cityId;
    private Integer companyId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getCityId() { return cityId; }
    public void setCityId(Integer cityId) { this.cityId = cityId; }
    public Integer getCompanyId() { return companyId; }
    public void setCompanyId(Integer companyId) { this.companyId = companyId; }
}
