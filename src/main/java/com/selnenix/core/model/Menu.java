/*
 * Names a menu and ties it to a company and a branch by id, with boxed active and archive flags.
 * Unlike Branch, whose flags are primitive, these may be null when unset.
 */
package com.selnenix.core.model;

public class Menu {

    private Integer id;
    private String name;
    private Integer companyId;
    private Integer branchId;
    /**
     * Unboxing either flag while null throws a NullPointerException, so an unset flag has to be
     * handled explicitly.
     */
    private Boolean active;
    private Boolean archive;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getCompanyId() { return companyId; }
    public void setCompanyId(Integer companyId) { this.companyId = companyId; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public Boolean getActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public Boolean getArchive() { return archive; }
    public void setArchive(Boolean archive) { this.archive = archive; }
}
