/*
 * Plain holder for one row of the topics table: the constructor copies each of its six arguments
 * into the matching public field, which callers may later change.
 */
package com.tellerel.wolterskluwer_lib.modelclass;

/**
 * A topic as the topics table stores it.
 */
public class Topic {

    public String topicName;
    public String topicID;
    public int priority;
    public int orderNo;
    public boolean isEnable;
    public String type;

    public Topic(String topicName, String topicID, int priority, int orderNo, boolean isEnable,
                 String type) {
        this.topicName = topicName;
        this.topicID = topicID;
        this.priority = priority;
        this.orderNo = orderNo;
        this.isEnable = isEnable;
        this.type = type;
    }
}
