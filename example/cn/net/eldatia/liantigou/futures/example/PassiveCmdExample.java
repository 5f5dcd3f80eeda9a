/*
 * Seeds the store with a public table holding ids c1 and c2 and a private table of four entries.
 * It then runs the PassiveCmdUtil singleton through each of its calls in turn, printing the
 * affected store node after every step. The printed text is whatever Pdu.dp.get returns for the
 * path, so a missing node prints as empty text.
 */
package cn.net.eldatia.liantigou.futures.example;

import cn.net.eldatia.liantigou.futures.utils.PassiveCmdUtil;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

public class PassiveCmdExample {

	private static final String RECORD = "l.shikaobang.beijing.PassiveCmd";
	private static final String PUBLIC = "o.shikaobang.beijing.public";
	private static final String PRIVATE = "o.shikaobang.beijing.private";

	public static void main(String[] args) {
		Pdu.dp.set(PUBLIC, JSON.parseObject("{\"c1\":{\"id\":\"c1\"},\"c2\":{\"id\":\"c2\"}}"));
		Pdu.dp.set(PRIVATE, JSON.parseObject("{"
				+ "\"p1\":{\"id\":\"p1\",\"cat\":\"home\",\"subcat\":\"news\",\"destroy\":\"reboot\"},"
				+ "\"p2\":{\"id\":\"p2\",\"cat\":\"quiz\",\"subcat\":\"daily\",\"destroy\":\"never\"},"
				+ "\"p3\":{\"id\":\"p3\",\"cat\":\"quiz\",\"subcat\":\"weekly\",\"destroy\":\"reboot\"},"
				+ "\"p4\":{\"id\":\"p4\",\"cat\":\"exam\",\"subcat\":\"mock\",\"destroy\":\"never\"}}"));
		PassiveCmdUtil util = PassiveCmdUtil.getInstance();
		print("getInstance", RECORD);
		util.add("c1");
		util.add("c2");
		// x9 has no match among the public table's ids, so it is the entry the later
		// checkPassivecmd call is expected to drop.
		util.add("x9");
		print("add c1, c2, x9", RECORD);
		System.out.println("getTime c1: " + util.getTime("c1"));
		util.updataTime("c2");
		print("updataTime c2", RECORD);
		util.remove("c2");
		print("remove c2", RECORD);
		util.removePrivateInPdu("cat", "home", null, privateArray());
		print("removePrivateInPdu cat home", PRIVATE);
		util.removePrivateInPdu("subcat", null, "daily", privateArray());
		print("removePrivateInPdu subcat daily", PRIVATE);
		util.checkPassivecmd();
		print("checkPassivecmd", RECORD);
		print("checkPassivecmd", PRIVATE);
	}

	private static JSONArray privateArray() {
		// Read anew on each call, so the second removal sees the store as the first one left it.
		return new JSONArray(new ArrayList<Object>(Pdu.dp.getJsonObject(PRIVATE).values()));
	}

	private static void print(String step, String path) {
		System.out.println(step + ": " + Pdu.dp.get(path));
	}

}
