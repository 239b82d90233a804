/*
 * Pairs an integer id with a second postcode text; both start null.
 */
package com.selnenix.core.model;

public class ZipCode2 {

    private Integer id;
    private String zipcode2;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getZipcode2() { return zipcode2; }
    public void setZipcode2(String zipcode2) { this.zipcode2 = zipcode2; }
}
