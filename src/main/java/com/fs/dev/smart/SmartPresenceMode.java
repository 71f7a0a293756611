package com.fs.dev.smart;

/**
 * Smart装置在线状态模式实体
 */
public class SmartPresenceMode
{
    public static final int AVAILABLE= 0;
    public static final int AWAY= 1;
    public static final int CHAT= 2;
    public static final int BUSY= 3;
    public static final int EXTENDED_AWAY= 4;
    public static final int INVISIBLE= 5;
    private int smartmode= AVAILABLE;
	public SmartPresenceMode()
 	{
 		super();
 	}
 	/**
 	 * Constructor
 	 * @param _mode int smart mode
 	 */
 	public SmartPresenceMode(int _mode)
 	{
 		super();
 		setMode(_mode);
 	}
	/**
	 * 得到当前Smart装置的在线状态模式
	 * @return int
	 */
	public int getMode() 
	{
		return smartmode;
	}
	/**
	 * 设定当前Smart装置的在线状态模式
	 * @param _mode int
	 */
	public void setMode(int _mode) 
	{
		smartmode= _mode;
	}
}
