/*
 * Builds the JSON body for a JPush push to one alias on all platforms: an iOS notification with
 * default sound, a badge increment and the alert text, plus a custom message carrying msg_content
 * and extras holding groupId and messageid, with APNs production mode on.
 */
package com.pj.medical.patient.chat.JPush;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushJson {
	public static String json(String alias,String alert,String groupId,String messageid,String msg_content){
		//JPush
		JSONObject jsondata = new JSONObject();
		try {
			jsondata.put("platform","all");
				List<String> alaisList = new ArrayList<String>(); 
				alaisList.add(alias);
			JSONArray aliasArray = new JSONArray(alaisList);
			JSONObject tag = new JSONObject();
			tag.put("alias", aliasArray);
			jsondata.put("audience", tag);
			JSONObject win = new JSONObject();
			JSONObject ios = new JSONObject();
			ios.put("sound","default");
			ios.put("badge", "+1");
			ios.put("alert",alert);
			JSONObject notification = new JSONObject();
			notification.put("ios", ios);
			jsondata.put("notification", notification);
			JSONObject extras = new JSONObject();
			extras.put("groupId",groupId);
			extras.put("messageid", messageid);
			JSONObject message = new JSONObject();
			message.put("extras",extras);
			message.put("msg_content",msg_content);
			jsondata.put("message", message);
			JSONObject ipns_production = new JSONObject();
			ipns_production.put("apns_production", true);
			jsondata.put("options", ipns_production);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(jsondata.toString());
		return jsondata.toString();
	}
}
