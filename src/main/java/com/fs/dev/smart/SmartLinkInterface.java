/*
 * Contract for a messaging link covering connection lifecycle, account management, settings,
 * presence, and sending either to a default target or to an explicit address, with overloads that
 * add an extension string. SmartLinkAdapter implements it by delegating to an InstantMessage
 * client, and SmartLinkManager hands out instances keyed by configuration name.
 */
package com.fs.dev.smart;

/**
 * 网络通讯模块接口
 */
public interface SmartLinkInterface 
{
    void accept(String target,String message) throws Exception;
    void addSmartLinktListener(SmartLinkListener listener);
    void addSmartRosterListener(SmartRosterListener listener);
    boolean approve(String message,String title) throws Exception;
    boolean connect() throws Exception;
    void createAccount() throws Exception;
    void deleteAccount() throws Exception;
    void disconnect() throws Exception;
    String getHost();
    int getInterval();
    String getPassword();
    int getPort();
    String getResource();
    String getStatus(String target);
    /**
     * The default target is the address used by request, approve and the send overloads that take
     * no address.
     */
    String getTarget();
    int getTimeout();
    String getURL();
    String getUser();
    
    boolean isAvailable(String target);
    boolean isConnected() throws Exception;
    /**
     * In SmartLinkAdapter this rebuilds the client with its previous settings and logs in again.
     */
    void reconnect() throws Exception;
    void reject(String target,String message) throws Exception;
    /**
     * Returns the reply text for a message sent to the default target.
     */
    String request(String message) throws Exception;
    void response(String target,String message) throws Exception;
    void send(String message) throws Exception;
    void send(String message,String type) throws Exception;
    void setHost(String host);
    void setInterval(int interval);
    void setPassword(String password);
    void setPort(int port);
    void setResource(String resource);
    void setTarget(String target);
    void setTimeout(int timeout);
    void setURL(String url);
    void setUser(String user);
    void subscribe(String target);
    /**
     * The mode is an integer code; SmartLinkAdapter maps 0 to 5 onto presence modes and ignores
     * other values.
     */
    void setMode(int mode);
    void setAutoreconnect(boolean flag);
    void close() throws Exception;
    void accept(String target,String message,String extension) throws Exception;
    boolean approve(String message,String title,String extension) throws Exception;
    String getExtension();
    void reject(String target,String message,String extension) throws Exception;
    String request(String message,String extension) throws Exception;
    void response(String target,String message,String extension) throws Exception;
    void send(String message,String type,String extension) throws Exception;
    void setExtension(String xml);
}
