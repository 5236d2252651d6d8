/*
 * Turns server replies into beans. Each public method takes the whole reply and reads its "result"
 * member, either as one object or as an array. Object results go through parseResult and array
 * results through parseResultList, both of which hand the JSON text to fastjson. User results go
 * through toUser instead, which also sets the username and nickname. Object readers throw
 * JSONException when "result" is missing or not an object; list readers return an empty list when
 * it is missing or not an array.
 */
package com.melnovan.chumenla.cutil;

import com.alibaba.fastjson.JSON;
import com.melnovan.chumenla.cbean.AddCRuleInfo;
import com.melnovan.chumenla.cbean.AdminCInfo;
import com.melnovan.chumenla.cbean.AdvertCInfo;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;
import com.melnovan.chumenla.cbean.GroupCInfo;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.MyCInfo;
import com.melnovan.chumenla.cbean.PayCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UpdateCStateInfo;
import com.melnovan.chumenla.cbean.UpdateUserCInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.VIPTypeCInfo;
import com.melnovan.chumenla.cbean.VedioCheckCInfo;
import com.melnovan.chumenla.cbean.VersionCInfo;
import com.melnovan.chumenla.cbean.WebUrlCInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "result" of a server reply into beans; JSON keys are the beans' field names.
 */
public class JsonParser {
	private static final String RESULT_KEY = "result";

	/**
	 * Turns the org.json object back into text so fastjson can bind it to cls; getJSONObject
	 * throws when the key is absent or not an object.
	 */
	private static <T> T parseResult(JSONObject json, Class<T> cls) throws JSONException {
		return JSON.parseObject(json.getJSONObject(RESULT_KEY).toString(), cls);
	}

	private static <T> List<T> parseResultList(JSONObject json, Class<T> cls) {
		JSONArray array = json.optJSONArray(RESULT_KEY);
		// optJSONArray gives null for an absent or non-array result. That becomes a new empty
		// list, so callers can iterate without a null check.
		return array == null ? new ArrayList<T>() : JSON.parseArray(array.toString(), cls);
	}

	private static UserCInfo toUser(JSONObject item) {
		UserCInfo user = JSON.parseObject(item.toString(), UserCInfo.class);
		// The username is the group id when that is above 0, otherwise the user id, as text:
		// GroupID 0 with UserID 42 gives "42", and GroupID 7 gives "7".
		user.setUsername(String.valueOf(user.getGroupID() > 0 ? user.getGroupID() : user.getUserID()));
		// The nick is copied by hand from the "NickName" key; optString gives an empty string, not
		// null, when the key is missing.
		user.setNick(item.optString("NickName"));
		return user;
	}

	public static UserCInfo parseUser(JSONObject json) throws JSONException {
		return toUser(json.getJSONObject(RESULT_KEY));
	}

	public static List<UserCInfo> parseUserList(JSONObject json) throws JSONException {
		List<UserCInfo> users = new ArrayList<UserCInfo>();
		JSONArray array = json.optJSONArray(RESULT_KEY);
		// Every element must be an object, or getJSONObject throws and no list is returned; a
		// missing array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			users.add(toUser(array.getJSONObject(i)));
		}
		return users;
	}

	public static UpdateCStateInfo parseUpdateState(JSONObject json) throws JSONException {
		return parseResult(json, UpdateCStateInfo.class);
	}

	public static UpdateUserCInfo parseUpdateUser(JSONObject json) {
		return new UpdateUserCInfo();
	}

	public static MyCInfo parseMyInfo(JSONObject json) throws JSONException {
		return parseResult(json, MyCInfo.class);
	}

	public static GroupCInfo parseGroup(JSONObject json) throws JSONException {
		return parseResult(json, GroupCInfo.class);
	}

	public static VersionCInfo parseVersion(JSONObject json) throws JSONException {
		return parseResult(json, VersionCInfo.class);
	}

	public static VedioCheckCInfo parseVedioCheck(JSONObject json) throws JSONException {
		return parseResult(json, VedioCheckCInfo.class);
	}

	public static AdvertCInfo parseAdvert(JSONObject json) throws JSONException {
		return parseResult(json, AdvertCInfo.class);
	}

	public static AddCRuleInfo parseAddRule(JSONObject json) throws JSONException {
		return parseResult(json, AddCRuleInfo.class);
	}

	public static WebUrlCInfo parseWebUrl(JSONObject json) throws JSONException {
		return parseResult(json, WebUrlCInfo.class);
	}

	public static PayCInfo parsePay(JSONObject json) throws JSONException {
		return parseResult(json, PayCInfo.class);
	}

	public static AdminCInfo parseAdmin(JSONObject json) throws JSONException {
		return parseResult(json, AdminCInfo.class);
	}

	public static EmojiTypeCInfo parseEmojiType(JSONObject json) throws JSONException {
		return parseResult(json, EmojiTypeCInfo.class);
	}

	public static List<TopicCListInfo> parseTopicList(JSONObject json) {
		return parseResultList(json, TopicCListInfo.class);
	}

	public static List<EmojiTypeCInfo> parseEmojiTypeList(JSONObject json) {
		return parseResultList(json, EmojiTypeCInfo.class);
	}

	public static List<MusicCInfo> parseMusicList(JSONObject json) {
		return parseResultList(json, MusicCInfo.class);
	}

	public static List<VIPTypeCInfo> parseVipTypeList(JSONObject json) {
		return parseResultList(json, VIPTypeCInfo.class);
	}

	/**
	 * The love, job and tag lists all use the same call: a "result" array of strings, bound
	 * element by element.
	 */
	public static List<String> parseLoveList(JSONObject json) {
		return parseResultList(json, String.class);
	}

	public static List<String> parseJobList(JSONObject json) {
		return parseResultList(json, String.class);
	}

	public static List<String> parseTagList(JSONObject json) {
		return parseResultList(json, String.class);
	}

	/**
	 * Fills only SongUrl and SongTime into the given music bean and returns that same object. A
	 * missing key writes "" or 0 over any earlier value.
	 */
	public static MusicCInfo parseMusicDetail(JSONObject json, MusicCInfo music) throws JSONException {
		JSONObject result = json.getJSONObject(RESULT_KEY);
		music.setSongUrl(result.optString("SongUrl"));
		music.setSongTime(result.optInt("SongTime"));
		return music;
	}
}
