/*
 * Record that ties a postcode text to a city id and an area id. Every id is a boxed Integer, so an
 * unset id reads as null rather than 0.
 */
package com.selnenix.core.model;

public class ZipCode {

    private Integer id;
    private String zipcode;
    private Integer cityId;
    private Integer areaId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getZipcode() { return zipcode; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    public Integer getCityId() { return cityId; }
    public void setCityId(Integer cityId) { this.cityId = cityId; }
    public Integer getAreaId() { return areaId; }
    public void setAreaId(Integer areaId) { this.areaId = areaId; }
}
