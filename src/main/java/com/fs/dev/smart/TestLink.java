/*
 * Sample SmartMessageListener that prints each received message string to standard output.
 */
package com.fs.dev.smart;

/**
 * 测试Smart Link
 */
public class TestLink implements SmartMessageListener
{
	public void notifyMessage(String message) 
	{
		System.out.println("test link notify : "+message);
	}
}
