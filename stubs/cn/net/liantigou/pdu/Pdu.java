/*
 * Stand-in for the host app's data store Pdu: an in-memory JSON tree whose nodes are
 * addressed by dot paths, with only the members that PassiveCmdUtil calls.
 */
package cn.net.liantigou.pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Pdu {

	public static Pdu dp = new Pdu();

	private JSONObject root = new JSONObject();

	// the value at path as JSON text, "" when nothing is there
	public String get(String path) {
		String[] keys = path.split("\\.");
		JSONObject parent = parent(root, keys, false);
		Object value = parent == null ? null : parent.get(keys[keys.length - 1]);
		return value == null ? "" : value.toString();
	}

	// a fresh copy, so that changes reach the store only through set
	public JSONArray getJsonArray(String path) {
		return JSON.parseArray(get(path));
	}

	public JSONObject getJsonObject(String path) {
		return JSON.parseObject(get(path));
	}

	public void set(String path, JSONObject value) {
		String[] keys = path.split("\\.");
		parent(root, keys, true).put(keys[keys.length - 1], value);
	}

	public JSONObject removeNode(JSONObject node, String path) {
		String[] keys = path.split("\\.");
		JSONObject parent = parent(node, keys, false);
		if (parent != null) {
			parent.remove(keys[keys.length - 1]);
		}
		return node;
	}

	// the object holding the last key of the path below node; missing objects are made when create is set
	private static JSONObject parent(JSONObject node, String[] keys, boolean create) {
		for (int i = 0; node != null && i < keys.length - 1; i++) {
			if (create && !(node.get(keys[i]) instanceof JSONObject)) {
				node.put(keys[i], new JSONObject());
			}
			Object next = node.get(keys[i]);
			node = next instanceof JSONObject ? (JSONObject) next : null;
		}
		return node;
	}

}
