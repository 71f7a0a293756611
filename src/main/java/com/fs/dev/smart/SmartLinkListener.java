/*
 * Callback that receives every SmartLinkEvent a SmartLinkAdapter fires, connection errors
 * included.
 */
package com.fs.dev.smart;

/**
 * 网络通讯监听器
 */
public interface SmartLinkListener
{
    void notifyMessage(SmartLinkEvent e);
}
