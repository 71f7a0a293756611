/*
 * Event whose source is the payload, with a composer object, a sender address and one of the six
 * type codes below; SmartLinkAdapter fills it with a message body or error text and names itself
 * as composer.
 */
package com.fs.dev.smart;

import java.util.EventObject;

/**
 * 网络通讯模块消息对象
 */
public class SmartLinkEvent extends EventObject 
{
    /**
     * MESSAGE, APPROVE and REQUEST come from incoming messages; CLOSED, ERROR and CRITICAL come
     * from connection callbacks.
     */
    public static final int MESSAGE= 0;
    public static final int APPROVE= 1;
    public static final int REQUEST= 2;
    public static final int CLOSED=  3;
    public static final int ERROR=   4;
    public static final int CRITICAL=5;

    private Object composer;
    private String sender;
    private int type;
    public SmartLinkEvent(Object source,Object composer,String sender,int type) 
	{
        super(source);
        this.composer= composer;
        this.sender= sender;
        this.type= type;
    }
    public Object getComposer() {
        return composer;
    }
    public String getSender() {
        return sender;
    }
    public int getType() {
        return type;
    }
}
