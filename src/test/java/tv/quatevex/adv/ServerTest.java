/*
 * Sends HTTP requests to the shared LocalServer and checks its answers, campaign counters,
 * md_reporting rows and daily log lines. All tests share one server and one database, so counters
 * are compared with their value just before a request, and effects that are written later are
 * polled for instead of read at once. An answer ending in NOADS is a request that got no ad, and
 * the number logged for it under LOG_NOADS differs by case.
 */
package tv.quatevex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.quatevex.adv.LocalServer.get;
import static tv.quatevex.adv.LocalServer.log;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
	/**
	 * The blank line that ends the headers followed by the no-ad body, so endsWith means the body
	 * is that code and nothing else.
	 */
	private static final String NOADS = "\r\n\r\n<code>20001</code>";

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	/**
	 * Reads total_amount_left from the admin status of a campaign and fails the test if the field
	 * is missing.
	 */
	private static int amountLeft(int campaign) {
		Matcher m = Pattern.compile("total_amount_left=(\\d+)").matcher(get("/?cmd=3&campaign=" + campaign));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	// the impressions of the unit in md_reporting, once written or once they reach least
	private static int reported(int creative, int least) throws Exception {
		int total = 0;
		// Polls up to 50 times, 100 ms apart, stopping as soon as the total reaches least; with no
		// row yet the total stays 0.
		for (int i = 0; i < 50 && total < least; i++) {
			Thread.sleep(100);
			ResultSet rs = LocalServer.sql().select("select total_impressions from md_reporting where creative_id=" + creative);
			total = rs.next() ? rs.getInt(1) : 0;
		}
		return total;
	}

	@Test
	public void startLineInSystemLog() throws Exception {
		assertTrue(log(Para.LOG_SYSTEM, "joyadv server v_0\\.3\\.8.* start at "));
	}

	@Test
	public void adRequestByZoneType() throws Exception {
		// Read first because other tests may already have served campaign 1.
		int left = amountLeft(1);
		String ad = get("/advapi/v1/mdrequest?s=zopen&i=box1");
		assertTrue(ad, ad.contains("<ad type=\"open\" animation=\"none\"><video ") && ad.contains("<![CDATA[http://cdn.example/open.mp4]]></creative>"));
		// One open ad served lowers campaign 1's remaining amount by exactly one.
		assertEquals(left - 1, amountLeft(1));
		assertTrue(reported(1, 1) > 0);

		ad = get("/advapi/v1/mdrequest?s=zbanner&i=box1&rt=xml");
		assertTrue(ad, ad.contains("<request type=\"textAd\">") && ad.contains("<img id=\"mAdserveAdImage\" src=\"http://cdn.example/banner.png\""));
		ad = get("/advapi/v1/mdrequest?s=zinter&i=box1");
		assertTrue(ad, ad.contains("<ad type=\"interstitial\" animation=\"none\"><interstitial ") && ad.contains("<img src=\"http://cdn.example/inter.png\">"));
		// each request more than the one-second write interval after the one before: the hour's row counts all three
		for (int i = 0; i < 2; i++) {
			Thread.sleep(1500);
			assertTrue(get("/advapi/v1/mdrequest?s=zinter&i=box1").contains("http://cdn.example/inter.png"));
		}
		assertEquals(3, reported(3, 3));

		// Without s the request names no zone, and the no-ad case is logged with 2.
		assertTrue(get("/advapi/v1/mdrequest?i=box1").endsWith(NOADS));
		assertTrue(log(Para.LOG_NOADS, ",\\d+,2\r\n"));
	}

	@Test
	public void adRequestRules() throws Exception {
		// the unit fixed for a device, though its campaign targets another zone
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box-fixed").contains("http://cdn.example/fixed.mp4"));
		for (int i = 0; i < 10; i++) {
			// Ten answers in a row must all carry open.mp4, so no other open unit may be served
			// for this device and zone.
			assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box2").contains("http://cdn.example/open.mp4"));
		}
		// geo: the location of ip in _ip
		assertTrue(get("/advapi/v1/mdrequest?s=zgeo&i=box2&ip=203.0.113.7").contains("http://cdn.example/geo.png"));
		assertTrue(get("/advapi/v1/mdrequest?s=zgeo&i=box2&ip=198.51.100.7").endsWith(NOADS));
		assertTrue(log(Para.LOG_NOADS, ",\\d+,8\r\n"));
		// quality: the packages of the device named by ds and dm
		assertTrue(get("/advapi/v1/mdrequest?s=zquality&i=box2&ds=tvbrand&dm=mv1").contains("http://cdn.example/quality.png"));
		// other and mv2 match no md_devices row, so campaign 5 finds no package 7; with tvx and
		// mv3, tvx1 also holds the text but has mv2, so tvx2, which has package 7, is the device
		// used.
		assertTrue(get("/advapi/v1/mdrequest?s=zquality&i=box2&ds=other&dm=mv2").endsWith(NOADS));
		// a part of a name: the first device name holding it that has the movement
		assertTrue(get("/advapi/v1/mdrequest?s=zquality&i=box2&ds=tvx&dm=mv3").contains("http://cdn.example/quality.png"));
		// size: both the width and the height of the screen
		assertTrue(get("/advapi/v1/mdrequest?s=zpub&i=box2&mt=1").endsWith(NOADS));
		// Screen 002 is 1920x720 in md_lov, the size of unit usize.
		assertTrue(get("/advapi/v1/mdrequest?s=zpub&i=box2&mt=1&screen=002").contains("http://cdn.example/size.png"));
		// video category: only a video campaign that has it
		for (int i = 0; i < 10; i++) {
			// Only campaign 6 targets video sports, and ten answers in a row must carry its uvideo
			// unit rather than uplain of campaign 1.
			assertTrue(get("/advapi/v1/mdrequest?s=zprev&i=box2&vc=sports").contains("http://cdn.example/video.mp4"));
		}
		assertTrue(get("/advapi/v1/mdrequest?s=zprev&i=box2&vc=news").endsWith(NOADS));
		// the zone's publication gets the time of the request
		ResultSet rs = null;
		// Polls until the column is nonzero, up to 50 tries of 100 ms.
		for (int i = 0; i < 50 && (rs == null || rs.getInt(1) == 0); i++) {
			Thread.sleep(100);
			rs = LocalServer.sql().select("select md_lastrequest from md_publications where inv_id=20");
			rs.next();
		}
		assertTrue(rs.getInt(1) > 0);

		// An unknown zone hash is logged with 5, and a mini_interstitial zone, for which no unit
		// exists, with 7.
		assertTrue(get("/advapi/v1/mdrequest?s=nozone&i=box2").endsWith(NOADS));
		assertTrue(log(Para.LOG_NOADS, ",\\d+,5\r\n"));
		assertTrue(get("/advapi/v1/mdrequest?s=zmini&i=box2").endsWith(NOADS));
		assertTrue(log(Para.LOG_NOADS, ",\\d+,7\r\n"));

		// The device id is the MD5 of the MAC in md_block_mac, logged with 3; the ip after it lies
		// in the md_block_ip range and is logged with 4.
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=" + MD5Util.GetMD5Code("aa:bb:cc:dd:ee:01")).endsWith(NOADS));
		assertTrue(log(Para.LOG_NOADS, ",\\d+,3\r\n"));
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box2&ip=203.0.113.205").endsWith(NOADS));
		assertTrue(log(Para.LOG_NOADS, ",\\d+,4\r\n"));
	}

	@Test
	public void monitor() throws Exception {
		// umon is adv_id 6, so its impression is reported under creative 6 even though its
		// adv_status is 0.
		assertTrue(get("/advapi/v1/monitor?ad=umon&i=box3").endsWith("\r\n\r\n1"));
		assertTrue(reported(6, 1) > 0);
		assertTrue(log(Para.LOG_MONITOR, ",box3,.*,6,"));
		assertTrue(get("/advapi/v1/monitor?ad=nounit").endsWith("\r\n\r\n0"));

		// With u the answer is a 302 redirect to that URL.
		String answer = get("/advapi/v1/monitor?ad=umon&u=http://example.com/landing");
		assertTrue(answer, answer.startsWith("HTTP/1.1 302 Found") && answer.contains("Location: http://example.com/landing\r\n"));
	}

	@Test
	public void trackAndClick() throws Exception {
		// get gives an empty string when the server closes without an answer, so the log line is
		// what shows each request was handled.
		assertEquals("", get("/advapi/v1/mdtrack?ad=uopen&i=box4"));
		assertTrue(log(Para.LOG_TRACK, ",box4,"));
		assertEquals("", get("/advapi/v1/mdclick?ad=uopen&i=box5"));
		assertTrue(log(Para.LOG_CLICK, ",box5,"));
	}

	@Test
	public void wasuMonitor() throws Exception {
		// The whole query string is logged as the last field.
		assertTrue(get("/monitor?src=wasu&id=42").endsWith("\r\n\r\n1"));
		assertTrue(log(Para.LOG_WASU, ",src=wasu&id=42\r\n"));
	}

	@Test
	public void hisenseRequest() throws Exception {
		// This path gives the same ad markup and the same no-ad answer as mdrequest for the same
		// zones.
		assertTrue(get("/hisense/request?s=zopen&i=box6").contains("<ad type=\"open\" animation=\"none\"><video "));
		assertTrue(get("/hisense/request?s=nozone&i=box6").endsWith(NOADS));
	}

	@Test
	public void adminStatus() throws Exception {
		// One status answer holds a part per parameter: the campaign with its limit, the zone, the
		// device with movement mv1, the pair 1=7 for its package and the location of the ip.
		String status = get("/?cmd=3&campaign=1&zone=zopen&device=0&movement=mv1&ip=203.0.113.7");
		assertTrue(status, status.contains("id=1,name=c1,type=1\r\ncampaignLimit=") && status.contains("zone=zopenid=1,type=1")
				&& status.contains("mv1=id=1,type=1,name=tvbrand") && status.contains("1=7") && status.contains("ip=203.0.113.7,location=110100"));
		assertTrue(get("/?cmd=4").contains("\r\n\r\nmax="));
		assertTrue(get("/?cmd=5").contains("\r\n\r\nbefore gc="));
		assertTrue(get("/?cmd=12").endsWith("\r\n\r\nversion:1.2.0"));
		// only from this machine, not through a proxy
		assertFalse(LocalServer.get(LocalServer.PORT, "/?cmd=12", "X-Forwarded-For: 198.51.100.1\r\n").contains("version:1.2.0"));
	}

	@Test
	public void adminReload() throws Exception {
		// The zone is added straight to the database, so cmd=3 reports it unknown until cmd=7 with
		// all=1 reloads.
		LocalServer.sql().execute("replace into md_zones (entry_id,zone_hash,zone_name,zone_type) values (9,'znew','new','open')");
		assertTrue(get("/?cmd=3&zone=znew").contains("zone=znew unexist"));
		assertTrue(get("/?cmd=7&all=1").endsWith("reload success"));
		assertTrue(get("/?cmd=3&zone=znew").contains("zone=znewid=9,type=1"));

		// a paused unit and a removed device row no longer fix the unit of a device
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box-pause").contains("http://cdn.example/pause.mp4"));
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box-gone").contains("http://cdn.example/fixed.mp4"));
		LocalServer.sql().execute("update md_ad_units set adv_status=0 where adv_id=9");
		LocalServer.sql().execute("delete from md_ad_unit_device where equipment_key='box-gone'");
		// Reloads the units and the device rows; afterwards both devices get campaign 1's open
		// unit like any other box.
		assertTrue(get("/?cmd=7&adunit=1&adunitdevice=1").endsWith("reload success"));
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box-pause").contains("http://cdn.example/open.mp4"));
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=box-gone").contains("http://cdn.example/open.mp4"));
	}

	@Test
	public void adminFixedXml() throws Exception {
		// cmd=13 takes a ;-separated MAC list, URL-encoded XML and an ad id, and echoes the MACs
		// and the decoded XML; a later request from fx2 gets that XML as the whole body.
		assertTrue(get("/?cmd=13&mac=fx1;fx2&xml=%3Cvast%3Eok%3C%2Fvast%3E&adid=9").endsWith("mac=fx1;fx2\r\nxml=<vast>ok</vast>"));
		assertTrue(get("/advapi/v1/mdrequest?s=zopen&i=fx2").endsWith("\r\n\r\n<vast>ok</vast>"));
	}

	@Test
	public void dailyQuota() throws Exception {
		// Today's md_campaign_paiqi row gives num_origin 5000, and that is the amount left, though
		// the md_campaign_limit row for campaign 2 holds 1000.
		assertEquals(5000, amountLeft(2));
	}
}
