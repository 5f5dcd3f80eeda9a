package cn.net.eldatia.liantigou.futures.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

	// null where nothing is stored (the empty text)
	public static JSONObject toJSONObject(String text) {
		return JSON.parseObject(text);
	}

}
