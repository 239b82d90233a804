/*
 * Stores one player id string against a customer id; nothing here limits a customer to one record
 * or checks the id's format.
 */
package com.selnenix.core.model;

public class OneSignalCredentials {

    private Integer id;
    private Integer customerId;
    private String playerId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public String getPlayerId() { return playerId; }
    public void setPlayerId(String playerId) { this.playerId = playerId; }
}
