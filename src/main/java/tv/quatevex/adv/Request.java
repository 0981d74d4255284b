/*
 * Turns one incoming call, given as a query-parameter map, into a Request and runs it through the
 * services to produce the response text. proc returns early for MACs listed in mac_xml and in
 * maintenance mode, builds the Request via add, checks input and block lists for ad requests, lets
 * the device and zone services fill device and zone, and gets an ad unit from the campaign
 * service. It then writes a comma-separated record to the log channel for the type and returns the
 * ad body, "1" or "0" for monitor calls, or an empty string. A failure yields Const.CODE_NOADS
 * with a reason in the no-ads log.
 */
package tv.quatevex.adv;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.entity.AdUnit;
import tv.quatevex.entity.Device;
import tv.quatevex.entity.Zone;

public class Request {
	private static Logger logger = LoggerFactory.getLogger(Request.class.getName());

	/**
	 * Shared across threads; incrementAndGet gives each request a distinct id, starting at 1.
	 */
	private static AtomicLong lastID = new AtomicLong();

	public long id;
	public HashMap<String, String> paras;
	/**
	 * Holds the Para.LOG_ constant passed to proc.
	 */
	public byte type;
	public String request_hash;
	public String rt = "";
	public String referer;
	public String device_name;
	public String device_movement;
	public String device_brand;
	public String device_quality = "";
	public String i;
	public int adv_type = 0;
	public int screen_width;
	public int screen_height;
	public String pattern;
	public String placement_hash;
	public String sdk;
	public String ip_origin;
	public int return_code;
	public String ip_address;
	public String return_type = "xml";
	public byte active_campaign_type;
	public byte response_type;
	public int network_id;
	public Zone zone;
	public Device device;

	public static HashMap<String, String[][]> unitFixedMac;
	/**
	 * When non-null, maps a value of the i parameter to a fixed response that proc returns before
	 * any other processing.
	 */
	public static HashMap<String, String> mac_xml;

	/**
	 * Missing rt, p, ds and i become empty strings, while dm, up, s and sdk may stay null. Returns
	 * null if anything throws, for example a screen_type value without an 'x'; proc then fails on
	 * the null and answers no-ads.
	 */
	public static Request add(HashMap<String, String> paras) {
		try {
			Request request = new Request();
			request.id = lastID.incrementAndGet();
			request.paras = paras;

			request.rt = paras.get("rt");
			if (request.rt == null) {
				request.rt = "";
			}

			request.referer = paras.get("p");
			if (request.referer == null) {
				request.referer = "";
			}
			request.device_name = paras.get("ds");
			if (request.device_name == null) {
				request.device_name = "";
			}

			request.device_movement = paras.get("dm");

			request.i = paras.get("i");
			if (request.i == null) {
				request.i = "";
			}

			// A non-numeric mt falls back to 1; an absent or empty mt leaves 0.
			if (paras.containsKey("mt") && paras.get("mt").length() > 0) {
				try {
					request.adv_type = Integer.parseInt(paras.get("mt"));
				} catch (Exception e) {
					request.adv_type = 1;
				}
			}

			// The screen code defaults to "001", and its screen_type entry must read WIDTHxHEIGHT,
			// so 1920x1080 gives width 1920 and height 1080. An empty or missing entry leaves both
			// at 0.
			String screen = "001";
			if (paras.containsKey("screen") && paras.get("screen").length() > 0) {
				screen = paras.get("screen");
			}

			String str = Para.getValue("screen_type", screen);
			if (str != null && str.length() > 0) {
				String[] tmp = str.split("x");
				request.screen_width = Integer.parseInt(tmp[0]);
				request.screen_height = Integer.parseInt(tmp[1]);
			}

			request.pattern = paras.get("up");
			request.placement_hash = paras.get("s");

			// If a zone parameter is present, it replaces s as the placement hash, even when its
			// value is empty.
			if (paras.containsKey("zone")) {
				request.placement_hash = paras.get("zone");
			}

			request.sdk = paras.get("sdk");
			// Any sdk other than banner or vad is coerced to banner; a missing sdk stays null.
			if (request.sdk != null && (!request.sdk.equals("banner")) && (!request.sdk.equals("vad"))) {
				request.sdk = "banner";
			}

			if (request.rt != null) {
				// javascript and json give JSON; the app values, xml, api and api-fetchip give
				// XML; anything else, including empty, gives HTML. Separately, ip_origin is fetch
				// for JSON, the app values and api-fetchip, and request otherwise, which
				// check_input reads.
				if (request.rt.equals("javascript") || request.rt.equals("json")) {
					request.response_type = Const.RESPONSE_TYPE_JSON;
				} else if (request.rt.equals("iphone_app") || request.rt.equals("android_app") || request.rt.equals("ios_app") || request.rt.equals("ipad_app") || request.rt.equals("xml") || request.rt.equals("api")
						|| request.rt.equals("api-fetchip")) {
					request.response_type = Const.RESPONSE_TYPE_XML;
				} else {
					request.response_type = Const.RESPONSE_TYPE_HTML;
				}

				if (request.rt.equals("javascript") || request.rt.equals("json") || request.rt.equals("iphone_app") || request.rt.equals("android_app") || request.rt.equals("ios_app") || request.rt.equals("ipad_app")
						|| request.rt.equals("api-fetchip")) {
					request.ip_origin = "fetch";
				} else {
					request.ip_origin = "request";
				}
			}

			return request;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	public static String proc(String ip, HashMap<String, String> paras, byte type) {
		try {
			if (mac_xml != null) {
				String mac = paras.get("i");

				if (mac_xml.containsKey(mac)) {
					String xml = mac_xml.get(mac);
					Para.logs[Para.LOG_DEBUG].println(Time.time, "0,fixedMac = " + mac + ",xml=" + xml);
					return xml;
				}
			}

			if (Para.MAD_MAINTENANCE) {
				Para.logs[Para.LOG_NOADS].println(Time.time, "0," + Const.NOADS_MAINTENANCE + ",ip=" + ip);
				return Const.CODE_NOADS;
			}

			// clientIP keeps the connection address because ip may be replaced by the ip parameter
			// below; both end up in the log record.
			String clientIP = ip;

			Request request = add(paras);
			if (paras.containsKey("ip")) {
				ip = paras.get("ip");
			}
			request.ip_address = ip;

			// Lists only the parameters present; it goes to LOG_BASE only in debug mode and is
			// kept later as tmpStr.
			String str = "id=" + request.id + ",type=" + type + ",ip=" + ip;
			if (paras.containsKey("i")) {
				str += ",i=" + paras.get("i");
			}
			if (paras.containsKey("s")) {
				str += ",s=" + paras.get("s");
			}
			if (paras.containsKey("rt")) {
				str += ",rt=" + paras.get("rt");
			}
			if (paras.containsKey("ds")) {
				str += ",ds=" + paras.get("ds");
			}
			if (paras.containsKey("dm")) {
				str += ",dm=" + paras.get("dm");
			}
			if (paras.containsKey("screen")) {
				str += ",screen=" + paras.get("screen");
			}
			if (paras.containsKey("mt")) {
				str += ",mt=" + paras.get("mt");
			}
			if (paras.containsKey("ad")) {
				str += ",ad=" + paras.get("ad");
			}
			if (Para.debug) {
				Para.logs[Para.LOG_BASE].println(Time.time, str);
			}

			request.type = type;
			// Only ad requests are validated and checked against the MAC and IP block lists;
			// monitor, track and click calls skip these checks.
			if (type == Para.LOG_ADV) {
				if (!request.check_input(paras)) {
					Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_INPUT_ERROR);
					return Const.CODE_NOADS;
				}

				if (Blocked.isMacAddressBlocked(request.i)) {
					Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_BLOCK_MAC);
					return Const.CODE_NOADS;
				}

				if (Blocked.isIPAddressBlocked(request.ip_address)) {
					Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_BLOCK_IP);
					return Const.CODE_NOADS;
				}
			}

			// A false zone result ends only ad requests; other types continue, and a null zone is
			// logged as zeros.
			Server.deviceService.proc(request);
			if (!Server.zoneService.proc(request)) {
				Para.debug("Reqeust proc zoneService type=" + type);
				if (type == Para.LOG_ADV) {
					Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_ZONE_FALSE);
					return Const.CODE_NOADS;
				}
			}

			Para.debug(type + "," + str);

			String tmpStr = str;
			str = ip + ",";
			if (paras.containsKey("i")) {
				str += paras.get("i");
			}
			str += ",";

			if (request.zone != null) {
				str += request.zone.id + "," + request.zone.publication_id;
			} else {
				str += "0,0";
			}

			if (request.device != null) {
				str += "," + request.device.id;
			} else {
				str += ",0";
			}

			AdUnit adUnit;
			// Ad requests let the campaign service choose a unit for the request; other types look
			// up the unit named by the ad parameter.
			if (type == Para.LOG_ADV) {
				adUnit = Server.campaignService.getAdUnit(request);
			} else {
				adUnit = Server.campaignService.getAdUnit(paras.get("ad"));
			}
			if (adUnit != null) {
				if (adUnit.campaign != null) {
					str += "," + adUnit.campaign.id;
				} else {
					str += ",0";
				}
				str += "," + adUnit.adv_id;
			} else {
				str += ",0,0";
			}

			str += ",";
			if (paras.containsKey("ri")) {
				str += paras.get("ri");
			}
			str += ",";
			if (paras.containsKey("sn")) {
				str += paras.get("sn");
			}
			str += ",";
			if (paras.containsKey("sdkversion")) {
				str += paras.get("sdkversion");
			}
			str += "," + clientIP;

			Para.debug(type + ",tmpStr:" + tmpStr);

			String ad;
			switch (type) {
			case Para.LOG_ADV:
				Para.logs[Para.LOG_ADV].println(Time.time, str);

				// The record is logged even when no unit was found; procAdUnit builds the ad body
				// only for a found unit.
				if (adUnit != null) {
					return Server.campaignService.procAdUnit(request, adUnit, true);
				}
				return Const.CODE_NOADS;
			case Para.LOG_MONITOR:
				ad = paras.get("ad");

				Para.debug(type + ",monitor1:" + str + "," + ad);

				String result = "0";

				// An impression is counted only when the ad parameter resolves to a unit, which
				// answers "1"; otherwise the answer is "0".
				if (adUnit != null) {
					adUnit.addImpression(request);
					result = "1";
				}

				Para.logs[Para.LOG_MONITOR].println(Time.time, str);
				return result;
			// Track and click calls only log their record and return an empty body.
			case Para.LOG_TRACK:
				Para.logs[Para.LOG_TRACK].println(Time.time, str);
				return "";
			case Para.LOG_CLICK:
				Para.logs[Para.LOG_CLICK].println(Time.time, str);
				return "";
			default:
				return "";
			}
		} catch (Exception e) {
			logger.error("exception", e);
			// Uses id 0 because the request may not exist yet when the exception occurs.
			Para.logs[Para.LOG_NOADS].println(Time.time, "0," + Const.NOADS_REQUEST_PROC_ERROR + "," + e.getMessage());
			return Const.CODE_NOADS;
		}
	}

	/**
	 * For ip_origin request, the ip parameter replaces ip_address. The check rejects a null IP and
	 * a missing or empty placement hash, logging the reason to LOG_ERROR; an exception also counts
	 * as rejection.
	 */
	private boolean check_input(HashMap<String, String> paras) {
		try {
			if (this.ip_origin.equals("request") && paras.containsKey("ip")) {
				this.ip_address = paras.get("ip");
			}

			if (this.ip_address == null) {
				String str = "Invalid IP Address";
				Para.logs[Para.LOG_ERROR].println(Time.time, str);
				return false;
			}

			if (this.placement_hash == null || this.placement_hash.isEmpty()) {
				String str = "No valid Integration Placement ID supplied. (Variable s)";
				Para.logs[Para.LOG_ERROR].println(Time.time, str);
				return false;
			}
		} catch (Exception e) {
			logger.error("exception", e);
			return false;
		}
		return true;
	}
}
