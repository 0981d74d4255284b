/*
 * Keeps an in-memory copy of today's campaigns, their targeting rules, ad units, delivery limits
 * and publications, loaded from SQL tables by reload, and uses it to answer ad requests. A
 * background thread started by startService reloads everything when Time.day changes, then applies
 * the day's schedule amounts, and writes campaign limits back every few seconds. A request flows
 * through getAdUnit(Request), which filters the units registered for the zone type with
 * validAdUnit and validCampaign and picks one at random. It then goes to procAdUnit, which fills a
 * DisplayAD via build_ad and prepare_ad and renders it with print_ad. The campaigns array must be
 * filled by a campaign or all reload before targeting, ad unit or limit reloads and before
 * requests are served.
 */
package tv.quatevex.service;

import com.quabevik.util.IP;
import com.quabevik.util.Util;
import com.quabevik.util.array.LongArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.adv.Const;
import tv.quatevex.adv.Para;
import tv.quatevex.adv.Request;
import tv.quatevex.adv.Server;
import tv.quatevex.adv.Time;
import tv.quatevex.entity.AdUnit;
import tv.quatevex.entity.AdUnitDevice;
import tv.quatevex.entity.Campaign;
import tv.quatevex.entity.CampaignLimit;
import tv.quatevex.entity.CampaignTargeting;
import tv.quatevex.entity.DisplayAD;
import tv.quatevex.entity.Publication;

public class CampaignService extends BaseService implements Runnable {
	private static Logger logger = LoggerFactory.getLogger(CampaignService.class.getName());
	/**
	 * Indexed directly by campaign id and sized to the table's maximum id plus one, so a slot is
	 * null for any id that is not active today or belongs to class 2.
	 */
	private Campaign[] campaigns;
	/**
	 * Class 2 campaigns keyed by id; ad units are linked here first and relinked to the active
	 * campaign only if they pass the status check.
	 */
	private ConcurrentHashMap<Integer, Campaign> monitorCampaigns = new ConcurrentHashMap<Integer, Campaign>();
	/**
	 * Campaigns loaded with video_target 1; validCampaign compares entries by identity, which
	 * works because they are the same objects held in campaigns.
	 */
	private ArrayList<Campaign> videos = new ArrayList<Campaign>();
	/**
	 * Servable ad units grouped by the zone type byte that the zone service maps from
	 * creative_unit_type; getAdUnit(Request) scans the list for the request's zone type.
	 */
	private ConcurrentHashMap<Byte, ArrayList<AdUnit>> subAdUnits = new ConcurrentHashMap<Byte, ArrayList<AdUnit>>();
	/**
	 * Only units with adv_status 1 whose campaign is active today, keyed by adv_id.
	 */
	private ConcurrentHashMap<Integer, AdUnit> adUnits = new ConcurrentHashMap<Integer, AdUnit>();
	/**
	 * Every non-deleted in-date unit keyed by unit_hash, including inactive ones, so hash lookups
	 * can still find units that are not served.
	 */
	private ConcurrentHashMap<String, AdUnit> monitorAdUnits = new ConcurrentHashMap<String, AdUnit>();
	private ConcurrentHashMap<Integer, Publication> publications = new ConcurrentHashMap<Integer, Publication>();
	/**
	 * The run loop keeps going only while this still refers to its own thread; replacing it or
	 * setting it to null ends the loop after the current sleep.
	 */
	private volatile Thread blinker;
	/**
	 * Last Time.day value handled by run; when it differs from Time.day the loop does the daily
	 * reload, so a first pass reloads unless Time.day is already 0.
	 */
	private volatile byte curDay = 0;

	@Override
	public void startService() {
		try {
			blinker = new Thread(this);
			blinker.start();
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Time.now of the last limit save; run saves again once Time.now has moved more than 10 units
	 * past it.
	 */
	private int latestLimit = 0;

	@Override
	public void run() {
		try {
			Thread thisThread = Thread.currentThread();
			// The loop ends once stopService or startService has changed blinker.
			while (blinker == thisThread) {
				if (this.curDay != Time.day) {
					this.curDay = Time.day;
					HashMap<String, String> paras = new HashMap<String, String>();
					paras.put("all", "1");
					this.reload(paras);
					paiqiLimit();
					Para.println("run day");
				}
				// For example, with latestLimit 100, the save happens on the first pass where
				// Time.now is 111 or more, and latestLimit becomes that value.
				if (Time.now - this.latestLimit > 10) {
					this.latestLimit = Time.now;
					if (this.campaigns != null)
						for (int i = 0; i < this.campaigns.length; i++) {
							Campaign campaign = this.campaigns[i];
							if (campaign != null)
								campaign.saveLimit();
						}
				}
				// An interrupt during this sleep throws, is caught below, and ends the thread.
				Thread.sleep(1000L);
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	@Override
	public String reload(HashMap<String, String> paras) {
		try {
			String res = "";
			if ((paras.containsKey("all")) || (paras.containsKey("campaign"))) {
				res = "campaign";
				// Active campaigns are those not deleted, with status 1, not class 2, and with
				// Time.date inside the inclusive start and end range compared as SQL literals.
				String sFilter = "" + " where del_flg=0" + " and campaign_status=1" + " and campaign_class<>2" + " and campaign_start<='" + Time.date + "'" + " and campaign_end>='" + Time.date + "'";
				String str = "select max(campaign_id) as id from md_campaigns";
				ResultSet rs = Para.sqlServer.select(str);
				// Moves to the single aggregate row; on an empty table the maximum is SQL NULL,
				// getInt gives 0, and the array gets one slot.
				rs.last();
				this.campaigns = new Campaign[rs.getInt("id") + 1];
				this.videos = new ArrayList<Campaign>();
				str = "select * from md_campaigns" + sFilter;
				rs = Para.sqlServer.select(str);
				// last and getRow count the rows without a separate query, and beforeFirst rewinds
				// so the while loop sees every row.
				rs.last();
				if (rs.getRow() != 0) {
					rs.beforeFirst();
					while (rs.next()) {
						Campaign campaign = new Campaign(rs.getInt("campaign_id"));
						campaign.name = rs.getString("campaign_name");
						campaign.type = rs.getByte("campaign_type");
						campaign.country_target = rs.getByte("country_target");
						campaign.publication_target = rs.getByte("publication_target");
						campaign.quality_target = rs.getByte("quality_target");
						campaign.priority = rs.getByte("campaign_priority");
						campaign.creative_show_rule = rs.getByte("creative_show_rule");
						campaign.time_target = rs.getInt("time_target");
						// all 24 hour bits set means no time restriction
						if (campaign.time_target == Campaign.ALL_HOURS)
							campaign.time_target = 0;
						// Ids fit because the array was sized from the maximum id in the same
						// table.
						this.campaigns[campaign.id] = campaign;
						Para.println("campaign.id=" + campaign.id);
						if (rs.getInt("video_target") == 1)
							this.videos.add(campaign);
					}
				}
				// Class 2 rows are selected by date and deletion only, with no campaign_status
				// condition.
				str = "select * from md_campaigns where del_flg=0 and campaign_class=2" + " and campaign_start<='" + Time.date + "'" + " and campaign_end>='" + Time.date + "'";
				rs = Para.sqlServer.select(str);
				rs.last();
				if (rs.getRow() != 0) {
					rs.beforeFirst();
					while (rs.next()) {
						Campaign campaign = new Campaign(rs.getInt("campaign_id"));
						campaign.name = rs.getString("campaign_name");
						campaign.type = rs.getByte("campaign_type");
						campaign.country_target = rs.getByte("country_target");
						campaign.publication_target = rs.getByte("publication_target");
						campaign.quality_target = rs.getByte("quality_target");
						campaign.priority = rs.getByte("campaign_priority");
						campaign.creative_show_rule = rs.getByte("creative_show_rule");
						campaign.time_target = rs.getInt("time_target");
						if (campaign.time_target == Campaign.ALL_HOURS)
							campaign.time_target = 0;
						// These go to the monitor map only; getCampaign cannot see them, so they
						// never serve through the normal path.
						this.monitorCampaigns.put(campaign.id, campaign);
					}
				}
			}
			if ((paras.containsKey("all")) || (paras.containsKey("campaign")) || (paras.containsKey("targeting"))) {
				res = res + ",targeting";
				// Lists are emptied first so repeated reloads do not append duplicate rules to the
				// same campaign.
				for (int i = 0; i < this.campaigns.length; i++) {
					Campaign campaign = this.campaigns[i];
					if (campaign != null)
						campaign.targetings.clear();
				}
				String str = "select * from md_campaign_targeting";
				ResultSet rs = Para.sqlServer.select(str);
				rs.last();
				if (rs.getRow() != 0) {
					rs.beforeFirst();
					while (rs.next()) {
						// Rows for inactive, class 2 or out-of-range campaign ids come back null
						// and are skipped.
						Campaign campaign = getCampaign(rs.getInt("campaign_id"));
						if (campaign == null)
							continue;
						CampaignTargeting targeting = new CampaignTargeting(rs.getString("targeting_type"), rs.getString("targeting_code"));

						// Rules are grouped by targeting_type; validCampaign reads the
						// "placement", "quality" and "geo" groups.
						str = rs.getString("targeting_type");
						ArrayList<CampaignTargeting> list = campaign.targetings.get(str);
						if (list == null) {
							list = new ArrayList<CampaignTargeting>();
							campaign.targetings.put(str, list);
						}
						list.add(targeting);
					}
				}
			}
			if ((paras.containsKey("all")) || (paras.containsKey("campaign")) || (paras.containsKey("adunit"))) {
				res = res + ",adunit";
				// The new maps are filled locally and assigned only after the loop, so request
				// threads keep using the previous maps while rows are read; the three fields are
				// then swapped one after another.
				ConcurrentHashMap<Byte, ArrayList<AdUnit>> subAdUnits = new ConcurrentHashMap<Byte, ArrayList<AdUnit>>();
				ConcurrentHashMap<Integer, AdUnit> adUnits = new ConcurrentHashMap<Integer, AdUnit>();
				ConcurrentHashMap<String, AdUnit> monitorAdUnits = new ConcurrentHashMap<String, AdUnit>();
				String str = "select * from md_ad_units where del_flg=0 and adv_start<='" + Time.date + "'" + " and adv_end>='" + Time.date + "'";
				ResultSet rs = Para.sqlServer.select(str);
				rs.last();
				if (rs.getRow() != 0) {
					rs.beforeFirst();
					while (rs.next()) {
						int id = rs.getInt("adv_id");
						AdUnit adUnit = new AdUnit(id);
						adUnit.adv_width = rs.getInt("adv_width");
						adUnit.unit_hash = rs.getString("unit_hash");
						adUnit.adv_height = rs.getInt("adv_height");
						adUnit.adv_type = rs.getByte("adv_type");
						adUnit.adv_click_url = rs.getString("adv_click_url");
						adUnit.adv_click_url_type = rs.getString("adv_click_url_type");
						adUnit.adv_impression_tracking_url = rs.getString("adv_impression_tracking_url");
						adUnit.adv_click_opentype = rs.getString("adv_click_opentype");

						adUnit.adv_impression_tracking_url_iresearch = rs.getString("adv_impression_tracking_url_iresearch");

						adUnit.adv_impression_tracking_url_admaster = rs.getString("adv_impression_tracking_url_admaster");

						adUnit.adv_impression_tracking_url_nielsen = rs.getString("adv_impression_tracking_url_nielsen");

						adUnit.file_hash_1 = rs.getString("file_hash_1");
						adUnit.file_hash_2 = rs.getString("file_hash_2");
						adUnit.adv_creative_url = rs.getString("adv_creative_url");

						adUnit.adv_creative_url_2 = rs.getString("adv_creative_url_2");

						adUnit.adv_creative_url_3 = rs.getString("adv_creative_url_3");

						adUnit.adv_chtml = rs.getString("adv_chtml");
						adUnit.adv_mraid = rs.getByte("adv_mraid");
						// Links the unit to a class 2 campaign if one exists; this link is
						// replaced below when the unit's campaign is active.
						adUnit.campaign = this.monitorCampaigns.get(rs.getInt("campaign_id"));
						// Seeds the unit's impression counter from the reporting row for the
						// current date and hour; when several rows match, the last one is used.
						str = "select * from md_reporting where creative_id=" + id + " and date='" + Time.date + "'" + " and hours=" + Time.hour;

						ResultSet rstmp = Para.sqlServer.select(str);
						rstmp.last();
						if (rstmp.getRow() > 0) {
							adUnit.impression.set(rstmp.getInt("total_impressions"));
						}
						// The unit is registered by hash before the status check, which is why
						// monitorAdUnits holds inactive units too.
						monitorAdUnits.put(adUnit.unit_hash, adUnit);
						int adv_status = rs.getInt("adv_status");
						if (adv_status != 1) {
							continue;
						}
						// A unit serves only if its campaign is in today's active array.
						Campaign campaign = getCampaign(rs.getInt("campaign_id"));
						if (campaign == null)
							continue;
						adUnit.campaign = campaign;
						adUnits.put(adUnit.adv_id, adUnit);
						str = rs.getString("creative_unit_type");
						// zoneTypes returns a boxed Byte; a creative_unit_type missing from it
						// unboxes null, throws, and aborts the reload with the old maps still in
						// place.
						byte type = Server.zoneService.zoneTypes.get(str);
						ArrayList<AdUnit> list = subAdUnits.get(type);
						if (list == null) {
							list = new ArrayList<AdUnit>();
							subAdUnits.put(type, list);
						}
						list.add(adUnit);
					}
				}
				// Replaces the live maps; units dropped from the tables disappear from lookups
				// from here on.
				this.subAdUnits = subAdUnits;
				this.adUnits = adUnits;
				this.monitorAdUnits = monitorAdUnits;
			}
			Para.println("load limit");
			if ((paras.containsKey("all")) || (paras.containsKey("campaign")) || (paras.containsKey("limit"))) {
				res = res + ",limit";
				String str = "select * from md_campaign_limit";
				ResultSet rs = Para.sqlServer.select(str);
				rs.last();
				Para.println("load limit 2");
				if (rs.getRow() != 0) {
					rs.beforeFirst();
					while (rs.next()) {
						Campaign campaign = getCampaign(rs.getInt("campaign_id"));
						if (campaign == null)
							continue;
						String last_refresh = rs.getString("last_refresh");
						Para.println("last_refresh=" + last_refresh);
						// Each row replaces the campaign's limit object, restarting its counters
						// from the stored total_amount_left.
						campaign.campaignLimit = new CampaignLimit(rs.getByte("cap_type"), rs.getInt("total_amount"), rs.getInt("total_amount_left"), last_refresh);
					}
				}
			}
			if ((paras.containsKey("all")) || (paras.containsKey("publication"))) {
				res = res + ",publication";
				// Cleared in place, so lookups made while the rows below are read may miss
				// entries.
				this.publications.clear();
				String str = "select * from md_publications";
				ResultSet rs = Para.sqlServer.select(str);
				rs.last();
				if (rs.getRow() != 0) {
					rs.beforeFirst();
					while (rs.next()) {
						int id = rs.getInt("inv_id");
						Publication publication = new Publication(id);
						publication.name = rs.getString("inv_name");
						this.publications.put(publication.id, publication);
					}
				}
			}
			res = "reload " + res + " success";
			return res;
		} catch (Exception e) {
			logger.error("exception", e);
			return e.getMessage();
		}
	}

	/**
	 * Overrides each campaign's remaining amount with the num_origin value from today's schedule
	 * rows; rows whose campaign is not active are only logged.
	 */
	private void paiqiLimit() {
		String str = "select * from md_campaign_paiqi where day='" + Time.date + "'";
		Para.println("paiqi str=" + str);
		try {
			ResultSet rs = Para.sqlServer.select(str);
			rs.last();
			if (rs.getRow() != 0) {
				rs.beforeFirst();
				while (rs.next()) {
					int id = rs.getInt("id");
					int campaignID = rs.getInt("campaign_id");
					int num_origin = rs.getInt("num_origin");
					Campaign campaign = getCampaign(campaignID);
					if (campaign != null)
						campaign.campaignLimit.total_amount_left.set(num_origin);
					Para.println("paiqiLimit campaignID=" + campaignID + ",num_origin=" + num_origin + ",id=" + id);
				}
			}
		} catch (Exception e) {
			// Failures are logged and the method returns, leaving the amounts loaded by reload
			// unchanged.
			e.printStackTrace();
			logger.error("exceptione=" + e.getMessage());
		}
	}

	public Publication getPublication(int id) {
		try {
			return this.publications.get(id);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * Looks only in the servable map, so inactive units return null here even when their hash is
	 * known.
	 */
	public AdUnit getAdUnit(int id) {
		try {
			return this.adUnits.get(id);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * ConcurrentHashMap throws on a null key, so null is answered directly.
	 */
	public AdUnit getAdUnit(String hash) {
		try {
			if (hash == null)
				return null;
			return this.monitorAdUnits.get(hash);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	@Override
	public void stopService() {
		try {
			this.blinker = null;
			if (this.campaigns != null)
				for (int i = 0; i < this.campaigns.length; i++) {
					Campaign campaign = this.campaigns[i];
					if (campaign != null)
						campaign.saveLimit();
				}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	@Override
	public String status(HashMap<String, String> paras) {
		try {
			StringBuilder sb = new StringBuilder();
			if (paras.containsKey("campaign")) {
				String str = "campaigns\r\n";
				sb.append(str);
				// Zero or negative lists every campaign in short form, while a positive id prints
				// that one in detail; an id beyond the array throws and the message is returned.
				int id = Integer.parseInt(paras.get("campaign"));
				if (id <= 0) {
					for (int i = 0; i < this.campaigns.length; i++) {
						Campaign campaign = this.campaigns[i];
						if (campaign != null)
							sb.append(campaign.toString(false));
					}
				} else {
					Campaign campaign = this.campaigns[id];
					if (campaign != null)
						sb.append(campaign.toString(true));
				}
			}
			if (paras.containsKey("subAdUnit")) {
				// Zero or negative prints one "type=count" line per zone type; a positive type
				// prints each unit in that group in detail.
				byte type = Byte.parseByte(paras.get("subAdUnit"));
				String str = "subAdUnit=" + type + "\r\n";
				sb.append(str);
				str = paras.get("subAdUnit");
				if (type <= 0) {
					for (Map.Entry<Byte, ArrayList<AdUnit>> entry : subAdUnits.entrySet()) {
						str = entry.getKey() + "=" + entry.getValue().size() + "\r\n";
						sb.append(str);
					}
				} else {
					ArrayList<AdUnit> list = this.subAdUnits.get(type);
					if (list != null)
						for (AdUnit adUnit : list) {
							str = adUnit.toString(true);
							sb.append(str);
						}
				}
			}
			if (paras.containsKey("adunit")) {
				int id = Integer.parseInt(paras.get("adunit"));
				String str = "adunit=" + id + "\r\n";
				sb.append(str);
				// Only 0 lists all servable units; any other id, negative included, is looked up,
				// so -1 yields "AdUnit -1 unexist".
				if (id == 0) {
					for (Map.Entry<Integer, AdUnit> entry : adUnits.entrySet()) {
						AdUnit adUnit = entry.getValue();
						str = adUnit.toString(false);
						sb.append(str);
					}
				} else {
					AdUnit adUnit = getAdUnit(id);
					if (adUnit != null) {
						str = adUnit.toString(true);
					} else {
						str = "" + "\r\nAdUnit " + paras.get("adunit") + " unexist";
					}
					sb.append(str);
				}
			}
			if (paras.containsKey("adUnitHash")) {
				String str = "adUnitHash=" + paras.get("adUnitHash") + "\r\n";
				sb.append(str);
				// Uses the monitor map, so inactive units can be inspected by hash.
				AdUnit adUnit = this.monitorAdUnits.get(paras.get("adUnitHash"));
				if (adUnit != null) {
					str = adUnit.toString(true);
					sb.append(str);
				}
			}
			if (paras.containsKey("publication")) {
				int id = Integer.parseInt(paras.get("publication"));
				String str = "publication=" + id + "\r\n";
				sb.append(str);
				Publication publication;
				// Zero or negative lists every publication; otherwise only the matching one,
				// printing nothing if it is absent.
				if (id <= 0) {
					for (Map.Entry<Integer, Publication> entry : publications.entrySet()) {
						publication = entry.getValue();
						str = publication.toString(false);
						sb.append(str);
					}
				} else {
					publication = this.publications.get(id);
					if (publication != null) {
						str = publication.toString(true);
						sb.append(str);
					}
				}
			}
			String str = sb.toString();
			return str;
		} catch (Exception e) {
			logger.error("exception", e);
			return e.getMessage();
		}
	}

	/**
	 * Any failure, such as a null array or an id past its end, is swallowed and gives null; with a
	 * maximum id of 10 the array has 11 slots and getCampaign(12) returns null.
	 */
	public Campaign getCampaign(int id) {
		try {
			return this.campaigns[id];
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A device binding on the zone wins first and returns its unit without any validity, targeting
	 * or limit check. Otherwise every unit for the zone type that passes both checks is collected
	 * and one is chosen at random; null means no ad, with a reason logged.
	 */
	public AdUnit getAdUnit(Request request) {
		try {
			AdUnit adUnit = null;
			if ((request.zone.adUnitDevices != null) && (request.zone.adUnitDevices.containsKey(request.i))) {
				AdUnitDevice adUnitDevice = request.zone.adUnitDevices.get(request.i);
				adUnit = this.adUnits.get(adUnitDevice.adv_id);
				if (adUnit != null)
					return adUnit;
			}
			ArrayList<AdUnit> lstAdUnits = new ArrayList<AdUnit>();
			// Per-request memo of campaign ids already rejected, so later units of the same
			// campaign skip the targeting work.
			LongArray invalidCampaigns = new LongArray(100);
			ArrayList<AdUnit> list = this.subAdUnits.get(request.zone.type);
			if (list == null) {
				Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_ZONE_ADUNITS_NULL);
				return null;
			}
			for (int i = 0; i < list.size(); i++) {
				adUnit = list.get(i);
				// Both checks run for every unit, even after the unit check has failed, so a
				// failing campaign is still recorded in the memo.
				boolean validAdUnit = validAdUnit(adUnit, request);
				boolean validCampaign = validCampaign(adUnit.campaign, request, invalidCampaigns);
				Para.debug("CampaignService getAdUnit validAdUnit " + "campaign_id=" + adUnit.campaign.id + "," + "adunit_id=" + adUnit.adv_id + "," + validAdUnit + ",validCampaign=" + validCampaign);
				if ((validAdUnit) && (validCampaign))
					lstAdUnits.add(adUnit);
			}
			if (lstAdUnits.isEmpty()) {
				Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_ZONE_ADUNITS_ZERO);
				return null;
			}
			// Uniform choice; with three candidates nextInt(3) returns 0, 1 or 2, each equally
			// likely.
			Random random = new Random();
			int i = random.nextInt(lstAdUnits.size());
			Para.debug("Random Unit=" + i + "," + lstAdUnits.size());
			adUnit = lstAdUnits.get(i);
			return adUnit;
		} catch (Exception e) {
			logger.error("exception", e);
			Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_CAMPAIGN_PROC_ERROR + "," + e.getMessage());
		}
		return null;
	}

	/**
	 * Counts an impression only when asked, builds and prepares the ad, overwrites both tracking
	 * URLs, takes one from the campaign's remaining amount and renders the response. Any failure
	 * returns the no-ads code.
	 */
	public String procAdUnit(Request request, AdUnit adUnit, boolean addImpression) {
		try {
			if (addImpression) {
				adUnit.addImpression(request);
			}
			DisplayAD displayAD = new DisplayAD();
			build_ad(request, adUnit, displayAD);
			// Must be set before prepare_ad, because prepare_ctr chooses its click URL parameters
			// from this value.
			request.active_campaign_type = Const.ACTIVE_CAMPAIGN_TYPE_NORMAL;
			if (displayAD.available == 1) {
				prepare_ad(request, displayAD);
				// String.valueOf turns a null field into the text "null", so urlParam gets text
				// here and encodes it.
				String deviceName = urlParam(String.valueOf(request.device_name));
				String deviceId = urlParam(String.valueOf(request.i));
				// These assignments replace the URLs that prepare_ad built, so the response
				// carries these links, while markup already built by prepare_markup keeps the
				// earlier click URL.
				displayAD.final_impression_url = (Para.serverprefix + Para.serverhost + "/" + Para.mdtrack + "?ad=" + displayAD.ad_hash + "&zone=" + displayAD.zone_hash + "&ds=" + deviceName + "&dm=" + request.device_movement + "&i=" + deviceId);

				displayAD.final_click_url = (Para.serverprefix + Para.serverhost + "/" + Para.mdclick + "?ad=" + displayAD.ad_hash + "&zone=" + displayAD.zone_hash + "&ds=" + deviceName + "&dm=" + request.device_movement + "&i=" + deviceId);

				// Decremented once per ad that reaches rendering, even if print_ad later fails;
				// validAdUnit stops a campaign once this reaches zero or below.
				adUnit.campaign.campaignLimit.total_amount_left.getAndDecrement();
				return print_ad(request, adUnit, displayAD);
			}
			// available is set to 1 only near the end of build_ad's common part, so a failure
			// before that point leads here.
			Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_DISPLAYAD_UNAVAILABLE);
			return Const.CODE_NOADS;
		} catch (Exception e) {
			logger.error("exception", e);
			Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_CAMPAIGN_PROCADUNIT_ERROR + "," + e.getMessage());
		}
		return Const.CODE_NOADS;
	}

	/**
	 * A unit is rejected when its campaign has no amount left; otherwise the match rule depends on
	 * the zone type, and any exception counts as a rejection.
	 */
	private boolean validAdUnit(AdUnit adUnit, Request request) {
		try {
			if (adUnit.campaign.campaignLimit.total_amount_left.get() <= 0L)
				return false;
			Para.debug("CampaignService validAdUnit " + "request.zone.type=" + request.zone.type + "adUnit.adv_type=" + adUnit.adv_type + "," + "campaign_id=" + adUnit.campaign.id + "," + "adunit_id=" + adUnit.adv_id);
			switch (request.zone.type) {
				// For open zones the requested adv_type selects the acceptable unit types: 2
				// accepts 2 or 5, 4 accepts 4 or 5, 1, 3 and 5 need an exact match, and any other
				// value accepts 2, 4 or 5. The unit must also pass matchSize.
				case Const.ZONE_TYPE_OPEN:
					boolean bingo = false;
					switch (request.adv_type) {
						case 1:
							if (adUnit.adv_type == 1)
								bingo = true;
							break;
						case 2:
							if ((adUnit.adv_type == 2) || (adUnit.adv_type == 5))
								bingo = true;
							break;
						case 4:
							if ((adUnit.adv_type == 4) || (adUnit.adv_type == 5))
								bingo = true;
							break;
						case 3:
							if (adUnit.adv_type == 3)
								bingo = true;
							break;
						case 5:
							if (adUnit.adv_type == 5)
								bingo = true;
							break;
						default:
							if ((adUnit.adv_type == 2) || (adUnit.adv_type == 4) || (adUnit.adv_type == 5))
								bingo = true;
							break;
					}
					Para.debug("CampaignService validAdUnit bingo=" + bingo);
					if ((bingo) && (adUnit.matchSize(request)))
						return true;
					break;
				// These zones require the unit's size to equal the zone's configured width and
				// height exactly.
				case Const.ZONE_TYPE_BANNER:
				case Const.ZONE_TYPE_MINI_INTERSTITIAL:
				case Const.ZONE_TYPE_MIDDLE:
					if ((request.zone.width == adUnit.adv_width) && (request.zone.height == adUnit.adv_height))
						return true;
					break;
				case Const.ZONE_TYPE_INTERSTITIAL:
					// Interstitials are matched against the device's screen size, not the zone's.
					if ((request.screen_width == adUnit.adv_width) && (request.screen_height == adUnit.adv_height))
						return true;
					break;
				case Const.ZONE_TYPE_PREVIOUS:
				case Const.ZONE_TYPE_AFTER:
					// Pre-roll and post-roll zones accept any unit of the group.
					return true;
			}
			// Any zone type not listed above falls through to this rejection.
			Para.debug("CampaignService validAdUnit false " + "campaign_id=" + adUnit.campaign.id + "," + "adunit_id=" + adUnit.adv_id);
			return false;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return false;
	}

	/**
	 * Checks run in order: the memo, hour mask, placement, quality, location, then the vc
	 * parameter. Each failing check records the id in the memo, but an exception returns false
	 * without recording it.
	 */
	private boolean validCampaign(Campaign campaign, Request request, LongArray invalidCampaigns) {
		try {
			Para.debug("CampaignService validCampaign " + "campaingn_id=" + campaign.id);
			if (invalidCampaigns.exist(campaign.id))
				return false;
			Para.debug("CampaignService validCampaign " + "time_target=" + campaign.time_target);
			// time_target is a bitmask with one bit per hour of the day
			int curHour = (int) Math.pow(2.0D, Time.hour);
			// A mask of 0 means no restriction; with a mask of 8192 plus 16384, hours 13 and 14
			// pass, while hour 15 (32768) fails.
			if ((campaign.time_target > 0) && ((campaign.time_target & curHour) != curHour)) {
				invalidCampaigns.add(campaign.id);
				return false;
			}
			Para.debug("CampaignService validCampaign " + "publication_target=" + campaign.publication_target + "," + "campaingn_id=" + campaign.id);

			// Each placement code is parsed as an int and compared to the zone id; a non-numeric
			// code throws and rejects the campaign through the catch below.
			if (campaign.publication_target == Const.PUBLICATION_TARGET_SPECIFY) {
				boolean valid = false;
				ArrayList<CampaignTargeting> list = campaign.targetings.get("placement");
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						CampaignTargeting targeting = list.get(i);
						if (Integer.parseInt(targeting.code) == request.zone.id) {
							valid = true;
							break;
						}
					}
				}
				if (!valid) {
					invalidCampaigns.add(campaign.id);
					return false;
				}
			}
			Para.debug("CampaignService validCampaign " + "quality_target=" + campaign.quality_target + "," + "campaingn_id=" + campaign.id);

			// A non-negative result from Util.chInStr for any quality code counts as a match.
			if (campaign.quality_target == Const.QUALITY_TARGET_SPECIFY) {
				boolean valid = false;
				ArrayList<CampaignTargeting> list = campaign.targetings.get("quality");
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						CampaignTargeting targeting = list.get(i);
						if (Util.chInStr(targeting.code, request.device_quality) >= 0) {
							valid = true;
							break;
						}
					}
				}
				if (!valid) {
					invalidCampaigns.add(campaign.id);
					return false;
				}
			}
			Para.debug("CampaignService validCampaign " + "country_target=" + campaign.country_target + "," + "campaingn_id=" + campaign.id);

			// Codes ending in "00" match any location starting with their first four characters,
			// and other codes must equal the location exactly; for example, "AB1200" matches
			// "AB1234". A code shorter than four characters that ends in "00" throws and rejects
			// the campaign.
			if (campaign.country_target == Const.COUNTRY_TARGET_SPECIFY) {
				boolean valid = false;
				ArrayList<CampaignTargeting> list = campaign.targetings.get("geo");
				if (list != null) {
					String country = IP.getLocation(request.ip_address);
					for (int i = 0; i < list.size(); i++) {
						CampaignTargeting targeting = list.get(i);
						if (targeting.code.endsWith("00")) {
							String fourChar = targeting.code.substring(0, 4);
							Para.debug("fourChar=" + fourChar + "," + country);
							if (country.startsWith(fourChar)) {
								valid = true;
								break;
							}
						} else if (country.equals(targeting.code)) {
							valid = true;
							break;
						}
					}
				}
				if (!valid) {
					invalidCampaigns.add(campaign.id);
					return false;
				}
			}
			Para.debug("CampaignService validCampaign " + "vc," + "campaingn_id=" + campaign.id);
			// Requests carrying vc are served only in pre-roll, mid-roll or post-roll zones, and
			// only by a video-targeted campaign whose match accepts the vc value; otherwise the
			// campaign is rejected.
			if (request.paras.containsKey("vc")) {
				boolean valid = false;
				if ((request.zone.type == Const.ZONE_TYPE_PREVIOUS) || (request.zone.type == Const.ZONE_TYPE_MIDDLE) || (request.zone.type == Const.ZONE_TYPE_AFTER)) {
					for (int i = 0; i < this.videos.size(); i++) {
						if (this.videos.get(i) == campaign && campaign.match(request.paras.get("vc"))) {
							valid = true;
							break;
						}
					}
				}
				if (!valid) {
					invalidCampaigns.add(campaign.id);
					return false;
				}
			}
			Para.debug("CampaignService validCampaign " + "true," + "campaingn_id=" + campaign.id);
			return true;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return false;
	}

	/**
	 * Copies the fields shared by all zone types, marks the ad available, then fills the
	 * type-specific parts; an exception is only logged, leaving a partly filled ad.
	 */
	private void build_ad(Request request, AdUnit adUnit, DisplayAD displayAD) {
		try {
			displayAD.ad_hash = adUnit.unit_hash;
			displayAD.zone_hash = request.zone.hash;
			displayAD.adv_type = adUnit.adv_type;
			displayAD.click_url = adUnit.adv_click_url;
			displayAD.click_url_type = adUnit.adv_click_url_type;
			// Only adv_type 3 units set add_impression.
			if (adUnit.adv_type == 3)
				displayAD.add_impression = true;
			else
				displayAD.add_impression = false;
			displayAD.trackingpixel = adUnit.adv_impression_tracking_url;

			displayAD.tracking_iresearch = adUnit.adv_impression_tracking_url_iresearch;

			displayAD.tracking_admaster = adUnit.adv_impression_tracking_url_admaster;

			displayAD.tracking_nielsen = adUnit.adv_impression_tracking_url_nielsen;

			displayAD.available = 1;
			displayAD.ad_id = adUnit.adv_id;
			displayAD.campaign_id = adUnit.campaign.id;
			displayAD.refresh = request.zone.refresh;
			displayAD.file_hash_1 = adUnit.file_hash_1;
			displayAD.file_hash_2 = adUnit.file_hash_2;
			switch (request.zone.type) {
				case Const.ZONE_TYPE_OPEN:
					displayAD.main_type = Const.MAIN_TYPE_INTERSTITIAL;
					displayAD.type = "open";
					displayAD.animation = "none";
					// Empty or null creative URLs leave the DisplayAD fields as they were.
					if ((adUnit.adv_creative_url != null) && (!adUnit.adv_creative_url.isEmpty())) {
						displayAD.creative_url = adUnit.adv_creative_url;
					}

					if ((adUnit.adv_creative_url_2 != null) && (!adUnit.adv_creative_url_2.isEmpty())) {
						displayAD.creative_url_2 = adUnit.adv_creative_url_2;
					}

					if ((adUnit.adv_creative_url_3 != null) && (!adUnit.adv_creative_url_3.isEmpty())) {
						displayAD.creative_url_3 = adUnit.adv_creative_url_3;
					}

					break;
				case Const.ZONE_TYPE_BANNER:
				case Const.ZONE_TYPE_MIDDLE:
					displayAD.main_type = Const.MAIN_TYPE_DISPLAY;
					displayAD.trackingpixel = adUnit.adv_impression_tracking_url;
					displayAD.width = request.zone.width;
					displayAD.height = request.zone.height;
					// When the global flag is set, adv_click_opentype is not read at all;
					// otherwise "external" selects the outside browser and anything else opens in
					// the app.
					if ((Para.MAD_CLICK_ALWAYS_EXTERNAL) || (adUnit.adv_click_opentype.equals("external"))) {
						displayAD.clicktype = "safari";
						displayAD.skipoverlay = 0;
						displayAD.skippreflight = "yes";
					} else {
						displayAD.clicktype = "inapp";
						displayAD.skipoverlay = 0;
						displayAD.skippreflight = "yes";
					}
					// Types 1 and 2 differ only in the type string, and type 3 uses the HTML;
					// plain markup clears click_url, so prepare_ad adds no "o=" part and the
					// markup is not rewritten. Other adv_type values leave type as it was.
					switch (adUnit.adv_type) {
						case 1:
							displayAD.type = "hosted";
							displayAD.image_url = adUnit.adv_creative_url;
							displayAD.interstitial_creative_res_url = displayAD.image_url;
							break;
						case 2:
							displayAD.type = "image-url";
							displayAD.image_url = adUnit.adv_creative_url;
							displayAD.interstitial_creative_res_url = displayAD.image_url;
							break;
						case 3:
							displayAD.html_markup = adUnit.adv_chtml;
							if (adUnit.adv_mraid == 1) {
								displayAD.type = "mraid-markup";
								displayAD.skipoverlay = 1;
							} else {
								displayAD.type = "markup";
								displayAD.skipoverlay = 1;
								displayAD.click_url = "";
							}
							break;
					}
					break;

				case Const.ZONE_TYPE_MINI_INTERSTITIAL:
				case Const.ZONE_TYPE_INTERSTITIAL:
				case Const.ZONE_TYPE_PREVIOUS:
				case Const.ZONE_TYPE_AFTER:
					// Mini interstitials also pass the zone size on as the creative size.
					if (request.zone.type == Const.ZONE_TYPE_MINI_INTERSTITIAL) {
						displayAD.video_creative_width = request.zone.width;
						displayAD.video_creative_height = request.zone.height;
					}
					displayAD.main_type = Const.MAIN_TYPE_INTERSTITIAL;
					if ((request.zone.type == Const.ZONE_TYPE_INTERSTITIAL) || (request.zone.type == Const.ZONE_TYPE_MINI_INTERSTITIAL))
						displayAD.type = "interstitial";
					else {
						// Pre-roll and post-roll ads get the decimal text of the zone type byte as
						// their type.
						displayAD.type = String.valueOf(request.zone.type);
					}
					displayAD.animation = "none";
					displayAD.interstitial_orientation = "portrait";
					displayAD.interstitial_type = "markup";
					displayAD.interstitial_skipbutton_show = 1;
					displayAD.interstitial_navigation_topbar_custombg = "";
					displayAD.interstitial_navigation_bottombar_custombg = "";

					displayAD.interstitial_navigation_topbar_titlecontent = "fixed";
					displayAD.interstitial_navigation_topbar_titlecontent = "";
					// For type 1 and 2 units the helper also records the resource URL, and for
					// non-1 units it switches the ad type to "video".
					switch (adUnit.adv_type) {
						case 1:
							displayAD.interstitial_content = "<meta content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" name=\"viewport\" /><meta name=\"viewport\" content=\"width=device-width\" /><div style=\"position:absolute;top:0;left:0;\"><a href=\"#\">" + getHtmlForCreativeResUrl(displayAD, adUnit.adv_type, adUnit.adv_creative_url) + "</a></div>";

							break;
						case 2:
							displayAD.interstitial_content = "<meta content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" name=\"viewport\" /><meta name=\"viewport\" content=\"width=device-width\" /><div style=\"position:absolute;top:0;left:0;\"><a href=\"#\">" + getHtmlForCreativeResUrl(displayAD, adUnit.adv_type, adUnit.adv_creative_url) + "</a></div>";

							break;
						case 3:
							displayAD.interstitial_content = adUnit.adv_chtml;
							break;
					}
					break;
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Sets the resource URL in every case; extension 1 produces an image tag, and any other value
	 * records a video URL, forces the type to "video" and produces a video tag.
	 */
	private String getHtmlForCreativeResUrl(DisplayAD displayAD, byte extension, String url) {
		try {
			displayAD.interstitial_creative_res_url = url;
			if (extension == 1) {
				return "<img src=\"" + url + "\">";
			}
			displayAD.video_creative_url = url;
			displayAD.type = "video";
			return "<video src=\"'" + url + "'\"  autoplay=\"\" width=\"100%\" height=\"100%\"></video>";
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return "";
	}

	/**
	 * prepare_ctr runs first because it rebuilds final_click_url for display ads; the "o="
	 * parameters are then appended to it, and markup built afterwards can embed the finished click
	 * URL.
	 */
	private void prepare_ad(Request request, DisplayAD displayAD) {
		try {
			prepare_ctr(request, displayAD);
			if ((displayAD.click_url != null) && (displayAD.click_url.length() > 0)) {
				displayAD.final_click_url += "o=" + URLEncoder.encode(displayAD.click_url, "UTF-8");
			}
			if ((displayAD.impression_url != null) && (displayAD.impression_url.length() > 0)) {
				displayAD.final_impression_url += "o=" + URLEncoder.encode(displayAD.impression_url, "UTF-8");
			}
			prepare_markup(request, displayAD);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Only display ads get markup; image types are wrapped in a link, as a fragment for XML
	 * responses or a full body otherwise, plain markup is rewritten, and MRAID markup is used as
	 * is.
	 */
	private void prepare_markup(Request request, DisplayAD displayAD) {
		try {
			if (displayAD.main_type == Const.MAIN_TYPE_DISPLAY)
				if ((displayAD.type.equals("hosted")) || (displayAD.type.equals("image-url"))) {
					if (request.response_type == Const.RESPONSE_TYPE_XML)
						displayAD.final_markup = "<a id=\"mAdserveAdLink\" href=\"#\" target=\"_self\"><img id=\"mAdserveAdImage\" src=\"" + displayAD.image_url + "\" border=\"0\"/></a><br>";
					else
						displayAD.final_markup = "<body style=\"text-align:center;margin:0;padding:0;\"><div align=\"center\"><a id=\"mAdserveAdLink\" href=\"#\" target=\"_self\"><img id=\"mAdserveAdImage\" src=\"" + displayAD.image_url + "\" border=\"0\"/></a></div></body>";
				} else if (displayAD.type.equals("markup"))
					displayAD.final_markup = generate_final_markup(request, displayAD);
				else if (displayAD.type.equals("mraid-markup"))
					displayAD.final_markup = displayAD.html_markup;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Replaces every literal occurrence of the destination click URL in the creative HTML with the
	 * tracked click URL; with no click URL the HTML is returned unchanged.
	 */
	private String generate_final_markup(Request request, DisplayAD displayAD) {
		String res;
		if ((displayAD.click_url != null) && (displayAD.click_url.length() > 0))
			res = displayAD.html_markup.replace(displayAD.click_url, displayAD.final_click_url);
		else
			res = displayAD.html_markup;
		return res;
	}

	/**
	 * For display ads the click URL is rebuilt from the zone id and request hash plus
	 * campaign-type parameters, with the Base64 destination URL appended last. For a normal
	 * campaign this gives "?zone_id=5&h=H&type=normal&campaign_id=7&ad_id=9" followed by the
	 * encoded URL.
	 */
	private void prepare_ctr(Request request, DisplayAD displayAD) {
		try {
			if (displayAD.main_type == Const.MAIN_TYPE_DISPLAY) {
				displayAD.final_click_url = Para.serverprefix + Para.serverhost + "/" + Para.mdclick + "?zone_id=" + request.zone.id + "&h=" + request.request_hash;
				switch (request.active_campaign_type) {
					case Const.ACTIVE_CAMPAIGN_TYPE_NORMAL:
						displayAD.final_click_url += "&type=normal" + "&campaign_id=" + displayAD.campaign_id + "&ad_id=" + displayAD.ad_id;

						break;
					case Const.ACTIVE_CAMPAIGN_TYPE_NETWORK:
						displayAD.final_click_url += "&type=network" + "&campaign_id=" + displayAD.campaign_id + "&network_id=" + request.network_id;

						break;
					case Const.ACTIVE_CAMPAIGN_TYPE_BACKFILL:
						displayAD.final_click_url += "&type=backfill" + "&network_id=" + request.network_id;

						break;
				}

				// getBytes uses the platform's default charset, and an empty destination appends
				// nothing.
				displayAD.final_click_url += new String(Base64.encodeBase64(get_destination_url(displayAD).getBytes()));
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	private String get_destination_url(DisplayAD displayAD) {
		if (displayAD.click_url != null)
			return displayAD.click_url;
		return "";
	}

	/**
	 * Always starts with the XML declaration; display ads render as an XML request or raw markup,
	 * interstitial-class ads as an ad element, and anything else as a return code. MAC macros are
	 * then replaced, and any failure returns the no-ads code.
	 */
	private String print_ad(Request request, AdUnit adUnit, DisplayAD displayAD) {
		try {
			StringBuilder sb = new StringBuilder();
			String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
			sb.append(str);
			if (displayAD.main_type == Const.MAIN_TYPE_DISPLAY) {
				if (request.response_type == Const.RESPONSE_TYPE_XML) {
					if (!displayAD.type.equals("mraid-markup"))
						str = "<request type=\"textAd\">";
					else
						str = "<request type=\"mraidAd\">";
					sb.append(str);
					str = "<htmlString skipoverlaybutton=\"" + displayAD.skipoverlay + "\"><![CDATA[";
					sb.append(str);
					str = displayAD.final_markup + "]]></htmlString>";
					sb.append(str);
					str = "<clicktype>" + displayAD.clicktype + "</clicktype>";
					sb.append(str);
					str = "<clickurl><![CDATA[" + displayAD.final_click_url + "]]></clickurl>";
					sb.append(str);
					str = "<impressionurl><![CDATA[" + displayAD.final_impression_url + "]]></impressionurl>";
					sb.append(str);
					if ((displayAD.interstitial_creative_res_url != null) && (displayAD.interstitial_creative_res_url.length() > 0)) {
						str = "<creative_res_url src=\"" + displayAD.interstitial_creative_res_url + "\" sourcetype=\"" + displayAD.adv_type + "\" hash=\"" + displayAD.file_hash_1 + "\"></creative_res_url>'";
						sb.append(str);
					}
					str = "<click><type>" + displayAD.click_url_type + "</type><resource>" + displayAD.click_url + "</resource></click>";

					sb.append(str);
					str = "<trackingurl_miaozhen><![CDATA[" + displayAD.trackingpixel + "]]></trackingurl_miaozhen>";
					sb.append(str);

					str = "<trackingurl_iresearch><![CDATA[" + displayAD.tracking_iresearch + "]]></trackingurl_iresearch>";
					sb.append(str);

					str = "<trackingurl_admaster><![CDATA[" + displayAD.tracking_admaster + "]]></trackingurl_admaster>";
					sb.append(str);

					str = "<trackingurl_nielsen><![CDATA[" + displayAD.tracking_nielsen + "]]></trackingurl_nielsen>";
					sb.append(str);
					str = "<urltype>link</urltype>";
					sb.append(str);
					str = "<refresh>" + displayAD.refresh + "</refresh>";
					sb.append(str);
					str = "<scale>no</scale>";
					sb.append(str);
					str = "<skippreflight>" + displayAD.skippreflight + "</skippreflight>";
					sb.append(str);
					str = "</request>";
					sb.append(str);
				} else if (request.response_type == Const.RESPONSE_TYPE_HTML) {
					str = displayAD.final_markup;
					sb.append(str);
				}
			} else if (displayAD.main_type == Const.MAIN_TYPE_INTERSTITIAL) {
				String interstitial_urlcontent;
				str = "<ad type=\"" + convert_interstitial_name(displayAD.type) + "\" animation=\"" + displayAD.animation + "\">";

				sb.append(str);
				// interstitial_type is set to "markup" by build_ad, so those ads take the markup
				// element path and carry no url attribute.
				if ((displayAD.type.equals("interstitial")) || (displayAD.type.equals("video-interstitial")) || (displayAD.type.equals("interstitial-video")) || (displayAD.type.equals("previous")) || (displayAD.type.equals("after"))) {
					if (displayAD.interstitial_type.equals("markup"))
						interstitial_urlcontent = "";
					else
						interstitial_urlcontent = "url=\"" + htmlspecialchars(displayAD.interstitial_content) + "\"";
					str = "<interstitial preload=\"" + displayAD.interstitial_preload + "\"" + " autoclose=\"" + displayAD.interstitial_autoclose + "\"" + " type=\"" + displayAD.interstitial_type + "\"" + interstitial_urlcontent + " orientation=\"" + displayAD.interstitial_orientation + "\">";

					sb.append(str);
					if (displayAD.interstitial_type.equals("markup")) {
						str = "<markup><![CDATA[" + displayAD.interstitial_content + "]]></markup>";
						sb.append(str);
					}
					if ((displayAD.interstitial_creative_res_url != null) && (displayAD.interstitial_creative_res_url.length() > 0)) {
						str = "<creative_res_url src=\"" + displayAD.interstitial_creative_res_url + "\" sourcetype=\"" + displayAD.adv_type + "\" hash=\"" + displayAD.file_hash_1 + "\"></creative_res_url>";
						sb.append(str);
					}
					str = "<click><type>" + displayAD.click_url_type + "</type>" + "<resource>" + displayAD.click_url + "</resource></click>";

					sb.append(str);
					str = "<clickurl><![CDATA[" + displayAD.final_click_url + "]]></clickurl>";
					sb.append(str);
					str = "<impressionurl><![CDATA[" + displayAD.final_impression_url + "]]></impressionurl>";
					sb.append(str);
					str = "<trackingurl_miaozhen><![CDATA[" + displayAD.trackingpixel + "]]></trackingurl_miaozhen>";
					sb.append(str);

					str = "<trackingurl_iresearch><![CDATA[" + displayAD.tracking_iresearch + "]]></trackingurl_iresearch>";
					sb.append(str);

					str = "<trackingurl_admaster><![CDATA[" + displayAD.tracking_admaster + "]]></trackingurl_admaster>";
					sb.append(str);

					str = "<trackingurl_nielsen><![CDATA[" + displayAD.tracking_nielsen + "]]></trackingurl_nielsen>";
					sb.append(str);
					str = "<skipbutton show=\"" + displayAD.interstitial_skipbutton_show + "\"" + " showafter=\"" + displayAD.interstitial_skipbutton_showafter + "\"></skipbutton>";

					sb.append(str);
					str = "<navigation show=\"" + displayAD.interstitial_navigation_show + "\">";
					sb.append(str);

					str = "<topbar custombackgroundurl=\"" + displayAD.interstitial_navigation_topbar_custombg + "\" show=\"" + displayAD.interstitial_navigation_topbar_show + "\" title=\"" + displayAD.interstitial_navigation_topbar_titletype + "\" titlecontent=\"" + displayAD.interstitial_navigation_topbar_titlecontent + "\"></topbar>";

					sb.append(str);
					str = "<bottombar custombackgroundurl=\"" + displayAD.interstitial_navigation_bottombar_custombg + "\" show=\"" + displayAD.interstitial_navigation_bottombar_show + "\" backbutton=\"" + displayAD.interstitial_navigation_bottombar_backbutton + "\" forwardbutton=\"" + displayAD.interstitial_navigation_bottombar_forwardbutton + "\" reloadbutton=\"" + displayAD.interstitial_navigation_bottombar_reloadbutton + "\" externalbutton=\"" + displayAD.interstitial_navigation_bottombar_externalbutton + "\" timer=\"" + displayAD.interstitial_navigation_bottombar_timer + "\"></bottombar>";

					sb.append(str);
					str = "</navigation></interstitial>";
					sb.append(str);
				} else if (displayAD.type.equals("open")) {
					str = "<video orientation=\"" + displayAD.video_orientation + "\" expiration=\"" + displayAD.video_expiration + "\">";
					sb.append(str);
					str = "<creative sourcetype=\"" + displayAD.adv_type + "\" display=\"" + displayAD.video_creative_display + "\" delivery=\"" + displayAD.video_creative_delivery + "\" type=\"" + displayAD.video_creative_type + "\" bitrate=\"" + displayAD.video_creative_bitrate + "\" width=\"" + displayAD.video_creative_width + "\" height=\"" + displayAD.video_creative_height + "\" hash=\"\"><![CDATA[" + displayAD.creative_url + "]]></creative>";
					sb.append(str);
					str = "<creative2 sourcetype=\"" + displayAD.adv_type + "\" display=\"" + displayAD.video_creative_display + "\" delivery=\"" + displayAD.video_creative_delivery + "\" type=\"" + displayAD.video_creative_type + "\" bitrate=\"" + displayAD.video_creative_bitrate + "\" width=\"" + displayAD.video_creative_width + "\" height=\"" + displayAD.video_creative_height + "\" hash=\"" + displayAD.file_hash_1 + "\"><![CDATA[" + displayAD.creative_url_2 + "]]></creative2>";
					sb.append(str);
					str = "<creative3 sourcetype=\"" + displayAD.adv_type + "\" display=\"" + displayAD.video_creative_display + "\" delivery=\"" + displayAD.video_creative_delivery + "\" type=\"" + displayAD.video_creative_type + "\" bitrate=\"" + displayAD.video_creative_bitrate + "\" width=\"" + displayAD.video_creative_width + "\" height=\"" + displayAD.video_creative_height + "\" hash=\"" + displayAD.file_hash_2 + "\"><![CDATA[" + displayAD.creative_url_3 + "]]></creative3>";
					sb.append(str);
					str = "<impressionurl><![CDATA[" + displayAD.final_impression_url + "]]></impressionurl>";
					sb.append(str);
					str = "<trackingurl_miaozhen><![CDATA[" + displayAD.trackingpixel + "]]></trackingurl_miaozhen>";
					sb.append(str);

					str = "<trackingurl_iresearch><![CDATA[" + displayAD.tracking_iresearch + "]]></trackingurl_iresearch>";
					sb.append(str);

					str = "<trackingurl_admaster><![CDATA[" + displayAD.tracking_admaster + "]]></trackingurl_admaster>";
					sb.append(str);

					str = "<trackingurl_nielsen><![CDATA[" + displayAD.tracking_nielsen + "]]></trackingurl_nielsen>";
					sb.append(str);
					if (displayAD.interstitial_creative_res_url.length() > 0) {
						str = "<creative_res_url src=\"" + displayAD.interstitial_creative_res_url + "\"></creative_res_url>";
						sb.append(str);
					}
					str = "</video>";
					sb.append(str);
				}
				// This is a separate if, so "video-interstitial" and "interstitial-video" emit
				// both the interstitial and the video blocks, while "video" emits only the video
				// block.
				if ((displayAD.type.equals("video")) || (displayAD.type.equals("video-interstitial")) || (displayAD.type.equals("interstitial-video"))) {
					str = "<video orientation=\"" + displayAD.video_orientation + "\" expiration=\"" + displayAD.video_expiration + "\">";

					sb.append(str);
					str = "<creative display=\"" + displayAD.video_creative_display + "\"" + " delivery=\"" + displayAD.video_creative_delivery + "\"" + " type=\"" + displayAD.video_creative_type + "\"" + " bitrate=\"" + displayAD.video_creative_bitrate + "\"" + " width=\"" + displayAD.video_creative_width + "\"" + " height=\"" + displayAD.video_creative_height + "\">" + "<![CDATA[" + displayAD.video_creative_url + "]]></creative>";

					sb.append(str);
					str = "<clickurl><![CDATA[" + displayAD.final_click_url + "]]></clickurl>";
					sb.append(str);
					str = "<impressionurl><![CDATA[" + displayAD.final_impression_url + "]]></impressionurl>";
					sb.append(str);
					if (displayAD.interstitial_creative_res_url.length() > 0) {
						str = "<creative_res_url src=\"" + displayAD.interstitial_creative_res_url + "\" sourcetype=\"" + displayAD.adv_type + "\" hash=\"" + displayAD.file_hash_1 + "\"></creative_res_url>";
						sb.append(str);
					}
					str = "<click><type>" + displayAD.click_url_type + "</type>" + "<resource>" + displayAD.click_url + "</resource></click>";

					sb.append(str);
					str = "<trackingurl_miaozhen><![CDATA[" + displayAD.trackingpixel + "]]></trackingurl_miaozhen>";
					sb.append(str);

					str = "<trackingurl_iresearch><![CDATA[" + displayAD.tracking_iresearch + "]]></trackingurl_iresearch>";
					sb.append(str);

					str = "<trackingurl_admaster><![CDATA[" + displayAD.tracking_admaster + "]]></trackingurl_admaster>";
					sb.append(str);

					str = "<trackingurl_nielsen><![CDATA[" + displayAD.tracking_nielsen + "]]></trackingurl_nielsen>";
					sb.append(str);
					str = "<duration>" + displayAD.video_duration + "</duration>";
					sb.append(str);
					str = "<skipbutton show=\"" + displayAD.video_skipbutton_show + "\"" + " showafter=\"" + displayAD.video_skipbutton_showafter + "\"></skipbutton>";

					sb.append(str);
					str = "<navigation show=\"" + displayAD.video_navigation_show + "\"" + " allowtap=\"" + displayAD.video_navigation_allowtap + "\">";

					sb.append(str);
					str = "<topbar custombackgroundurl=\"" + displayAD.video_navigation_topbar_custombg + "\" show=\"" + displayAD.video_navigation_topbar_show + "\"></topbar>";

					sb.append(str);
					str = "<bottombar custombackgroundurl=\"" + displayAD.video_navigation_bottombar_custombg + "\" show=\"" + displayAD.video_navigation_bottombar_show + "\" pausebutton=\"" + displayAD.video_navigation_bottombar_pausebutton + "\" replaybutton=\"" + displayAD.video_navigation_bottombar_replaybutton + "\" timer=\"" + displayAD.video_navigation_bottombar_timer + "\"></bottombar>";

					sb.append(str);
					str = "</navigation>" + "<trackingevents></trackingevents>" + "</video>";
					sb.append(str);
				}
				str = "<refresh>" + displayAD.refresh + "</refresh>" + "</ad>";

				sb.append(str);
			} else {
				str = "<code>" + request.return_code + "</code>";
				sb.append(str);
			}
			str = sb.toString();

			// The URL-encoded device identifier replaces three macro spellings; a null identifier
			// makes urlParam return null, String.replace then throws, and the no-ads code is
			// returned.
			String mac = urlParam(request.i);
			str = str.replace("%mac%", mac);
			str = str.replace("__mac__", mac);
			str = str.replace("__MAC__", mac);
			return str;
		} catch (Exception e) {
			logger.error("exception", e);
			Para.logs[Para.LOG_NOADS].println(Time.time, request.id + "," + Const.NOADS_CAMPAIGN_PRINTAD_ERROR + "," + e.getMessage());
		}
		return Const.CODE_NOADS;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private String htmlspecialchars(String str) {
		return str;
	}

	/**
	 * Null passes through; otherwise UTF-8 form encoding is used, so a space becomes "+" and a
	 * colon becomes "%3A".
	 */
	private static String urlParam(String value) throws UnsupportedEncodingException {
		if (value == null)
			return null;
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Renames the two combined interstitial and video types for the ad element's type attribute;
	 * other names pass through.
	 */
	private String convert_interstitial_name(String input) {
		if (input.equals("interstitial-video"))
			return "interstitial-to-video";
		if (input.equals("video-interstitial"))
			return "video-to-interstitial";
		return input;
	}
}
