package com.fs.bean.misc;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

/**
 * Connection that hands every call to the wrapped one
 */
public class ConnectionAdapter extends DelegatingConnection<Connection> {
	// false: not handed back to a pool, close() really closes it
	private boolean release = true;

	public ConnectionAdapter(Connection connection) {
		super(connection);
	}

	public void setRelease(boolean release) {
		this.release = release;
	}
}
