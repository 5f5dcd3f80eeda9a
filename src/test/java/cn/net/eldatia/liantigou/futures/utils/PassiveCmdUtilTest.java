/*
 * Checks PassiveCmdUtil against the Pdu store: each test seeds the record list at RECORD.public,
 * the public table or the private table, calls one method, and reads the store back. The store and
 * the util are both shared statics, so the @Before reset keeps the tests independent of each other
 * and of run order. Times are whole seconds since the epoch.
 */
package cn.net.eldatia.liantigou.futures.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class PassiveCmdUtilTest {

	private static final String RECORD = "l.shikaobang.beijing.PassiveCmd";
	private static final String PRIVATE = "o.shikaobang.beijing.private";

	private PassiveCmdUtil util = PassiveCmdUtil.getInstance();

	@Before
	public void clearStore() {
		// Replacing the two top-level nodes wipes the record, public and private tables stored
		// under them.
		Pdu.dp.set("l", new JSONObject());
		Pdu.dp.set("o", new JSONObject());
	}

	private void setRecord(String publicArray) {
		Pdu.dp.set(RECORD, JSON.parseObject("{\"public\":" + publicArray + "}"));
	}

	private void assertRecord(String publicArray) {
		// Compares parsed arrays, so both entry order and stored times count.
		assertEquals(JSON.parseArray(publicArray), Pdu.dp.getJsonArray(RECORD + ".public"));
	}

	@Test
	public void checkSeedsAnEmptyPublicList() {
		util.check();
		assertRecord("[]");
	}

	@Test
	public void addStoresTheIdWithTheTimeInSeconds() {
		long before = System.currentTimeMillis() / 1000;
		util.add("a");
		JSONArray record = Pdu.dp.getJsonArray(RECORD + ".public");
		assertEquals(1, record.size());
		assertEquals("a", record.getJSONObject(0).getString("id"));
		long time = record.getJSONObject(0).getLongValue("time");
		assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
	}

	@Test
	public void getTimeGivesTheFirstEntrysTimeAndZeroForAnUnknownId() {
		// With a duplicate id, the first entry's time wins, and an unknown id gives 0 rather than
		// null.
		setRecord("[{\"id\":\"a\",\"time\":5},{\"id\":\"a\",\"time\":7}]");
		assertEquals(Long.valueOf(5), util.getTime("a"));
		assertEquals(Long.valueOf(0), util.getTime("b"));
	}

	@Test
	public void updataTimeChangesOnlyThatIdsTime() {
		setRecord("[{\"id\":\"a\",\"time\":5},{\"id\":\"b\",\"time\":6}]");
		util.updataTime("b");
		assertEquals(Long.valueOf(5), util.getTime("a"));
		// Allows a one-second margin in case the clock ticks over between the call and the check.
		assertTrue(util.getTime("b") >= System.currentTimeMillis() / 1000 - 1);
	}

	@Test
	public void removeDropsTheFirstEntryWithThatId() {
		setRecord("[{\"id\":\"a\",\"time\":5},{\"id\":\"b\",\"time\":6},{\"id\":\"a\",\"time\":7}]");
		util.remove("a");
		assertRecord("[{\"id\":\"b\",\"time\":6},{\"id\":\"a\",\"time\":7}]");
	}

	@Test
	public void removePrivateInPduDeletesByCatOrSubcatOnly() {
		Pdu.dp.set(PRIVATE, JSON.parseObject("{\"p1\":{\"id\":\"p1\",\"cat\":\"home\",\"subcat\":\"news\"},"
				+ "\"p2\":{\"id\":\"p2\",\"cat\":\"quiz\",\"subcat\":\"news\"},"
				+ "\"p3\":{\"id\":\"p3\",\"cat\":\"quiz\",\"subcat\":\"daily\"}}"));
		// Key cat matches on the second argument only: p1 (cat home) goes, while p3 (subcat daily)
		// stays.
		util.removePrivateInPdu("cat", "home", "daily", privateArray());
		assertEquals("[p2, p3]", privateIds());
		// Key subcat matches on the third argument: news removes p2, and the home value is
		// ignored.
		util.removePrivateInPdu("subcat", "home", "news", privateArray());
		assertEquals("[p3]", privateIds());
		// Any other key removes nothing.
		util.removePrivateInPdu("page", "quiz", "daily", privateArray());
		assertEquals("[p3]", privateIds());
	}

	@Test
	public void checkPassivecmdDropsUnknownIdsAndRebootPrivates() {
		// Ids are matched against the id fields of the public table, not its keys k1 and k2, so
		// only x9 is unknown.
		setRecord("[{\"id\":\"c1\",\"time\":1},{\"id\":\"x9\",\"time\":2},{\"id\":\"c2\",\"time\":3}]");
		Pdu.dp.set("o.shikaobang.beijing.public", JSON.parseObject("{\"k1\":{\"id\":\"c1\"},\"k2\":{\"id\":\"c2\"}}"));
		Pdu.dp.set(PRIVATE, JSON.parseObject("{\"p1\":{\"id\":\"p1\",\"destroy\":\"reboot\"},"
				+ "\"p2\":{\"id\":\"p2\",\"destroy\":\"never\"}}"));
		util.checkPassivecmd();
		assertRecord("[{\"id\":\"c1\",\"time\":1},{\"id\":\"c2\",\"time\":3}]");
		assertEquals("[p2]", privateIds());
	}

	@Test
	public void checkPassivecmdWithoutTablesDropsEveryRecord() {
		setRecord("[{\"id\":\"a\",\"time\":1},{\"id\":\"b\",\"time\":2}]");
		util.checkPassivecmd();
		assertRecord("[]");
	}

	private JSONArray privateArray() {
		return new JSONArray(new ArrayList<Object>(Pdu.dp.getJsonObject(PRIVATE).values()));
	}

	private String privateIds() {
		// Sorted so the result text does not depend on the object's key order.
		return new TreeSet<String>(Pdu.dp.getJsonObject(PRIVATE).keySet()).toString();
	}

}
