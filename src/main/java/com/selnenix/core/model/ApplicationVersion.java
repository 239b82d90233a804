/*
 * Mutable holder for one application version entry: a type code, an application id, a version
 * string and a force-update flag, each stored and returned unchanged.
 */
package com.selnenix.core.model;

public class ApplicationVersion {

    private Integer id;
    private Integer applicationVersionType;
    private String applicationId;
    /**
     * Kept as a String, and nothing in this class parses or orders versions.
     */
    private String version;
    /**
     * An Integer rather than a boolean, so the flag can also be null; no mapping from its numbers
     * to true or false is defined here.
     */
    private Integer isForceUpdate;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getApplicationVersionType() { return applicationVersionType; }
    public void setApplicationVersionType(Integer applicationVersionType) { this.applicationVersionType = applicationVersionType; }
    public String getApplicationId() { return applicationId; }
    public void setApplicationId(String applicationId) { this.applicationId = applicationId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public Integer getIsForceUpdate() { return isForceUpdate; }
    public void setIsForceUpdate(Integer isForceUpdate) { this.isForceUpdate = isForceUpdate; }
}
