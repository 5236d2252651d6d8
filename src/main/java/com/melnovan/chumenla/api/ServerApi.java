/*
 * Wraps each server endpoint in a static method that builds a form of parameters, sends it with
 * HttpUtil.request and turns the JSON reply into a CxrRequestInfo. Every request carries a
 * timestamp from CommonUtils.getTimestamp and a token that SignUtil computes over that same
 * timestamp, usually together with the user id. The reply's "code" becomes resultCode, with 1 when
 * it is missing, and "des" becomes resultDes. The payload under "result" is parsed only when
 * resultCode is above zero. Most methods seed their result with an empty object, list or string
 * before the request, and exceptions inside the request block are printed or dropped rather than
 * rethrown. getServerStamp and updateUserStat also store the reply's "UpToken" in the
 * "shared_key_setting" preferences.
 */
package com.melnovan.chumenla.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.AddCRuleInfo;
import com.melnovan.chumenla.cbean.AdminCInfo;
import com.melnovan.chumenla.cbean.AdvertCInfo;
import com.melnovan.chumenla.cbean.ChatSingleCActivityInfo;
import com.melnovan.chumenla.cbean.DialogCContentInfo;
import com.melnovan.chumenla.cbean.EditMyCInfo;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;
import com.melnovan.chumenla.cbean.GiftCInfo;
import com.melnovan.chumenla.cbean.GroupCInfo;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.MyCInfo;
import com.melnovan.chumenla.cbean.PayCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UpdateCStateInfo;
import com.melnovan.chumenla.cbean.UpdateUserCInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.UserMeetCReply;
import com.melnovan.chumenla.cbean.VIPTypeCInfo;
import com.melnovan.chumenla.cbean.VedioCheckCInfo;
import com.melnovan.chumenla.cbean.VersionCInfo;
import com.melnovan.chumenla.cbean.WebUrlCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.JsonParser;
import com.melnovan.chumenla.cutil.Md5Util;
import com.melnovan.chumenla.cutil.SignUtil;
import com.melnovan.chumenla.openudid.OpenUdid;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 用于通信外网服务器。
 *
 */
public class ServerApi {
	/**
	 * Name of the reply member that holds the payload; every method that reads a payload looks it
	 * up under this key.
	 */
	private static String RESULT_KEY = "result";
	/**
	 * Read once when the class is initialised, so the "chumenla.api.url" system property must be
	 * set before the first call into ServerApi for it to take effect; every endpoint name below is
	 * appended directly, so the value must end with a slash.
	 */
	private static String BASE_URL = System.getProperty("chumenla.api.url", "http://api.service.example/");

	/**
	 * Asks the server about the given client version for the user id saved in the "userinfo"
	 * preferences. When no id is stored it falls back to 0, which still produces a signed request.
	 * The token covers only that user id and the timestamp, so phonetype and versionnum travel
	 * outside the signature. On success the whole reply object, not just its "result" member, is
	 * handed to JsonParser.parseVersion.
	 */
	public static CxrRequestInfo<VersionCInfo> getVersionInfo(Context appContext, String versionId) {
		SharedPreferences preferences = appContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		int userid = preferences.getInt("UserID", 0);

		// The empty VersionCInfo is installed before any network work, so it is what the result
		// carries if the request or parsing throws.
		VersionCInfo item = new VersionCInfo();
		CxrRequestInfo<VersionCInfo> resultInfo = new CxrRequestInfo<VersionCInfo>();
		resultInfo.setInfo(item);

		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userid);
		params.put("timestamp", "" + stamp);
		// The token and the "timestamp" field must come from the same stamp variable; taking a
		// second timestamp here would make the signed value differ from the one sent.
		String signature = SignUtil.buildSignWithUser(userid, stamp);
		params.put("token", signature);
		params.put("phonetype", "1");
		params.put("versionnum", versionId);

		try {
			// HttpUtil.request returns the raw body; a body that is not a JSON object makes the
			// JSONObject constructor throw JSONException, which lands in the catch below with
			// resultCode left as CxrRequestInfo set it.
			String result = HttpUtil.request(BASE_URL + "DCXGetVersion.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				// optInt falls back to 1 when "code" is missing or not numeric, so a reply without
				// a code counts as success in the check below; for example {"des":"ok"} yields
				// resultCode 1 and the version is parsed from it.
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			// Only a positive code counts as success; zero or a negative code keeps the
			// placeholder and only reports resultDes to the caller.
			if (resultInfo.resultCode > 0) {
				item = JsonParser.parseVersion(jsonObject);
				resultInfo.setInfo(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Asks the server to issue a code for mobileNo, with type sent as "otype". No user id is
	 * involved, so the token is built by buildSignWithParams from the phone number, the timestamp
	 * and the OpenUdid device id. The phone number itself is only added to the map after signing,
	 * which does not matter for a map but keeps the token inputs visible above.
	 */
	public static CxrRequestInfo<String> sendMobileCode(String mobileNo, int type) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		// Starting from an empty string means a failed call returns "" rather than whatever
		// CxrRequestInfo holds by default.
		resultInfo.setInfo("");
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", "" + stamp);
		params.put("imei", OpenUdid.getOpenUdid());
		// OpenUdid.getOpenUdid is called once for the "imei" field and again here; both calls must
		// return the same id for the token to cover the value that is actually sent.
		String signature = SignUtil.buildSignWithParams(mobileNo, stamp, OpenUdid.getOpenUdid());
		params.put("token", signature);
		params.put("otype", "" + type);
		params.put("phone", mobileNo);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXSetMobileCode.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			if (resultInfo.resultCode > 0) {
				// getJSONObject throws when "result" is absent or is not an object, so a success
				// reply lacking it ends in the catch with info still "".
				org.json.JSONObject jsonResult = jsonObject.getJSONObject(RESULT_KEY);
				if (jsonResult != null) {
					// optString yields "" when "Code" is missing, so the caller cannot tell a
					// missing code from an empty one by info alone.
					String phoneCode = jsonResult.optString("Code");
					resultInfo.setInfo(phoneCode);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Checks a code against a phone number. Both the phone and the code are inputs of the token
	 * built for user id 0, so any change to either value must happen before buildSignWithUser is
	 * called. Only resultCode and resultDes are filled; info is never set here.
	 */
	public static CxrRequestInfo<String> verifyMobileCode(String phone, String code) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", "" + stamp);
		params.put("code", code);
		params.put("phone", phone);
		String signature = SignUtil.buildSignWithUser(0, stamp, phone, code);
		params.put("token", signature);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXVerifyMobileCode.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Creates an account and returns the new user, parsed from the whole reply by
	 * JsonParser.parseUser. The token covers user id 0, the timestamp, the phone and the device
	 * id. The password, code, sex, nickname and face URL are sent outside the signature.
	 */
	public static CxrRequestInfo<UserCInfo> registerUser(String phone, String pwd, String code, String nickName, int sex, String faceUrl) {
		UserCInfo item = new UserCInfo();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setInfo(item);
		try {
			// Parameter building sits inside the try here, so a failure in CommonUtils, OpenUdid,
			// SignUtil or Md5Util is printed and the placeholder user is returned instead of the
			// exception reaching the caller.
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("timestamp", "" + stamp);
			String imei = OpenUdid.getOpenUdid();
			params.put("imei", imei);
			params.put("phone", phone);
			String signature = SignUtil.buildSignWithUser(0, stamp, phone, imei);
			params.put("token", signature);
			// The password leaves the device only in the form produced by Md5Util.md5; login and
			// retrievePassword use the same transformation, so all three must stay in step.
			params.put("pwd", Md5Util.md5(pwd));
			params.put("code", code);
			params.put("sex", "" + sex);
			params.put("nickname", nickName);
			params.put("faceurl", faceUrl);
			String result = HttpUtil.request(BASE_URL + "DCXRegisterX.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			// On failure the empty UserCInfo set above stays in place, so callers should branch on
			// resultCode rather than on fields of the user.
			if (resultInfo.resultCode > 0) {
				item = JsonParser.parseUser(jsonObject);
				resultInfo.setInfo(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Reports the device and location state of userId; actionId, address and the Build fields
	 * travel with it. After a positive code it stores the reply's UpToken in the
	 * "shared_key_setting" preferences. getServerStamp writes the same key, so whichever of the
	 * two finishes last leaves its token there.
	 */
	public static CxrRequestInfo<UpdateCStateInfo> updateUserStat(Context appContext, int userId, int actionId, String province, String city, String address, String location, String getuiClientId) {
		UpdateCStateInfo item = new UpdateCStateInfo();
		CxrRequestInfo<UpdateCStateInfo> resultInfo = new CxrRequestInfo<UpdateCStateInfo>();
		resultInfo.setInfo(item);
		try {
			Map<String, String> params = new HashMap<String, String>();
			Long stamp = CommonUtils.getTimestamp();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			params.put("coordinate", location);
			String imei = OpenUdid.getOpenUdid();
			// The version code is turned into a string once, so the value sent as "versionid" and
			// the one mixed into the signature are identical.
			String versionId = "" + CommonUtils.getVersionCode(appContext);
			params.put("imei", imei);
			params.put("clientid", "2");
			params.put("versionid", versionId);
			params.put("province", province);
			params.put("city", city);
			params.put("markettype", appContext.getResources().getString(R.string.market_type));
			// The signature input is location plus one concatenated string whose parts must match
			// the sent fields in this order: imei, the literal clientid "2", versionId, province
			// and city. With imei "abc", version 12, province "P" and city "C", the second
			// argument is "abc212PC". A null province is concatenated as the text "null", giving
			// "abc212nullC". Changing the clientid value on its own would make the signed string
			// and the sent fields disagree.
			String signature = SignUtil.buildSignWithUser(userId, stamp, location, imei + "2" + versionId + province + city);
			params.put("token", signature);
			params.put("actionid", "" + actionId);
			params.put("adr", address);

			// Brand, model and OS release come straight from android.os.Build and are not part of
			// the signature.
			params.put("clientbrand", Build.MANUFACTURER);
			params.put("clientmodel", Build.MODEL);
			String systemVersion = Build.VERSION.RELEASE;
			params.put("os", systemVersion);

			// getuiClientId is sent as "gtclientid" outside the signature; a null value is stored
			// in the map as is.
			params.put("gtclientid", getuiClientId);

			String result = HttpUtil.request(BASE_URL + "DCXUserUpdateStat.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				// The parsed state is installed before the UpToken lookup, so if that lookup
				// throws the caller still gets the state and only the preference write is skipped.
				UpdateCStateInfo responseInfo = JsonParser.parseUpdateState(jsonObject);
				resultInfo.setInfo(responseInfo);
				SharedPreferences sharedPreferences = appContext.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
				// getJSONObject throws when "result" is missing. optString yields "" when UpToken
				// is absent, and that empty string then overwrites any token stored earlier.
				String upToken = jsonObject.getJSONObject(RESULT_KEY).optString("UpToken");
				// commit writes synchronously and returns only after the preferences are
				// persisted, so this call adds disk work to the request thread.
				sharedPreferences.edit().putString("UpToken", upToken).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Fetches the server clock from the route host named by the "chumenla.route.url" property, not
	 * from BASE_URL. That property is read on every call rather than once. The device time from
	 * new Date() is the fallback info, so even a failed call returns a time, and only resultCode
	 * tells the two apart.
	 */
	public static CxrRequestInfo<Long> getServerStamp(Context appContext) {
		Long stamp = new Date().getTime();
		CxrRequestInfo<Long> resultInfo = new CxrRequestInfo<Long>();
		resultInfo.setInfo(stamp);
		try {
			Map<String, String> params = new HashMap<String, String>();
			Long requestStamp = CommonUtils.getTimestamp();
			params.put("timestamp", "" + requestStamp);
			// The token is built for user id 0 and the request timestamp, and no userid field is
			// sent; requestStamp is separate from the local fallback stamp above.
			String signature = SignUtil.buildSignWithUser(0, requestStamp);
			params.put("token", signature);

			String result = HttpUtil.request(System.getProperty("chumenla.route.url", "http://route.service.example/") + "DCXGetServerStamp.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				// getJSONObject throws when "result" is missing, which leaves the device-time
				// fallback as info.
				org.json.JSONObject resultJson = jsonObject.getJSONObject(RESULT_KEY);
				if(resultJson != null){
					// optLong returns 0 when ServerStamp is missing or not numeric, so a success
					// reply without it replaces the device-time fallback with 0.
					stamp = resultJson.optLong("ServerStamp");
					resultInfo.setInfo(stamp);
					// Here UpToken is read from inside "result" and is written to the same
					// "shared_key_setting" key that updateUserStat uses, again with commit.
					SharedPreferences sharedPreferences = appContext.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
					String upToken = resultJson.optString("UpToken");
					sharedPreferences.edit().putString("UpToken", upToken).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Validates the phone and password and returns the user parsed from the whole reply by
	 * JsonParser.parseUser. The device id is sent as "imei" but is not part of the token.
	 */
	public static CxrRequestInfo<UserCInfo> login(Context appContext, String mobileNo, String pwd) {
		UserCInfo item = new UserCInfo();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setInfo(item);
		try {
			Map<String, String> params = new HashMap<String, String>();
			Long stamp = CommonUtils.getTimestamp();
			params.put("phone", mobileNo);
			params.put("pwd", Md5Util.md5(pwd));
			params.put("timestamp", "" + stamp);

			// Md5Util.md5 runs a second time for the token, so it must give the same string as for
			// the "pwd" field, or the token covers a value other than the one sent.
			String signature = SignUtil.buildSignWithUser(0, stamp, mobileNo, Md5Util.md5(pwd));
			params.put("token", signature);
			String imei = OpenUdid.getOpenUdid();
			params.put("imei", imei);
			String result = HttpUtil.request(BASE_URL + "DCXValiUser.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				item = JsonParser.parseUser(jsonObject);
				resultInfo.setInfo(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Resets the password of mobileNo using a code issued earlier. The token is built from user id
	 * 0, the timestamp, the phone, the code and the Md5Util.md5 form of the new password, so all
	 * three sent values are covered by it. Only the status comes back.
	 */
	public static CxrRequestInfo<String> retrievePassword(String mobileNo, String newPwd, String mobileCode) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", "" + stamp);
		params.put("phone", mobileNo);
		params.put("code", mobileCode);
		// Md5Util.md5 is applied separately for the field and the token; both results must be
		// identical for the signature to cover the value that is sent.
		params.put("pwd", Md5Util.md5(newPwd));
		String signature = SignUtil.buildSignWithUser(0, stamp, mobileNo, mobileCode, Md5Util.md5(newPwd));
		params.put("token", signature);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXUserPwdGet.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Changes the password of userId. The token covers only the user id and the timestamp, so
	 * neither password is part of it.
	 */
	public static CxrRequestInfo<String> modifyPassword(int userId, String oldPwd, String newPwd) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("oldpwd", oldPwd);
		// Only the new password goes through Md5Util.md5; oldPwd is sent exactly as the caller
		// passes it.
		params.put("newpwd", Md5Util.md5(newPwd));
		try {
			String result = HttpUtil.request(BASE_URL + "DCXUserPwdMod.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Sends one profile update to FCXUpdateUser. key selects what changes, and value1 to value3
	 * carry the summary, audio URL and photo URL. On success the reply is parsed by
	 * JsonParser.parseUpdateUser into an UpdateUserCInfo.
	 */
	public static CxrRequestInfo<UpdateUserCInfo> updateUser(int userId, String key, String summary, String audioUrl, String photoUrl) {
		UpdateUserCInfo item = new UpdateUserCInfo();
		CxrRequestInfo<UpdateUserCInfo> resultInfo = new CxrRequestInfo<UpdateUserCInfo>();
		resultInfo.setInfo(item);
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			// key, value1, value2 and value3 are plain strings from the caller and go out
			// unsigned; a null argument becomes a null map value that HttpUtil receives unchanged.
			params.put("key", key);
			params.put("value1", summary);
			params.put("value2", audioUrl);
			params.put("value3", photoUrl);
			params.put("clientid", "2");
			String result = HttpUtil.request(BASE_URL + "FCXUpdateUser.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				item = JsonParser.parseUpdateUser(jsonObject);
				resultInfo.setInfo(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Posts to the same FCXUpdateUser endpoint as updateUser, with the extra field value4 holding
	 * followLover as a decimal string. It returns only the code and the description: no payload is
	 * parsed and info is never set.
	 */
	public static CxrRequestInfo<String> updateUserWithValue4(int userId, String key, String summary, String audioUrl, String photoUrl, int followLover) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("key", key);
			params.put("value1", summary);
			params.put("value2", audioUrl);
			params.put("value3", photoUrl);
			params.put("value4", "" + followLover);
			params.put("clientid", "2");
			String result = HttpUtil.request(BASE_URL + "FCXUpdateUser.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Loads the profile of personId as seen by userId, with mid passed through as a number. The
	 * user is parsed by JsonParser.parseUser from the whole reply, as in login and registerUser.
	 */
	public static CxrRequestInfo<UserCInfo> getUserInfo(int userId, String personId, int mid) {
		UserCInfo userInfo = new UserCInfo();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setInfo(userInfo);
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			// personId is already a string and is sent unchanged, while mid is turned into its
			// decimal text.
			params.put("personid", personId);
			params.put("mid", "" + mid);
			String result = HttpUtil.request(BASE_URL + "HCXGetUserInfo.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				userInfo = JsonParser.parseUser(jsonObject);
				resultInfo.setInfo(userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Returns a list rather than a single item. The empty ArrayList set first is what callers see
	 * on failure. On success it is replaced by the list that JsonParser.parseUserList builds. ids
	 * is sent under "key".
	 */
	public static CxrRequestInfo<UserCInfo> getUserContacts(int userId, String ids) {
		List<UserCInfo> userInfoList = new ArrayList<UserCInfo>();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setListInfo(userInfoList);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("key", ids);
			String result = HttpUtil.request(BASE_URL + "DCXGetUserContact.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) { 
				userInfoList = JsonParser.parseUserList(jsonObject);
				resultInfo.setListInfo(userInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Follows the same flow as getUserContacts against DCXGetUserArray, with ids under "userids".
	 * ids is a single string, so joining several ids into it is left to the caller.
	 */
	public static CxrRequestInfo<UserCInfo> getUsersByIds(int userId, String ids) {
		List<UserCInfo> userInfoList = new ArrayList<UserCInfo>();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setListInfo(userInfoList);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("userids", ids);
			String result = HttpUtil.request(BASE_URL + "DCXGetUserArray.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) {
				userInfoList = JsonParser.parseUserList(jsonObject);
				resultInfo.setListInfo(userInfoList);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	
	/**
	 * Fetches counters for userId into a MyCInfo through JsonParser.parseMyInfo.
	 */
	public static CxrRequestInfo<MyCInfo> getMeCount(int userId) {
		MyCInfo myInfo = new MyCInfo();
		CxrRequestInfo<MyCInfo> resultInfo = new CxrRequestInfo<MyCInfo>();
		resultInfo.setInfo(myInfo);
		
		// The timestamp, token and map are built before the try, so an exception from CommonUtils
		// or SignUtil reaches the caller instead of being printed. The same holds for every method
		// here that signs outside its try.
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		try {
			String result = HttpUtil.request(BASE_URL + "HCXGetMeCount.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) {
				myInfo = JsonParser.parseMyInfo(jsonObject);
				resultInfo.setInfo(myInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Submits an audio URL as key1 and a video URL as key2, together with the device model, brand,
	 * the fixed clientid "2" and the OpenUdid id. Only the user id and the timestamp are signed.
	 * Only the status comes back.
	 */
	public static CxrRequestInfo<String> addVedio(int userId, String audioUrl, String videoUrl) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("key1", audioUrl);
			params.put("key2", videoUrl);
			params.put("clientModel", Build.MODEL);
			params.put("clientBrand", Build.MANUFACTURER);
			params.put("clientid", "2");
			params.put("imei", OpenUdid.getOpenUdid());
			
			String result = HttpUtil.request(BASE_URL + "DCXAddVedio.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Reports reportUserId, optionally tied to a topic and a channel. channelId is sent as
	 * "groupid", the four item flags are sent as text and picUrl goes under "key". Every int
	 * becomes its decimal string, so 0 is sent as "0" rather than being left out.
	 */
	public static CxrRequestInfo<String> reportUser(int userId, int reportUserId, int topicId, int channelId, int item1, int item2, int item3, int item4, String summary, String picUrl) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("personid", "" + reportUserId);
		params.put("topicid", ""  + topicId);
		params.put("groupid", "" + channelId);
		params.put("item1", ""  + item1);
		params.put("item2", ""  + item2);
		params.put("item3", ""  + item3);
		params.put("item4", ""  + item4);
		params.put("summary", summary);
		params.put("key", picUrl);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXUserReport.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Sends feedback text with a type, a contact number and a target user as personid; only the
	 * code and the description come back.
	 */
	public static CxrRequestInfo<String> postAdvice(int userId, int reportUserId, String content, int typeId, String tel) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("personid", "" + reportUserId);
		params.put("content", content);
		params.put("typeid", ""  + typeId);
		params.put("tel", tel);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXPostAdvice.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Looks up a group by chatId, sent as "hgroupid", and parses a GroupCInfo from the whole
	 * reply.
	 */
	public static CxrRequestInfo<GroupCInfo> getGroupById(int userId, String chatId) {
		GroupCInfo groupInfo = new GroupCInfo();
		CxrRequestInfo<GroupCInfo> resultInfo = new CxrRequestInfo<GroupCInfo>();
		resultInfo.setInfo(groupInfo);
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("hgroupid", chatId);
			String result = HttpUtil.request(BASE_URL + "DCXGetGroupByID.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				groupInfo = JsonParser.parseGroup(jsonObject);
				resultInfo.setInfo(groupInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Sends a code for a phone number. The token comes from buildSignWithParams with only the
	 * phone and the timestamp, so no user id or device id is part of it. Parameters are built
	 * before the try, so a signing failure propagates to the caller.
	 */
	public static CxrRequestInfo<String> setVideoCode(String phone, String code) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithParams(phone, stamp);
		params.put("token", signature);
		params.put("phone", phone);
		params.put("code", code);
		try {
			String result = HttpUtil.request(BASE_URL + "SetVideoCode.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Uploads an error text under the user id stored in the "userinfo" preferences, falling back
	 * to 0. Reading the preferences happens inside the try, so a null appContext is caught and
	 * printed rather than thrown.
	 */
	public static CxrRequestInfo<String> logError(Context appContext, String error) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		try {
			SharedPreferences preferences = appContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			int userid = preferences.getInt("UserID", 0);
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userid);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userid, stamp);
			params.put("token", signature);
			// The error text is not part of the signature, so its length and content do not affect
			// the token.
			params.put("error", error);

			String result = HttpUtil.request(BASE_URL + "DCXELog.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Sets the user's picture to photoUrl, sent as "key", and returns the "Face" value that the
	 * server sends back, or "" when that value is absent.
	 */
	public static CxrRequestInfo<String> updateFace(int userId, String photoUrl) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		resultInfo.setInfo("");
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("userid", "" + userId);
			params.put("token", signature);
			params.put("key", photoUrl);

			String result = HttpUtil.request(BASE_URL + "DCXUpdateFace.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				// optJSONObject returns null instead of throwing when "result" is missing, so this
				// path keeps "" without reaching the catch. getScreenPic uses getJSONObject, which
				// throws into its catch with the same visible result.
				jsonObject = jsonObject.optJSONObject(RESULT_KEY);
				if (jsonObject != null) {
					resultInfo.setInfo(jsonObject.optString("Face"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Returns the list of emoji types from JsonParser.parseEmojiTypeList.
	 */
	public static CxrRequestInfo<EmojiTypeCInfo> getEmojiList(int userId) {
		List<EmojiTypeCInfo> emojiInfoList = new ArrayList<EmojiTypeCInfo>();
		CxrRequestInfo<EmojiTypeCInfo> resultInfo = new CxrRequestInfo<EmojiTypeCInfo>();
		resultInfo.setListInfo(emojiInfoList);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXGetEmojiList.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				// "ext" is copied into resultExtra before the code check, so it is filled even for
				// a failing reply; optString gives "" when it is absent.
				resultInfo.resultExtra = jsonObject.optString("ext");
			}

			if (resultInfo.resultCode > 0) {
				emojiInfoList = JsonParser.parseEmojiTypeList(jsonObject);
				resultInfo.setListInfo(emojiInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Fetches one emoji pack, with emojiId sent under the mixed-case key "PackID". The result is
	 * one EmojiTypeCInfo from JsonParser.parseEmojiType.
	 */
	public static CxrRequestInfo<EmojiTypeCInfo> getEmojiDetail(int userId, int emojiId) {
		EmojiTypeCInfo emojiInfo = new EmojiTypeCInfo();
		CxrRequestInfo<EmojiTypeCInfo> resultInfo = new CxrRequestInfo<EmojiTypeCInfo>();
		resultInfo.setInfo(emojiInfo);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("PackID", "" + emojiId);
		try {
			String result = HttpUtil.request(BASE_URL + "DCXGetEmojiDetail.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				emojiInfo = JsonParser.parseEmojiType(jsonObject);
				resultInfo.setInfo(emojiInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Searches music by a text key, a type and a music id, and returns a list from
	 * JsonParser.parseMusicList. All three filters are always sent, with the ints as decimal
	 * strings.
	 */
	public static CxrRequestInfo<MusicCInfo> searchMusic(int userId, int musicId, int typeId, String key) {
		List<MusicCInfo> musicInfoList = new ArrayList<MusicCInfo>();
		CxrRequestInfo<MusicCInfo> resultInfo = new CxrRequestInfo<MusicCInfo>();
		resultInfo.setListInfo(musicInfoList);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("key", key);
		params.put("typeid", "" + typeId);
		params.put("musicid", "" + musicId);
		
		try {
			String result = HttpUtil.request(BASE_URL + "DCXSearchMusic.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) {
				musicInfoList = JsonParser.parseMusicList(jsonObject);
				resultInfo.setListInfo(musicInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Completes the details of a song the caller already has. Its id, name and artist are read
	 * from musicInfo before the try, so a null musicInfo throws to the caller. musicInfo itself is
	 * the fallback info.
	 */
	public static CxrRequestInfo<MusicCInfo> getMusicDetail(int userId, MusicCInfo musicInfo) {
		CxrRequestInfo<MusicCInfo> resultInfo = new CxrRequestInfo<MusicCInfo>();
		resultInfo.setInfo(musicInfo);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("songid", "" + musicInfo.getSongID());
		params.put("songname", musicInfo.getSongName());
		params.put("artistname", musicInfo.getArtistName());
		
		try {
			String result = HttpUtil.request(BASE_URL + "DCXMusicDetail.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) {
				// The caller's object is handed to JsonParser.parseMusicDetail along with the
				// reply, and whatever that returns becomes the new info.
				musicInfo = JsonParser.parseMusicDetail(jsonObject, musicInfo);
				resultInfo.setInfo(musicInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Returns a list of strings from JsonParser.parseLoveList and copies the reply's "ext" into
	 * resultExtra whatever the code is.
	 */
	public static CxrRequestInfo<String> getLove(int userId) {
		List<String> loveInfoList = new ArrayList<String>();
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		resultInfo.setListInfo(loveInfoList);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		
		try {
			String result = HttpUtil.request(BASE_URL + "DCXGetLove.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				resultInfo.resultExtra = jsonObject.optString("ext");
			}
			
			if (resultInfo.resultCode > 0) {
				loveInfoList = JsonParser.parseLoveList(jsonObject);
				resultInfo.setListInfo(loveInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Returns one picture URL for userId from "PicUrl" inside the result object, or "" when
	 * anything fails.
	 */
	public static CxrRequestInfo<String> getScreenPic(Context appContext, int userId) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		resultInfo.setInfo("");
		try {
			Map<String, String> params = new HashMap<String, String>();
			Long stamp = CommonUtils.getTimestamp();
			params.put("timestamp", "" + stamp);
			params.put("userid", "" + userId);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			
			String result = HttpUtil.request(BASE_URL + "DCXGetScreenPic.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) { 
				// A missing "result" throws here and is caught below, so the "" set at the start
				// is returned.
				jsonObject = jsonObject.getJSONObject(RESULT_KEY);
				if(jsonObject != null){
					resultInfo.setInfo(jsonObject.optString("PicUrl"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Returns a two-slot array: index 0 holds the "PicUrl" value and index 1 the "PlatID" value.
	 * The array is created with null slots and installed as info before the request, so on failure
	 * both slots stay null rather than empty strings, and callers must check for null. The call is
	 * signed for user id 0, and the version code is sent unsigned.
	 */
	public static CxrRequestInfo<String[]> getScreenEnterPic(Context appContext) {
		String[] picUrls = new String[2];
		CxrRequestInfo<String[]> resultInfo = new CxrRequestInfo<String[]>();
		resultInfo.setInfo(picUrls);
		try {
			Map<String, String> params = new HashMap<String, String>();
			Long stamp = CommonUtils.getTimestamp();
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(0, stamp);
			params.put("token", signature);
			params.put("versionid", "" + CommonUtils.getVersionCode(appContext));
			
			String result = HttpUtil.request(BASE_URL + "DCXGetScreenEnterPic.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) { 
				jsonObject = jsonObject.optJSONObject(RESULT_KEY);
				if(jsonObject != null){
					picUrls[0] = jsonObject.optString("PicUrl");
					// Both slots are filled in place in the array that is already installed, so
					// setting it again only repeats the earlier assignment.
					picUrls[1] = jsonObject.optString("PlatID");
					resultInfo.setInfo(picUrls);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Uses the same list pattern as getTags, reading strings through JsonParser.parseJobList.
	 */
	public static CxrRequestInfo<String> getJobs(int userId) {
		List<String> jobInfoList = new ArrayList<String>();
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		resultInfo.setListInfo(jobInfoList);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		
		try {
			String result = HttpUtil.request(BASE_URL + "DCXGetJob.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) { 
				jobInfoList = JsonParser.parseJobList(jsonObject);
				resultInfo.setListInfo(jobInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Returns tag strings from JsonParser.parseTagList; the empty list set first is what a failed
	 * call returns.
	 */
	public static CxrRequestInfo<String> getTags(int userId) {
		List<String> tagList = new ArrayList<String>();
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		resultInfo.setListInfo(tagList);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		
		try {
			String result = HttpUtil.request(BASE_URL + "DCXGetTag.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) { 
				tagList = JsonParser.parseTagList(jsonObject);
				resultInfo.setListInfo(tagList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Sends a reason text as "say" for meetUserId and meetId; only the status comes back.
	 */
	public static CxrRequestInfo<String> userDone(int userId, int meetUserId, int meetId, String reason) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("personid", "" + meetUserId);
			params.put("mid", "" + meetId);
			params.put("say", reason);
			String result = HttpUtil.request(BASE_URL + "HCXUserDone.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Sends meetAction as "typeid". On success it maps the "result" member onto UserMeetCReply
	 * with fastjson's JSON.parseObject instead of a JsonParser helper.
	 */
	public static CxrRequestInfo<UserMeetCReply> getUserReply(int userId, int meetUserId, int meetAction) {
		UserMeetCReply userMeetInfo = new UserMeetCReply();
		CxrRequestInfo<UserMeetCReply> resultInfo = new CxrRequestInfo<UserMeetCReply>();
		resultInfo.setInfo(userMeetInfo);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("personid", "" + meetUserId);
			params.put("typeid", "" + meetAction);
			
			String result = HttpUtil.request(BASE_URL + "GCXUserReply.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) { 
				// The payload is taken back out as text with optString and rebound by fastjson, so
				// its member names must match the UserMeetCReply properties for them to be filled.
				userMeetInfo = JSON.parseObject(jsonObject.optString(RESULT_KEY), UserMeetCReply.class);
				resultInfo.setInfo(userMeetInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Removes deleteUserId for userId through ECXUserDel and returns only the code and the
	 * description.
	 */
	public static CxrRequestInfo<String> deleteUser(int userId, int deleteUserId) {
		CxrRequestInfo<String> responseInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("personid", "" + deleteUserId);

			String result = HttpUtil.request(BASE_URL + "ECXUserDel.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				responseInfo.resultCode = jsonObject.optInt("code", 1);
				responseInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseInfo;
	}
	
	/**
	 * Searches by searchId, sent unchanged as the "personid" string. It returns only the status
	 * and no user data.
	 */
	public static CxrRequestInfo<String> searchUser(int userId, String searchId) {
		CxrRequestInfo<String> responseInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("personid", searchId);

			String result = HttpUtil.request(BASE_URL + "DCXUserSearch.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				responseInfo.resultCode = jsonObject.optInt("code", 1);
				responseInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseInfo;
	}
	
	/**
	 * Queries the video check state of userId and parses it with JsonParser.parseVedioCheck.
	 */
	public static CxrRequestInfo<VedioCheckCInfo> checkVedio(int userId) {
		VedioCheckCInfo vedioInfo = new VedioCheckCInfo();
		CxrRequestInfo<VedioCheckCInfo> resultInfo = new CxrRequestInfo<VedioCheckCInfo>();
		resultInfo.setInfo(vedioInfo);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			String result = HttpUtil.request(BASE_URL + "DCXVedioCheck.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) { 
				vedioInfo = JsonParser.parseVedioCheck(jsonObject);
				resultInfo.setInfo(vedioInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Loads one page of topics filtered by tag, sex, province and city. Parameters are built
	 * before the try, so a signing failure propagates to the caller.
	 */
	public static CxrRequestInfo<TopicCListInfo> getTopicList(int userId, int pageNum, int tagId, int sex, String province, String city) {
		List<TopicCListInfo> topicListInfo = new ArrayList<TopicCListInfo>();
		CxrRequestInfo<TopicCListInfo> resultInfo = new CxrRequestInfo<TopicCListInfo>();
		resultInfo.setListInfo(topicListInfo);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("tagid", "" + tagId);
		params.put("sex", "" + sex);
		params.put("pagenum", String.valueOf(pageNum));
		params.put("province", province);
		params.put("city", city);
		String result;
		try {
			result = HttpUtil.request(BASE_URL + "ECXGetTopicList.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				resultInfo.resultExtra = jsonObject.optString("ext");
				// ext, ext2 and ext3 are copied before the code check, so they are filled even for
				// a failing code, and each is "" when absent.
				resultInfo.resultExtra2 = jsonObject.optString("ext2");
				resultInfo.resultExtra3 = jsonObject.optString("ext3");
			}
			if (resultInfo.resultCode > 0) {
				topicListInfo = JsonParser.parseTopicList(jsonObject);
				resultInfo.setListInfo(topicListInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultInfo;
	}
		
	/**
	 * Fetches banner data for topicType, parsed by the same JsonParser.parseAdvert that getAdvert
	 * uses.
	 */
	public static CxrRequestInfo<AdvertCInfo> getBanners(int userId, int topicType) {
		AdvertCInfo advertInfo = new AdvertCInfo();
		CxrRequestInfo<AdvertCInfo> resultInfo = new CxrRequestInfo<AdvertCInfo>();
		resultInfo.setInfo(advertInfo);
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("topictype", "" + topicType);
			String result = HttpUtil.request(BASE_URL + "ECXGetBanner.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			if (resultInfo.resultCode > 0) {
				advertInfo = JsonParser.parseAdvert(jsonObject);
				resultInfo.setInfo(advertInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * tagId is sent as "typeid", and a positive code yields an AddCRuleInfo from
	 * JsonParser.parseAddRule.
	 */
	public static CxrRequestInfo<AddCRuleInfo> addLoverRule(int userId, int tagId) {
		AddCRuleInfo addRuleInfo = new AddCRuleInfo();
		CxrRequestInfo<AddCRuleInfo> resultInfo = new CxrRequestInfo<AddCRuleInfo>();
		resultInfo.setInfo(addRuleInfo);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("typeid", "" + tagId);
		String result;
		try {
			result = HttpUtil.request(BASE_URL + "ECXLoverAddRule.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			if (resultInfo.resultCode > 0) {
				addRuleInfo = JsonParser.parseAddRule(jsonObject);
				resultInfo.setInfo(addRuleInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Searches users page by page with many optional filters: age and height ranges as strings,
	 * income as an int, current and home province and city, marital, house and car values,
	 * coordinates and a nearby flag. String filters are put in as given, so a null filter becomes
	 * a null map value that is handed to HttpUtil. None of the filters is part of the signature.
	 */
	public static CxrRequestInfo<UserCInfo> getUserList(int userId, String ageFrom, String ageTo, String heightFrom, String heightTo, int income, 
			String province, String city, String location, String maritalStatus, String house, String car, String homeProvince, String homeCity, 
			int nearby, int pageNum) {
		List<UserCInfo> userInfoList = new ArrayList<UserCInfo>();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setListInfo(userInfoList);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("nearby", "" + nearby);
			params.put("nage1", ageFrom);
			params.put("nage2", ageTo);
			params.put("nheight1", heightFrom);
			params.put("nheight2", heightTo);
			params.put("nincome", "" + income);
			params.put("nprovince", province);
			params.put("ncity", city);
			params.put("coordinate", location);
			params.put("nmarry", maritalStatus);
			params.put("nhouse", house);
			params.put("ncar", car);
			params.put("nhprovince", homeProvince);
			params.put("nhcity", homeCity);
			params.put("pagenum", "" + pageNum);
			String result = HttpUtil.request(BASE_URL + "HCXGetUserList.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				// ext and ext2 are copied into resultExtra and resultExtra2 whatever the code is,
				// with "" for absent members.
				resultInfo.resultExtra = jsonObject.optString("ext");
				resultInfo.resultExtra2 = jsonObject.optString("ext2");
			}
			
			if (resultInfo.resultCode > 0) { 
				userInfoList = JsonParser.parseUserList(jsonObject);
				resultInfo.setListInfo(userInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Asks the server for a web address for personId based on webUrl, and parses the reply into a
	 * WebUrlCInfo.
	 */
	public static CxrRequestInfo<WebUrlCInfo> getWebUrl(int userId, int personId, String webUrl) {
		WebUrlCInfo webUrlInfo = new WebUrlCInfo();
		CxrRequestInfo<WebUrlCInfo> resultInfo = new CxrRequestInfo<WebUrlCInfo>();
		resultInfo.setInfo(webUrlInfo);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("personid", "" + personId);
		params.put("weburl", webUrl);
		String result;
		
		// A connect timeout is caught by its own empty handler before the general one, so it
		// returns the placeholder with no stack trace. The narrower catch must stay first, because
		// ConnectTimeoutException is itself an Exception and Java rejects a catch that can never
		// be reached.
		try {
			result = HttpUtil.request(BASE_URL + "ECXGetWebUrl.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			if (resultInfo.resultCode > 0) {
				webUrlInfo = JsonParser.parseWebUrl(jsonObject);
				resultInfo.setInfo(webUrlInfo);
			}
		} catch(ConnectTimeoutException ex){
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Loads editable profile fields. The "result" member is bound to EditMyCInfo by fastjson
	 * rather than by a JsonParser helper.
	 */
	public static CxrRequestInfo<EditMyCInfo> getMyInfo(int userId) {
		EditMyCInfo editMyInfo = new EditMyCInfo();
		CxrRequestInfo<EditMyCInfo> resultInfo = new CxrRequestInfo<EditMyCInfo>();
		resultInfo.setInfo(editMyInfo);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			
			String result = HttpUtil.request(BASE_URL + "FCXGetMyInfo.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) { 
				// If fastjson binds an empty or absent payload to null, that null replaces the
				// placeholder, so callers should check the info after a success code.
				editMyInfo = JSON.parseObject(jsonObject.optString(RESULT_KEY), EditMyCInfo.class);
				resultInfo.setInfo(editMyInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Sends distanceUserId as personid and distanceId as mid, then binds "result" to
	 * ChatSingleCActivityInfo with fastjson. Parameters are built before the try, so a signing
	 * failure propagates to the caller.
	 */
	public static CxrRequestInfo<ChatSingleCActivityInfo> getUserDistance(int userId, int distanceUserId, int distanceId) {
		ChatSingleCActivityInfo chatInfo = new ChatSingleCActivityInfo();
		CxrRequestInfo<ChatSingleCActivityInfo> resultInfo = new CxrRequestInfo<ChatSingleCActivityInfo>();
		resultInfo.setInfo(chatInfo);
		
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("personid", "" + distanceUserId);
		params.put("mid", "" + distanceId);
		
		try {
			String result = HttpUtil.request(BASE_URL + "HCXGetUserDistance.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) {
				chatInfo = JSON.parseObject(jsonObject.optString(RESULT_KEY), ChatSingleCActivityInfo.class);
				resultInfo.setInfo(chatInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Lists VIP items through JsonParser.parseVipTypeList and copies ext to ext4 into resultExtra
	 * to resultExtra4 whatever the code is.
	 */
	public static CxrRequestInfo<VIPTypeCInfo> getVipItems(int userId) {
		List<VIPTypeCInfo> vipTypeList = new ArrayList<VIPTypeCInfo>();
		CxrRequestInfo<VIPTypeCInfo> resultInfo = new CxrRequestInfo<VIPTypeCInfo>();
		resultInfo.setListInfo(vipTypeList);
		
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		
		try {
			String result = HttpUtil.request(BASE_URL + "HCXGetVIPItem.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				resultInfo.resultExtra = jsonObject.optString("ext");
				resultInfo.resultExtra2 = jsonObject.optString("ext2");
				resultInfo.resultExtra3 = jsonObject.optString("ext3");
				resultInfo.resultExtra4 = jsonObject.optString("ext4");
			}
			
			if (resultInfo.resultCode > 0) {
				vipTypeList = JsonParser.parseVipTypeList(jsonObject);
				resultInfo.setListInfo(vipTypeList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Creates an order for a VIP item and returns its payment data. Unlike every other method, it
	 * checks a signature that the server sends back before handing the parsed order to the caller.
	 */
	public static CxrRequestInfo<PayCInfo> addVipOrder(int userId, String itemId) {
		PayCInfo vipOrderInfo = new PayCInfo();
		CxrRequestInfo<PayCInfo> resultInfo = new CxrRequestInfo<PayCInfo>();
		resultInfo.setInfo(vipOrderInfo);
		
		try {
			// This stamp is used twice: in the request token and again to check the price
			// signature in the reply. Regenerating it between the two would make every check fail.
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("itemid", "" + itemId);
			
			String result = HttpUtil.request(BASE_URL + "HCXAddVipOrder.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				// The parsed order is held locally and is not installed as info until the check
				// below passes.
				vipOrderInfo = JsonParser.parsePay(jsonObject);
				// the order is accepted only if the returned price signature matches
				String token = SignUtil.buildSign(vipOrderInfo.getPrice(), stamp);
				// A mismatch sets resultCode to -999 and keeps the empty PayCInfo as info, so a
				// positive code never reaches the caller with an unchecked order. For a price P
				// sent with stamp S, buildSign(P, S) must equal the reply's MoneyToken.
				if (!token.equals(vipOrderInfo.getMoneyToken())) {
					resultInfo.resultCode = -999;
				} else {
					resultInfo.setInfo(vipOrderInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Sends gift giftId to giftUserId with an optional message as "say", and returns only the
	 * status.
	 */
	public static CxrRequestInfo<String> addGiftPerson(int userId, int giftUserId, int giftId, String giftMessage) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("personid", "" + giftUserId);
			params.put("giftid", "" + giftId);
			params.put("say", giftMessage);
			
			String result = HttpUtil.request(BASE_URL + "HCXAddGiftPerson.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Lists gifts for personId and binds "result" to GiftCInfo items with fastjson's parseArray.
	 * Parameters are built outside the try, but a connect timeout during the request is swallowed
	 * without a stack trace, as in getWebUrl.
	 */
	public static CxrRequestInfo<GiftCInfo> getGiftList(int userId, int personId) {
		List<GiftCInfo> giftServerList = new ArrayList<GiftCInfo>();
		CxrRequestInfo<GiftCInfo> resultInfo = new CxrRequestInfo<GiftCInfo>();
		resultInfo.setListInfo(giftServerList);
		
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("personid", "" + personId);
		
		try {
			String result = HttpUtil.request(BASE_URL + "HCXGetGiftList.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				resultInfo.resultExtra = jsonObject.optString("ext");
				resultInfo.resultExtra2 = jsonObject.optString("ext2");
				resultInfo.resultExtra3 = jsonObject.optString("ext3");
				resultInfo.resultExtra4 = jsonObject.optString("ext4");
				resultInfo.resultExtra5 = jsonObject.optString("ext5");
				resultInfo.resultExtra6 = jsonObject.optString("ext6");
				// All seven extra members are copied before the code check, each as "" when
				// absent, into resultExtra to resultExtra7.
				resultInfo.resultExtra7 = jsonObject.optString("ext7");
			}
			
			if (resultInfo.resultCode > 0) {
				giftServerList = JSON.parseArray(jsonObject.optString(RESULT_KEY), GiftCInfo.class);
				resultInfo.setListInfo(giftServerList);
			}
		} catch (ConnectTimeoutException ex){
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultInfo;
	}

	/**
	 * Posts a topic with optional song, audio and picture fields. type chooses the endpoint: 0
	 * goes to DCXAddTopic and 1 to GCXAddTopicA. Only the user id and the timestamp are signed.
	 */
	public static CxrRequestInfo<String> addTopic(int userId, int tagId, String summary, String songName, String artistName, 
			String songUrl, int songTime, String audioUrl, int audioSec, String picUrl, String picWidth, String picHeight, int type) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("tagid", String.valueOf(tagId));
			params.put("summary", summary);
			params.put("songname", songName);
			params.put("artistname", artistName);
			params.put("songurl", songUrl);
			params.put("songtime", "" + songTime);
			params.put("clientModel", Build.MODEL);
			params.put("clientBrand", Build.MANUFACTURER);
			params.put("clientid", "2");
			// audioSec is sent under "audiosec1", and the picture size goes as the strings width2
			// and height2, matching the key1 and key2 numbering.
			params.put("audiosec1", "" + audioSec);
			params.put("key1", audioUrl);
			params.put("key2", picUrl);
			params.put("width2", picWidth);
			params.put("height2", picHeight);
			params.put("imei", OpenUdid.getOpenUdid());
			String result = "";
			// Any other type leaves result as "" and sends nothing, and new JSONObject("") then
			// throws, so the call returns with resultCode as CxrRequestInfo set it.
			if(type == 0){
				result = HttpUtil.request(BASE_URL + "DCXAddTopic.ashx", params);
			}else if(type == 1){
				result = HttpUtil.request(BASE_URL + "GCXAddTopicA.ashx", params);
			}
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Posts a topic carrying one media URL as "key" and a thumbnail as "key2" to the same two
	 * endpoints as addTopic, chosen by type in the same way. Only the user id and the timestamp
	 * are signed.
	 */
	public static CxrRequestInfo<String> addTopicWithMedia(int userId, int tagId, String summary, String mediaUrl, int videoSize, 
			String videoTimestamp, String thumbUrl, int videoWidth, int videoHeight, int type) {
		CxrRequestInfo<String> resultInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("tagid", String.valueOf(tagId));
			params.put("summary", summary);
			params.put("clientModel", Build.MODEL);
			params.put("clientBrand", Build.MANUFACTURER);
			params.put("clientid", "2");
			params.put("key", mediaUrl);
			params.put("key2", thumbUrl);
			params.put("size", "" + videoSize);
			// videoTimestamp is sent as "sec" without conversion, while videoSize, videoWidth and
			// videoHeight are turned into decimal text.
			params.put("sec", videoTimestamp);
			params.put("width2", "" + videoWidth);
			params.put("height2", "" + videoHeight);
			params.put("imei", OpenUdid.getOpenUdid());
			String result = "";
			if(type == 0){
				result = HttpUtil.request(BASE_URL + "DCXAddTopic.ashx", params);
			}else if(type == 1){
				result = HttpUtil.request(BASE_URL + "GCXAddTopicA.ashx", params);
			}
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
	
	/**
	 * Deletes topicId through DCXDeleteTopic for type 0 or GCXDeleteTopicA for type 1. Any other
	 * type sends nothing and fails at the empty-body parse, as in addTopic.
	 */
	public static CxrRequestInfo<String> deleteTopic(int userId, String topicId, int type) {
		CxrRequestInfo<String> responseInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("topicid", topicId);
			String result = "";
			if(type == 0){
				result = HttpUtil.request(BASE_URL + "DCXDeleteTopic.ashx", params);
			}else if(type == 1){
				result = HttpUtil.request(BASE_URL + "GCXDeleteTopicA.ashx", params);
			}
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				responseInfo.resultCode = jsonObject.optInt("code", 1);
				responseInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseInfo;
	}
	
	/**
	 * Deletes topicId for personId through the admin endpoints, chosen by type as in deleteTopic.
	 * Only the user id and the request timestamp are signed.
	 */
	public static CxrRequestInfo<String> deleteTopicAdmin(int userId, String topicId, int personId, int lastMessageId, String timestamp, String key, int type) {
		CxrRequestInfo<String> responseInfo = new CxrRequestInfo<String>();
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("topicid", topicId);
			params.put("personid", "" + personId);
			// lastMessageId goes as "typeid". The timestamp argument is sent as "value1" and does
			// not replace the signed "timestamp" field, and key goes as "value2".
			params.put("typeid", "" + lastMessageId);
			params.put("value1", timestamp);
			params.put("value2", key);
			String result = "";
			if(type == 0){
				result = HttpUtil.request(BASE_URL + "DCXDeleteTopicAdmin.ashx", params);
			}else if(type == 1){
				result = HttpUtil.request(BASE_URL + "GCXDeleteTopicAdminA.ashx", params);
			}
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				responseInfo.resultCode = jsonObject.optInt("code", 1);
				responseInfo.resultDes = jsonObject.optString("des");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseInfo;
	}
	
	/**
	 * Fetches an AdminCInfo for topicId and personId from the type 0 or type 1 endpoint. An
	 * unknown type fails at parsing and keeps the placeholder.
	 */
	public static CxrRequestInfo<AdminCInfo> getTopicAdmin(int userId, int topicId, int personId, int type) {
		AdminCInfo adminItem = new AdminCInfo();
		CxrRequestInfo<AdminCInfo> resultInfo = new CxrRequestInfo<AdminCInfo>();
		resultInfo.setInfo(adminItem);
		
		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("topicid", "" + topicId);
			params.put("personid", "" + personId);
			String result = "";
			if(type == 0){
				result = HttpUtil.request(BASE_URL + "DCXGetTopicAdmin.ashx", params);
			}else if(type == 1){
				result = HttpUtil.request(BASE_URL + "GCXGetTopicAdminA.ashx", params);
			}
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			
			if (resultInfo.resultCode > 0) {
				adminItem = JsonParser.parseAdmin(jsonObject);
				resultInfo.setInfo(adminItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Lists the topics of personId and shares JsonParser.parseTopicList with getTopicList. result
	 * starts as "" before the try, so an unmatched type reaches the JSON constructor with an empty
	 * body and throws into the catch.
	 */
	public static CxrRequestInfo<TopicCListInfo> getTopicListPerson(int userId, int personId, int stickTimestamp, int type) {
		List<TopicCListInfo> topicListInfo = new ArrayList<TopicCListInfo>();
		CxrRequestInfo<TopicCListInfo> resultInfo = new CxrRequestInfo<TopicCListInfo>();
		resultInfo.setListInfo(topicListInfo);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("personid", String.valueOf(personId));
		// stickTimestamp is sent under "pagenum", so paging here is driven by that value rather
		// than by a page counter.
		params.put("pagenum", String.valueOf(stickTimestamp));
		String result = "";
		try {
			if(type == 0){
				result = HttpUtil.request(BASE_URL + "HCXGetTopicListPerson.ashx", params);
				
			}else if(type == 1){
				result = HttpUtil.request(BASE_URL + "GCXGetTopicListPersonA.ashx", params);
			}
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			if (resultInfo.resultCode > 0) {
				topicListInfo = JsonParser.parseTopicList(jsonObject);
				resultInfo.setListInfo(topicListInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return resultInfo;
	}
	
	/**
	 * Pages through the visitors of userId and copies "ext" into resultExtra.
	 */
	public static CxrRequestInfo<UserCInfo> getVisitors(int userId, int pageNum) {
		List<UserCInfo> visitorList = new ArrayList<UserCInfo>();
		CxrRequestInfo<UserCInfo> resultInfo = new CxrRequestInfo<UserCInfo>();
		resultInfo.setListInfo(visitorList);
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("pagenum",String.valueOf(pageNum));
		String result;
		try {
			result = HttpUtil.request(BASE_URL + "HCXGetUserVisitor.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
				resultInfo.resultExtra = jsonObject.optString("ext");
			}
			if (resultInfo.resultCode > 0) {
				visitorList = JsonParser.parseUserList(jsonObject);
				resultInfo.setListInfo(visitorList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Unlike the other methods, any exception here forces resultCode to -999. After a
			// thrown failure it reads -999, even if a code had already been parsed before the
			// failure.
			resultInfo.resultCode = -999;
		}

		return resultInfo;
	}
	
	/**
	 * Marks a message or topic as played and returns a DialogCContentInfo; topicId, personId and
	 * msgId all go out as decimal text.
	 */
	public static CxrRequestInfo<DialogCContentInfo> setPlay(int userId, int personId, int msgId, int topicId) {
		CxrRequestInfo<DialogCContentInfo> resultInfo = new CxrRequestInfo<DialogCContentInfo>();
		resultInfo.setInfo(new DialogCContentInfo());
		Long stamp = CommonUtils.getTimestamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "" + userId);
		params.put("timestamp", "" + stamp);
		String signature = SignUtil.buildSignWithUser(userId, stamp);
		params.put("token", signature);
		params.put("topicid", ""+topicId);
		params.put("personid", "" + personId);
		params.put("mid", "" + msgId);
		try {
			String result = HttpUtil.request(BASE_URL + "HCXSetPlay.ashx", params);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}
			// This parse runs whatever the code is, so a failing reply that still carries "result"
			// replaces the empty DialogCContentInfo. Only a null result from fastjson keeps the
			// placeholder.
			DialogCContentInfo responseItem = JSON.parseObject(jsonObject.optString(RESULT_KEY), DialogCContentInfo.class);
			if (responseItem != null) {
				resultInfo.setInfo(responseItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
	
	/**
	 * Requests advert clientId, sent as "advid", together with the brand, the model and the fixed
	 * clientid "2".
	 */
	public static CxrRequestInfo<AdvertCInfo> getAdvert(Context appContext,int userId, int clientId) {
		AdvertCInfo advert = new AdvertCInfo();
		CxrRequestInfo<AdvertCInfo> resultInfo = new CxrRequestInfo<AdvertCInfo>();
		resultInfo.setInfo(advert);

		try {
			Long stamp = CommonUtils.getTimestamp();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + userId);
			params.put("timestamp", "" + stamp);
			String signature = SignUtil.buildSignWithUser(userId, stamp);
			params.put("token", signature);
			params.put("clientbrand", Build.MANUFACTURER);
			params.put("clientmodel", Build.MODEL);
			params.put("clientid", "2");
			// versionid here carries the version name from CommonUtils.getVersionName, whereas
			// updateUserStat and getScreenEnterPic send the version code under the same key.
			params.put("versionid", "" + CommonUtils.getVersionName(appContext));
			params.put("advid", "" + clientId);
			String result = HttpUtil.request(BASE_URL + "HCXAdv.ashx", params);

			org.json.JSONObject jsonObject = new org.json.JSONObject(result);

			if (jsonObject != null) {
				resultInfo.resultCode = jsonObject.optInt("code", 1);
				resultInfo.resultDes = jsonObject.optString("des");
			}

			if (resultInfo.resultCode > 0) {
				advert = JsonParser.parseAdvert(jsonObject);
				resultInfo.setInfo(advert);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultInfo;
	}
}
