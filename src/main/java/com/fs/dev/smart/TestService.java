/*
 * Sample launcher for SmartService. init prints the type and sender. loadXML prints the XML,
 * requires a connection, parses the XML with DOMReader and prints its root attributes, returning
 * true whenever it does not throw.
 */
package com.fs.dev.smart;

import com.fs.dev.xml.XMLDataInterface;
import com.fs.dom.DOMReader;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;

/**
 * 测试Smart Service
 */
public class TestService implements XMLDataInterface
{
	private Connection connection;
	public void init(Map map) 
	{
		System.out.println("type : "+map.get("type")+" sender : "+map.get("sender"));
	}
	public boolean loadXML(String xml) throws Exception 
	{
		System.out.println("test service : "+xml);

		// Null XML counts as success before the connection is even checked.
		if (xml==null)
			return true;

		if (connection==null)
			throw new Exception("Connection is null");

		DOMReader dom= new DOMReader();

		dom.loadXML(xml);
		Hashtable rhat= dom.getRootAttributes();
		System.out.println(rhat);

		return true;
	}
	public void setConnection(Connection connection) 
	{
		this.connection= connection;
	}
}
