/* Stand-in for atg.taglib.json.util.JSONException of the ATG JSON tag library,
 * which no registry serves: thrown by the JSONObject and JSONArray stand-ins. */
package atg.taglib.json.util;

public class JSONException extends Exception {

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
