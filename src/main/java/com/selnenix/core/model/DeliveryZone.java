/*
 * Describes one delivery zone of a branch: a type text, location criteria (two zipcodes, a city,
 * an area and a radius) and a delivery fee and minimum amount. Which criteria count for a given
 * type is not decided here; every field is nullable and stored as given.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class DeliveryZone {

    private Integer id;
    private Integer branchId;
    private String type;
    private String zipcode;
    private String zipcode2;
    private String city;
    private String area;
    /**
     * A nullable Double with no unit defined in this class and no check that it is positive.
     */
    private Double radius;
    private BigDecimal deliveryFee;
    /**
     * BigDecimal like deliveryFee; null means unset, which is distinct from zero, so callers
     * comparing an amount against it must handle both.
     */
    private BigDecimal minDeliveryAmount;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getZipcode() { return zipcode; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    public String getZipcode2() { return zipcode2; }
    public void setZipcode2(String zipcode2) { this.zipcode2 = zipcode2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public Double getRadius() { return radius; }
    public void setRadius(Double radius) { this.radius = radius; }
    public BigDecimal getDeliveryFee() { return deliveryFee; }
    public void setDeliveryFee(BigDecimal deliveryFee) { this.deliveryFee = deliveryFee; }
    public BigDecimal getMinDeliveryAmount() { return minDeliveryAmount; }
    public void setMinDeliveryAmount(BigDecimal minDeliveryAmount) { this.minDeliveryAmount = minDeliveryAmount; }
}
