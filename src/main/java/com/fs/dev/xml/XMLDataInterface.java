package com.fs.dev.xml;

import java.sql.Connection;
import java.util.Map;

/**
 * Handler of an incoming XML message, run on a database connection
 */
public interface XMLDataInterface {
	void init(Map map);

	void setConnection(Connection connection);

	boolean loadXML(String xml) throws Exception;
}
