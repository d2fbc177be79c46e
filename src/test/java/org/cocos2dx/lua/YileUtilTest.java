/*
 * Tests YileUtil's helpers one by one on plain inputs: MD5 digests of strings and files, removing
 * a place from a JSON array, a map as JSON, deleting file trees, preferences, and telling tablets
 * from phones. Only the last two need an Android context, taken from the test application or a
 * plain activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YileUtilTest {

	@Test
	public void digestsKeepTheirLeadingZeros() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", YileUtil.MD5(""));
		// This digest starts with eight zeros, so it checks that leading zeros stay in the
		// 32-character hex text.
		assertEquals("0000000018e6137ac2caab16074784a6", YileUtil.MD5("jk8ssl"));
		File file = File.createTempFile("md5", ".txt");
		Files.write(file.toPath(), "jk8ssl".getBytes("UTF-8"));
		// The file's digest equals the digest of its text.
		assertEquals("0000000018e6137ac2caab16074784a6", YileUtil.getFileMD5(file));
		// A directory has no digest and gives null.
		assertEquals(null, YileUtil.getFileMD5(file.getParentFile()));
		assertEquals("5e64dc3958be74a9da9c5f3cfab74e11", YileUtil.getNewFileNameByUrl("http://x/a.amr"));
		// An empty URL gives an empty name, not a digest.
		assertEquals("", YileUtil.getNewFileNameByUrl(""));
	}

	@Test
	public void jsonArrayRemoveDropsOnePlace() throws Exception {
		JSONArray array = new JSONArray("[{\"i\":0},{\"i\":1},{\"i\":2}]");
		// Removing index 1 drops the middle item.
		assertEquals("[{\"i\":0},{\"i\":2}]", YileUtil.jsonArrayRemove(array, 1).toString());
		// The first call left the source array unchanged: removing index 2 from it still gives
		// items 0 and 1.
		assertEquals("[{\"i\":0},{\"i\":1}]", YileUtil.jsonArrayRemove(array, 2).toString());
		// Index 3, equal to the length, returns all three items; index 4 and -1 return an empty
		// array.
		assertEquals(3, YileUtil.jsonArrayRemove(array, 3).length());
		assertEquals(0, YileUtil.jsonArrayRemove(array, 4).length());
		assertEquals(0, YileUtil.jsonArrayRemove(array, -1).length());
	}

	@Test
	public void mapToJsonGivesAnObject() throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("a", "1");
		map.put("b", "二");
		JSONObject json = new JSONObject(YileUtil.mapToJson(map));
		assertEquals("1", json.getString("a"));
		assertEquals("二", json.getString("b"));
		// An empty map gives "{}".
		assertEquals("{}", YileUtil.mapToJson(new LinkedHashMap<String, String>()));
	}

	@Test
	public void deletesRemoveWholeTrees() throws Exception {
		for (int way = 0; way < 2; way++) {
			File root = Files.createTempDirectory("tree").toFile();
			new File(root, "a/b").mkdirs();
			new File(root, "a/b/c.txt").createNewFile();
			new File(root, "d.txt").createNewFile();
			// way 0 deletes with deleteDir, way 1 with deleteFile by path; both remove the nested
			// folders and files along with the root.
			assertTrue(way == 0 ? YileUtil.deleteDir(root) : YileUtil.deleteFile(root.getPath()));
			assertFalse(root.exists());
		}
		// deleteFile also reports true for a path that does not exist.
		assertTrue(YileUtil.deleteFile("/no/such/path"));
	}

	@Test
	public void preferencesKeepValues() {
		Context context = RuntimeEnvironment.getApplication();
		// An unset key gives the default passed in.
		assertEquals("0", YileUtil.getStringForKey(context, "anncVersion", "0"));
		YileUtil.setStringForKey(context, "anncVersion", "3");
		YileUtil.setIntegerForKey(context, "level", 7);
		assertEquals("3", YileUtil.getStringForKey(context, "anncVersion", "0"));
		assertEquals(7, YileUtil.getIntegerForKey(context, "level", 0));
	}

	@Test
	public void tabletsAreBigScreensOrHaveNoPhone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(manager).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// With a GSM phone the test device is not a tablet; the same device with no phone type
		// counts as one.
		assertFalse(YileUtil.isTabletDevice(activity));
		shadowOf(manager).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertTrue(YileUtil.isTabletDevice(activity));
	}
}
