/*
 * Ties a key string to a customer id; this class neither generates the key nor checks it for
 * uniqueness.
 */
package com.selnenix.core.model;

public class IdempotencyKey {

    private Integer id;
    private Integer customerId;
    private String idempotencyKey;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public String getIdempotencyKey() { return idempotencyKey; }
    public void setIdempotencyKey(String idempotencyKey) { this.idempotencyKey = idempotencyKey; }
}
