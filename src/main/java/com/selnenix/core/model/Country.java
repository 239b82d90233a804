/*
 * Holds a country's id, name and code; City refers to it through countryId only, and no format is
 * enforced on the code.
 */
package com.selnenix.core.model;

public class Country {

    private Integer id;
    private String name;
    private String code;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
