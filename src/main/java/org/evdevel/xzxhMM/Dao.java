/*
 * Runs a raw SQL query on "zieckey.db", opened through AssetsDatabaseManager, and turns each
 * result row into a JSONObject keyed by column name, with every value read as a string. The rows
 * are collected in a JSONArray, which is empty when no rows match; a null or empty query returns
 * null instead.
 */
package org.evdevel.xzxhMM;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

public class Dao {
	private SQLiteDatabase session;

	public Dao() {
		this.session = AssetsDatabaseManager.getManager().getDatabase("zieckey.db");
	}

	public JSONArray getJson(String sql) {
		
		if(sql != null && !"".equals(sql)){
			JSONArray clientArray = new JSONArray();
			Cursor cur = session.rawQuery(sql, null);
			
			for(cur.moveToFirst();!cur.isAfterLast() ;cur.moveToNext()){
				int size = cur.getColumnCount();
				JSONObject object = new JSONObject();
				for(int i = 0; i < size; i++){
					String key = cur.getColumnName(i);
					try {
						object.put(key, cur.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				clientArray.put(object);
			}
			cur.close();
			return clientArray;
		}
		return null;
	}
}
