/*
 * Request handlers for a user's bag rows and for crediting purchases. Each builds SQL by string
 * concatenation, runs it through BaseService's get (rows as a JSONArray) or set (boolean success),
 * and answers through HRequset.response. The user id comes from the session through getUser_id or
 * the "user_id" attribute, except in getequip, where the client supplies it.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.Service;
import com.evdevel.anotation.SrcParam;
import com.evdevel.mina.handler.HRequset;

@Service
public class BagService extends BaseService {
	/**
	 * Indexed by billingIndex - 1 for indices 1 to 4, 6 and 7, giving 1, 5, 15, 40, 120 and 180.
	 * The 0 at position 4 is never read, because index 5 has its own case.
	 */
	private int[] chargeData = new int[] { 1, 5, 15, 40, 0, 120, 180 };

	@Request(value = "getequip")
	public void getequip(@HReq HRequset req, @SrcParam int user_id) {
		// Returns only rows attached to a hero, that is, rows whose hero_id is not empty.
		JSONArray arr = get("SELECT * from bag where user_id='" + user_id
				+ "' and hero_id<>''");
		req.response("getequip", arr);
	}

	@Request(value = "getequips")
	public void getequips(@HReq HRequset req) {
		System.out.println("sssssss");
		int user_id = getUser_id(req);
		// Limited to goods_id up to 1032. The left join adds hero_class, or an empty string when
		// no hero matches, and rows are ordered by hero_id descending.
		JSONArray arr = get("select bag.id,bag.goods_id,bag.goods_lev,bag.count,bag.hero_id,bag.user_id,ifnull(hero.hero_class,\"\") hero_class from bag left join hero on hero.hero_id=bag.hero_id where bag.user_id="
				+ user_id + " and bag.goods_id<=1032 order by bag.hero_id desc");
		req.response("getequips", arr);
	}

	@Request(value = "setuserbag")
	public void setuserbag(@HReq HRequset reqt, @SrcParam JSONObject obj) {
		JSONObject json = new JSONObject();
		try {
			boolean saved;
			// Goods ids from 1039 upward stack: with id 1040 and level 2 already in the bag, that
			// row's count goes up by 1; otherwise a new row with count 1 is inserted. Lower ids
			// always get a new row.
			if (obj.getInt("id") >= 1039) {
				int count = get("select count(*) count from bag where user_id="
						+ getUser_id(reqt) + " and goods_id="
						+ obj.getInt("id") + " and goods_lev = "
						+ obj.getInt("goods_lev")).getJSONObject(0).getInt(
						"count");
				if (count == 0) {
					saved = set("insert into bag (user_id,goods_id,count,goods_lev) values ("
							+ getUser_id(reqt)
							+ ","
							+ obj.getInt("id")
							+ ",1,"
							+ obj.getInt("goods_lev") + ")");
				} else {
					saved = set("update bag set count=count+1 where user_id="
							+ getUser_id(reqt) + " and goods_id="
							+ obj.getInt("id") + " and goods_lev = "
							+ obj.getInt("goods_lev"));
				}
			} else {
				saved = set("insert into bag (user_id,goods_id,count,goods_lev) values ("
						+ getUser_id(reqt)
						+ ","
						+ obj.getInt("id")
						+ ",1,"
						+ obj.getInt("goods_lev") + ")");
			}
			// info is 1 when the final insert or update succeeded, otherwise 0.
			if (saved) {
				json.put("info", 1);
			} else {
				json.put("info", 0);
			}
			reqt.response("setuserbag", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 充值
	@Request("docharge")
	public void docharge(@HReq HRequset request,
			@SrcParam String billingIndex) {
		System.out.println(billingIndex);
		// A missing attribute becomes the string "null" through concatenation.
		String user_id = request.getAttribute("user_id") + "";
		onBuySuccess(request, user_id, billingIndex);
	}

	private void onBuySuccess(HRequset request, String user_id, String billingIndex) {
		JSONObject res = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// A non-numeric index throws here, the catch prints it, and no response is sent.
			int billingidx = Integer.parseInt(billingIndex);

			// Index 10 inserts six items, 5 and 8 add 40 and 100 user_tili2, and 9 adds 60000
			// user_mcoin. Any other value matches no case, so an empty res is sent.
			switch (billingidx) {
			case 10:
				set("insert into bag (user_id,goods_id,count,goods_lev) values (" + user_id + ",1004,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values (" + user_id + ",1016,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values (" + user_id + ",1020,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values (" + user_id + ",1024,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values (" + user_id + ",1028,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values (" + user_id + ",1032,1,1)");
				data.put("type", "beibao");
				res.put("code", 0);
				res.put("data", data);
				break;
			case 5:
				set("update user set user_tili2=user_tili2+40 where user_id=" + user_id);
				data.put("type", "tili2");
				data.put("val", 40);
				res.put("code", 0);
				res.put("data", data);
				break;
			case 8:
				set("update user set user_tili2=user_tili2+100 where user_id=" + user_id);
				data.put("type", "tili2");
				data.put("val", 100);
				res.put("code", 0);
				res.put("data", data);
				break;
			case 9:
				set("update user set user_mcoin=user_mcoin+60000 where user_id=" + user_id);
				data.put("type", "mcoin");
				data.put("val", 60000);
				res.put("code", 0);
				res.put("data", data);
				break;
			// The empty statements fall through, so indices 1 to 4, 6 and 7 share the hcoin
			// branch.
			case 1:;
			case 2:;
			case 3:;
			case 4:;
			case 6:;
			case 7:
				set("update user set user_hcoin=user_hcoin+" + chargeData[billingidx - 1] + " where user_id=" + user_id);
				data.put("type", "hcoin");
				data.put("val", chargeData[billingidx - 1]);
				res.put("code", 0);
				res.put("data", data);
				break;
			}

			// Each matched case reports code 0; the results of its set calls are not consulted.
			request.response("chongzhi", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
