/*
 * Keeps a stored list of command records at basePath.public in Pdu.dp, each an id with a timestamp
 * in seconds, and removes related entries from the "o" tree. add, getTime, updataTime and remove
 * each call check() first, read the array, change it in memory and write the whole object back
 * with set. checkPassivecmd drops records whose id is not listed under
 * o.shikaobang.beijing.public, then deletes private entries marked "reboot". removePrivateInPdu
 * deletes private entries chosen by cat or subcat.
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PassiveCmdUtil {

	public static String TAG = "skb";

	private static PassiveCmdUtil cmdUtil=null;
	private String publicKey = "public";
	private String basePath = "l.shikaobang.beijing.PassiveCmd";

	private PassiveCmdUtil() {
		check();
	}

	/**
	 * Creates the instance on first use; the second null test inside the lock stops a thread that
	 * waited on the lock from building another one.
	 */
	public static PassiveCmdUtil getInstance() {
		if (cmdUtil == null) {
			synchronized (PassiveCmdUtil.class) {
				if (cmdUtil == null) {
					cmdUtil = new PassiveCmdUtil();
				}
			}
		}
		return cmdUtil;
	}

	public void add(String id) {
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(basePath + "." + publicKey);
		// id time
		JSONObject cmdObj = new JSONObject();
		cmdObj.put("id", id);
		// The time is stored in whole seconds, so 12345678 ms becomes 12345.
		cmdObj.put("time",System.currentTimeMillis() / 1000);
		cmdArr.add(cmdObj);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(publicKey, cmdArr);
		// The map holds only the public key, so set replaces everything stored at basePath with
		// that single key.
		Pdu.dp.set(basePath, new JSONObject(map));
	}

	/**
	 * Returns 0 when no record has the id; with duplicate ids, the first match wins.
	 */
	public Long getTime(String id) {
		check();
		long time = 0;
		JSONArray cmdArr = Pdu.dp.getJsonArray(basePath + "." + publicKey);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			// A record without an "id" field makes getString return null, and equals then throws;
			// updataTime and remove share this.
			if (json.getString("id").equals(id)) {
				time = json.getLongValue("time");
				break;
			}
		}
		return time;
	}

	private JSONArray getPublicArray(){
		return Pdu.dp.getJsonArray(basePath + "." + publicKey);
	}

	public void updataTime(String id){
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(basePath + "." + publicKey);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				//更新时间
				json.put("time",System.currentTimeMillis() / 1000);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(publicKey, cmdArr);
				// The edited array is written back only after a match, so an unknown id changes
				// nothing.
				Pdu.dp.set(basePath, new JSONObject(map));
				return;
			}
		}
	}

	public void remove(String id) {
		// {"id":"1231","time":123213232}
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(basePath + "." + publicKey);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				// Only the first matching record is removed, then the method returns, so later
				// duplicates stay.
				cmdArr.remove(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(publicKey, cmdArr);
				Pdu.dp.set(basePath, new JSONObject(map));
				return;
			}
		}
	}

	public void removePrivateInPdu(String destroy, String cat, String subcat, JSONArray privateArray) {
		// 如果是指定页面或者指定页面的子页面 需要把tq对应private中的指令删除
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < privateArray.size(); i++) {
			JSONObject json = privateArray.getJSONObject(i);
			// Only the values "cat" and "subcat" select entries; any other destroy value deletes
			// nothing.
			if (destroy.equals("cat")) {
				if (json.getString("cat").equals(cat)) {
					ids.add(json.getString("id"));
				}
			} else if (destroy.equals("subcat")) {
				if (json.getString("subcat").equals(subcat)) {
					ids.add(json.getString("id"));
				}
			}

		}
		// 删除private中的指令

		JSONObject rootObject = Pdu.dp.getJsonObject("o");

		for (int i = 0; i < ids.size(); i++) {
			// Each id is removed by its path relative to "o", and the result is stored back under
			// "o" before the next id.
			JSONObject json = Pdu.dp.removeNode(rootObject, "shikaobang.beijing.private." + ids.get(i));

			Pdu.dp.set("o", json);

		}

	}

	/**
	 * 检测指令 检测指令->检测public中是否有未在PDU指令表中定义的指令，->检测未被执行的一次性指令
	 */
	public void checkPassivecmd() {
		// 获取public中的指令
		JSONArray publicArray = getPublicArray();
		// 获取tq中public指令的id
		List<String> ids = new ArrayList<String>();
		JSONObject publicObj = null;
		JSONObject privateObj = null;
		// Both subtrees are read as strings and parsed; a null parse result skips that stage.
		String publicData = Pdu.dp.get("o.shikaobang.beijing.public");
		String privateData = Pdu.dp.get("o.shikaobang.beijing.private");
		publicObj = JsonUtil.toJSONObject(publicData);
		if (publicObj != null) {
			for (Iterator<String> sIterator = publicObj.keySet().iterator(); sIterator.hasNext();) {
				String key = sIterator.next();
				String id = publicObj.getJSONObject(key).getString("id");
				ids.add(id);
			}
		}
		// 清除public 中未在作为拖图指令中定义的指令
		for (int i = 0; i < publicArray.size(); i++) {
			JSONObject json = publicArray.getJSONObject(i);
			// Ids with no definition under public are removed through remove, which reloads and
			// rewrites the stored array.
			if (ids.contains(json.getString("id"))) {
				// pass
			} else {
				// 清除
				remove(json.getString("id"));
			}
		}
		// The list is reused to collect private ids.
		ids.clear();
		// 清除一次性指令
		privateObj = JsonUtil.toJSONObject(privateData);
		if (privateObj != null) {
			for (Iterator<String> sIterator = privateObj.keySet().iterator(); sIterator.hasNext();) {
				String key = sIterator.next();
				JSONObject addObj = privateObj.getJSONObject(key);
				// Only entries whose destroy value is "reboot" are deleted here.
				if (addObj.getString("destroy").equals("reboot")) {
					String id = addObj.getString("id");
					ids.add(id);
				}

			}
		}
		// 删除private中的指令
			JSONObject rootObject = Pdu.dp.getJsonObject("o");

			for (int i = 0; i < ids.size(); i++) {
				JSONObject json = Pdu.dp.removeNode(rootObject, "shikaobang.beijing.private." + ids.get(i));

				Pdu.dp.set("o", json);

			}
	}

	public void check() {
		// When basePath reads as an empty string, {"public": []} is stored, so later reads of
		// basePath.public find an array.
		if (Pdu.dp.get(basePath).equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(publicKey, new JSONArray());
			Pdu.dp.set(basePath, new JSONObject(map));
		}
	}

}
