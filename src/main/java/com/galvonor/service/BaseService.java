/*
 * Runs SQL through the injected ConnectionPool. get turns each result row into a JSONObject keyed
 * by column label, and set runs an update and reports whether it succeeded. Both give their
 * connection back in finally, so a failing statement still frees it for other callers.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.Init;
import com.evdevel.dao.ConnectionPool;
import com.evdevel.mina.handler.HRequset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * 服务的基类，连接池由 Server 按 @Init 注入
 */
public class BaseService {
	@Init
	private ConnectionPool pool;

	/**
	 * 查询，每行一个以列名为键的 JSONObject
	 */
	public JSONArray get(String sql) {
		JSONArray arr = new JSONArray();
		Connection connection = null;
		try {
			connection = pool.getConnection();
			Statement statement = connection.createStatement();
			ResultSet rs = statement.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				// JDBC columns are numbered from 1, so the loop runs from 1 to the column count
				// inclusive.
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				arr.put(row);
			}
			rs.close();
			statement.close();
		} catch (Exception e) {
			// Errors are printed and swallowed, and the caller gets whatever rows were read before
			// the failure, which may be none.
			e.printStackTrace();
		} finally {
			if (connection != null)
				pool.returnConnection(connection);
		}
		return arr;
	}

	/**
	 * 执行更新，成功返回 true
	 */
	public boolean set(String sql) {
		Connection connection = null;
		try {
			connection = pool.getConnection();
			Statement statement = connection.createStatement();
			statement.executeUpdate(sql);
			statement.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null)
				pool.returnConnection(connection);
		}
	}

	public int getUser_id(HRequset req) {
		// Unboxes the request's user_id attribute, so the attribute must be set on the request; a
		// missing attribute throws NullPointerException.
		return (Integer) req.getAttribute("user_id");
	}
}
