/*
 * Roster change passed from SmartLinkAdapter to SmartRosterListeners: the source is the roster
 * payload, the composer is the adapter, and the type is copied unchanged from
 * InstantRosterEvent.getType().
 */
package com.fs.dev.smart;

import java.util.EventObject;

/**
 * SmartLink roster事件
 */
public class SmartRosterEvent extends EventObject 
{
    /**
     * Roster type codes, numbered 0 to 3.
     */
    public final static int ROSTER_ADDED 	= 0;
    public final static int ROSTER_UPDATED 	= 1;
    public final static int ROSTER_DELETED 	= 2;
    public final static int ROSTER_CHANGED 	= 3;
    
    private Object composer;
    private int type;
    
    public SmartRosterEvent(Object source,Object _composer,int _type) 
	{
        super(source);
        composer= _composer;
        type= _type;
    }
    public Object getComposer() {
        return composer;
    }
    public int getType() {
        return type;
    }
}
