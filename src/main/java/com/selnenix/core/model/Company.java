/*
 * Mutable company model holding a name, type codes, a locale string and business categories, plus
 * one derived accessor that turns the locale string into a java.util.Locale. The string is the
 * only stored state; the Locale is rebuilt on each call and never cached.
 */
package com.selnenix.core.model;

import java.util.List;
import java.util.Locale;

public class Company {

    private Integer id;
    private String name;
    private String companyType;
    private String deliveryZoneType;
    private String locale;
    private List<BusinessCategory> businessCategories;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCompanyType() { return companyType; }
    public void setCompanyType(String companyType) { this.companyType = companyType; }
    public String getDeliveryZoneType() { return deliveryZoneType; }
    public void setDeliveryZoneType(String deliveryZoneType) { this.deliveryZoneType = deliveryZoneType; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public List<BusinessCategory> getBusinessCategories() { return businessCategories; }
    public void setBusinessCategories(List<BusinessCategory> businessCategories) { this.businessCategories = businessCategories; }

    /**
     * The locale text (e.g. "en_GB") as a Locale; null when the company names none.
     */
    public Locale getCompanyLocale() {
        // Underscores become hyphens because forLanguageTag splits only at hyphens: "en_GB" turns
        // into "en-GB", giving language en and country GB. An empty string yields null too, not an
        // empty Locale, and ill-formed text does not throw.
        return locale == null || locale.isEmpty() ? null : Locale.forLanguageTag(locale.replace('_', '-'));
    }
}
