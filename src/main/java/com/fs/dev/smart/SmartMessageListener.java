package com.fs.dev.smart;

/**
 * 智能设备消息监听器
 */
public interface SmartMessageListener {
    /**
     * Notify a message in
     * @param message String
     */
    public void notifyMessage(String message);
}
