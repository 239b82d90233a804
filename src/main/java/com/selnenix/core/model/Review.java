/*
 * One review tied to a company, a branch and a customer by id, with a score, a comment and a date
 * kept as text. Branch has a hasReviews flag, and nothing here updates it when a review is made.
 */
package com.selnenix.core.model;

public class Review {

    private Integer id;
    private Integer companyId;
    private Integer branchId;
    private Integer customerId;
    /**
     * Nullable Integer with no range enforced here, so the setter accepts any value, including
     * negative ones.
     */
    private Integer score;
    private String comment;
    private String reviewDate;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCompanyId() { return companyId; }
    public void setCompanyId(Integer companyId) { this.companyId = companyId; }
    public Integer getBranchId() { return branchId; }
    public void setBranchId(Integer branchId) { this.branchId = branchId; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public Integer getScore() { return score; }
    public void setScore(Integer score) { this.score = score; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getReviewDate() { return reviewDate; }
    public void setReviewDate(String reviewDate) { this.reviewDate = reviewDate; }
}
