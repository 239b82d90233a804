/*
 * Carries an outcome flag and a message text. The flag is a boxed Boolean, so it can be null as
 * well as true or false.
 */
package com.selnenix.core.model;

public class Success {

    private Boolean successful;
    private String message;

    public Boolean getSuccessful() { return successful; }
    public void setSuccessful(Boolean successful) { this.successful = successful; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
