/*
 * Mutable model of one branch: identity, address, coordinates and time zone, three primitive
 * status flags, and seven lists linking it to services, metadata, payment methods, discount rules,
 * delivery zones, cuisine types and subcategories. The getters hand back the very list objects
 * stored, with no copy, so changes made through a returned list are seen by the branch and by
 * every other holder of that list. Lists that were never set stay null rather than empty.
 */
package com.selnenix.core.model;

import com.selnenix.core.rule.OrderDiscountRule;
import java.util.List;

public class Branch {

    private Integer id;
    private Integer companyId;
    private String name;
    private String addressLine1;
    private String addressLine2;
    private String postCode;
    /**
     * Latitude and longitude are nullable Doubles, and no range check is applied to either on set.
     */
    private Double latitude;
    private Double longitude;
    /**
     * A plain String; nothing here checks that it names a real time-zone id.
     */
    private String timeZone;
    /**
     * These three are primitive booleans, so a new Branch starts with each false and none can read
     * null, unlike hasReviews below.
     */
    private boolean active;
    private boolean offline;
    private boolean archive;
    /**
     * Boxed Boolean, so three states are possible: true, false and null when never set; unboxing a
     * null here throws a NullPointerException.
     */
    private Boolean hasReviews;
    private String locationWebLogoUrl;
    /**
     * Service resolves to this package's own model class, since no import names another type of
     * that name.
     */
    private List<Service> services;
    private List<LocationMetaData> locationMetaDatas;
    private List<PaymentMethod> paymentMethods;
    /**
     * The only list whose element type comes from the rule package rather than the model package.
     */
    private List<OrderDiscountRule> orderDiscountRules;
    private List<DeliveryZone> deliveryZones;
    private List<CuisineType> cuisineTypes;
    private List<BusinessSubCategory> businessSubCategories;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCompanyId() { return companyId; }
    public void setCompanyId(Integer companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddressLine1() { return addressLine1; }
    public void setAddressLine1(String addressLine1) { this.addressLine1 = addressLine1; }
    public String getAddressLine2() { return addressLine2; }
    public void setAddressLine2(String addressLine2) { this.addressLine2 = addressLine2; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isOffline() { return offline; }
    public void setOffline(boolean offline) { this.offline = offline; }
    public boolean isArchive() { return archive; }
    public void setArchive(boolean archive) { this.archive = archive; }
    public Boolean getHasReviews() { return hasReviews; }
    public void setHasReviews(Boolean hasReviews) { this.hasReviews = hasReviews; }
    public String getLocationWebLogoUrl() { return locationWebLogoUrl; }
    public void setLocationWebLogoUrl(String locationWebLogoUrl) { this.locationWebLogoUrl = locationWebLogoUrl; }
    public List<Service> getServices() { return services; }
    public void setServices(List<Service> services) { this.services = services; }
    public List<LocationMetaData> getLocationMetaDatas() { return locationMetaDatas; }
    public void setLocationMetaDatas(List<LocationMetaData> locationMetaDatas) { this.locationMetaDatas = locationMetaDatas; }
    public List<PaymentMethod> getPaymentMethods() { return paymentMethods; }
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) { this.paymentMethods = paymentMethods; }
    public List<OrderDiscountRule> getOrderDiscountRules() { return orderDiscountRules; }
    public void setOrderDiscountRules(List<OrderDiscountRule> orderDiscountRules) { this.orderDiscountRules = orderDiscountRules; }
    public List<DeliveryZone> getDeliveryZones() { return deliveryZones; }
    public void setDeliveryZones(List<DeliveryZone> deliveryZones) { this.deliveryZones = deliveryZones; }
    public List<CuisineType> getCuisineTypes() { return cuisineTypes; }
    public void setCuisineTypes(List<CuisineType> cuisineTypes) { this.cuisineTypes = cuisineTypes; }
    public List<BusinessSubCategory> getBusinessSubCategories() { return businessSubCategories; }
    public void setBusinessSubCategories(List<BusinessSubCategory> businessSubCategories) { this.businessSubCategories = businessSubCategories; }
}
