/*
 * Plain holder for an integer id, a prefix text, a long sequence number and a transaction id text.
 * Each is read and written through its own getter and setter, with no link kept between them.
 */
package com.selnenix.core.model;

public class TransactionSequence {

    private Integer id;
    private String prefix;
    /**
     * A Long, so the number can exceed the int range and is null until set.
     */
    private Long sequence;
    private String transId;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public Long getSequence() { return sequence; }
    public void setSequence(Long sequence) { this.sequence = sequence; }
    public String getTransId() { return transId; }
    public void setTransId(String transId) { this.transId = transId; }
}
