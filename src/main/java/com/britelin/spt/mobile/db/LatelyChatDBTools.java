/*
 * Keeps each user's recent chat list as one JSON array string under the key LatelyChatHistory, in
 * a SharedPreferences file named LatelyChatHistory-<user_name>. Entries are JSON objects
 * identified by jId and carry a notRead count. Each write reads the whole array, changes it, sorts
 * it by time with FileUtils.sortList and commits it back synchronously. addLatelyChat creates the
 * array on first use, and getLatelyChat returns an empty array while none is stored.
 */
package com.britelin.spt.mobile.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.utils.FileUtils;

/**
 * 最新的聊天列表
 */

public class LatelyChatDBTools {
	/**
	 * 添加或者更新最近聊天
	 */
	public static boolean addLatelyChat(Context context, JSONObject json,
			String user_name) {
		SharedPreferences sp = context.getSharedPreferences(
				"LatelyChatHistory" + "-" + user_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// First entry for this user: the array starts with just this object, so no sort is needed.
		if (sp.getString("LatelyChatHistory", null) == null) {
			JSONArray jsonArray = new JSONArray();
			jsonArray.add(json);
			editor.putString("LatelyChatHistory", jsonArray.toJSONString());
			editor.commit();
		} else {
			JSONArray oldDataList = JSONArray.parseArray(sp.getString(
					"LatelyChatHistory", null));
			// The loop runs backwards so removing index i does not shift entries still to be
			// visited. Each stored entry with the same jId is removed and its unread count added
			// to the incoming one, so stored "3" plus incoming "2" saves "5". Both counts must
			// parse as integers, otherwise Integer.valueOf throws and nothing is saved.
			for (int i = oldDataList.size() - 1; i >= 0; i--) {
				JSONObject oldJSONObject = (JSONObject) oldDataList.get(i);
				String oldJId = oldJSONObject.getString("jId");
				if (oldJId.equals(json.getString("jId"))) {
					String newNotRad = json.getString("notRead");
					String oldNotRad = oldJSONObject.getString("notRead");
					int newNotRadCount = Integer.valueOf(newNotRad);
					int oldNotRadCount = Integer.valueOf(oldNotRad);
					int notRadSum = newNotRadCount + oldNotRadCount;
					json.remove("notRead");
					json.put("notRead", String.valueOf(notRadSum));
					oldDataList.remove(i);
				}
			}
			// The merged object is appended and the list re-sorted by time, so the chat takes the
			// place its time gives it.
			oldDataList.add(json);
			oldDataList = FileUtils.sortList(oldDataList, "time");
			editor.remove("LatelyChatHistory");
			editor.putString("LatelyChatHistory", oldDataList.toJSONString());
			editor.commit();
		}
		// Returns true on every path that completes; failures surface only as exceptions.
		return true;
	}

	/**
	 * 更新未读消息
	 */
	public static boolean updateLatelyChat(Context context, JSONObject json,
			String user_name, int notReadNumber) {
		boolean flag = false;
		// Any exception, including one from parsing a missing list, leaves flag false and nothing
		// committed.
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"LatelyChatHistory" + "-" + user_name, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			JSONArray oldDataList = JSONArray.parseArray(sp.getString(
					"LatelyChatHistory", null));
			for (int i = oldDataList.size() - 1; i >= 0; i--) {
				JSONObject oldJSONObject = (JSONObject) oldDataList.get(i);
				String oldJId = oldJSONObject.getString("jId");
				if (oldJId.equals(json.getString("jId"))) {
					json.remove("notRead");
					// Unlike addLatelyChat, the count is replaced rather than summed, and it is
					// stored as a number instead of text.
					json.put("notRead", notReadNumber);
					oldDataList.remove(i);
				}
			}
			oldDataList.add(json);
			oldDataList = FileUtils.sortList(oldDataList, "time");
			editor.remove("LatelyChatHistory");
			editor.putString("LatelyChatHistory", oldDataList.toString());
			editor.commit();
			flag = true;
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * 获取所有的聊天好友
	 */
	public static JSONArray getLatelyChat(Context context, String user_name) {
		SharedPreferences sp = context.getSharedPreferences(
				"LatelyChatHistory" + "-" + user_name, Context.MODE_PRIVATE);
		JSONArray arrar = new JSONArray();
		if (sp.getString("LatelyChatHistory", null) != null) {
			arrar = JSONArray.parseArray(sp.getString("LatelyChatHistory",
					null));
		}
		return arrar;
	}

	/**
	 * 根据id删除聊天
	 */
	public static void deleteLatelyChat(Context context, String user_name,
			JSONObject json) {
		SharedPreferences sp = context.getSharedPreferences(
				"LatelyChatHistory" + "-" + user_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		JSONArray oldDataList = JSONArray.parseArray(sp.getString(
				"LatelyChatHistory", null));
		for (int i = oldDataList.size() - 1; i >= 0; i--) {
			JSONObject oldJSONObject = (JSONObject) oldDataList.get(i);
			String oldJId = oldJSONObject.getString("jId");
			String oldRecipientJId = oldJSONObject.getString("jId");
			// Both variables read the stored jId, so an entry is removed when its jId equals
			// either the given jId or the given recipientJId.
			if (oldJId.equals(json.getString("jId"))
					|| oldRecipientJId.equals(json.getString("recipientJId"))) {
				oldDataList.remove(i);
			}
		}
		oldDataList = FileUtils.sortList(oldDataList, "time");
		editor.remove("LatelyChatHistory");
		editor.putString("LatelyChatHistory", oldDataList.toString());
		editor.commit();
	}

	/**
	 * 删除全部
	 */
	public static void deleteLatelyAllCath(Context context, String user_name) {

		SharedPreferences sp = context.getSharedPreferences(
				"LatelyChatHistory" + "-" + user_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// When nothing is stored, or the stored text is empty, nothing is written. Otherwise the
		// list is replaced by an empty array, which getLatelyChat parses back as empty.
		if (!TextUtils.isEmpty(sp.getString("LatelyChatHistory", null))) {
			JSONArray oldDataList = JSONArray.parseArray(sp.getString(
					"LatelyChatHistory", null));
			oldDataList.clear();
			editor.remove("LatelyChatHistory");
			editor.putString("LatelyChatHistory", oldDataList.toString());
			editor.commit();
		}

	}

}
