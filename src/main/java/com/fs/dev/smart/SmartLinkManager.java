/*
 * Caches SmartLinkInterface instances by bean name in a static Hashtable, so repeated lookups
 * return the same link. A name not yet cached is built once through
 * SmartLink.getSmartLinkInterface and stored. The no-argument lookup uses SmartLink's configured
 * name as the key.
 */
package com.fs.dev.smart;

import java.util.Hashtable;

/**
 * 网络通讯管理器
 */
public class SmartLinkManager {
    private static Hashtable smhash= new Hashtable();
    private SmartLinkManager() {
    }
    public static SmartLinkInterface getSmartLinkInterface() throws Exception {
        SmartLink sm= new SmartLink();

        return getSmartLinkInterface(sm.getConfigName());
    }
    public static SmartLinkInterface getSmartLinkInterface(String beanName) throws Exception {
        // Rejected up front because Hashtable.get throws NullPointerException for a null key.
        if (beanName==null)
            throw new Exception("Bean name or id is undefined");

        SmartLinkInterface smartLinkInterface= (SmartLinkInterface)smhash.get(beanName);

        if (smartLinkInterface==null)
        {
            SmartLink sm= new SmartLink();
            smartLinkInterface= sm.getSmartLinkInterface(beanName);
            smhash.put(beanName,smartLinkInterface);
        }
        return smartLinkInterface;
    }
}
