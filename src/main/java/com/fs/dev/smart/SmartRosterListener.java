/*
 * Callback for roster changes that SmartLinkAdapter forwards from its client.
 */
package com.fs.dev.smart;

/**
 * 网络通讯Roster监听器
 */
public interface SmartRosterListener
{
    void notifyRoster(SmartRosterEvent e);
}
