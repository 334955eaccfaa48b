/* Stand-in for atg.taglib.json.util.JSONObject of the ATG JSON tag library,
 * which no registry serves: only the members this project calls, handing the
 * work on to org.json. Nested objects and arrays read back as these types. */
package atg.taglib.json.util;

public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (Exception e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, JSONArray.unwrap(value));
		} catch (Exception e) {
			throw new JSONException(e);
		}
		return this;
	}

	public Object get(String key) throws JSONException {
		try {
			return JSONArray.wrap(json.get(key));
		} catch (Exception e) {
			throw new JSONException(e);
		}
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public int getInt(String key) throws JSONException {
		try {
			return json.getInt(key);
		} catch (Exception e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return json.getLong(key);
		} catch (Exception e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
