/*
 * Hands out JDBC connections from a free list, opens new ones lazily up to maxConnections, and
 * blocks callers while none are free. Call the setters before createPool, which loads the driver
 * and opens the initial connections. getConnection and returnConnection share the free list and
 * opened count under the pool's monitor.
 */
package com.evdevel.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * jdbc 连接池，sqlite 只用一个连接
 */
public class ConnectionPool {
	private String jdbcDriver;
	private String dbUrl;
	private String dbUsername;
	private String dbPassword;
	private boolean sqlite = false;
	private int initialConnections = 1;
	private int incrementalConnections = 1;
	private int maxConnections = 10;
	/**
	 * Counts the connections ever opened and never goes down, because returned connections go back
	 * on the free list instead of being closed.
	 */
	private int opened = 0;
	private LinkedList<Connection> free = new LinkedList<Connection>();

	public ConnectionPool(String jdbcDriver, String dbUrl, String dbUsername, String dbPassword) {
		this.jdbcDriver = jdbcDriver;
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
	}

	public void setSqlite(boolean sqlite) {
		this.sqlite = sqlite;
	}

	public void setInitialConnections(int initialConnections) {
		this.initialConnections = initialConnections;
	}

	public void setIncrementalConnections(int incrementalConnections) {
		this.incrementalConnections = incrementalConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public synchronized void createPool() throws Exception {
		if (sqlite) {
			// SQLite mode forces a single connection, so all callers share it and wait their turn
			// in getConnection.
			initialConnections = incrementalConnections = maxConnections = 1;
		}
		try {
			Class.forName(jdbcDriver);
			// A missing native driver shows up as a LinkageError, such as NoClassDefFoundError,
			// not as an Exception, so it is caught separately and rethrown as SQLException.
			createConnections(initialConnections);
		} catch (LinkageError e) {
			// 没有数据库的运行环境（如 sqlite 不在 Android 上）
			throw new SQLException("database not open here: " + e);
		}
	}

	private void createConnections(int count) throws SQLException {
		// Stops at the cap: with a maximum of 10 and 9 already opened, a request for 3 opens only
		// 1.
		for (int i = 0; i < count && opened < maxConnections; i++) {
			free.add(DriverManager.getConnection(dbUrl, dbUsername, dbPassword));
			opened++;
		}
	}

	public synchronized Connection getConnection() throws Exception {
		if (free.isEmpty()) {
			createConnections(incrementalConnections);
		}
		// At the cap, waits until returnConnection adds one and calls notifyAll. The loop
		// re-checks because another waiter may take the connection first.
		while (free.isEmpty()) {
			wait();
		}
		return free.removeFirst();
	}

	public synchronized void returnConnection(Connection connection) {
		free.add(connection);
		notifyAll();
	}
}
