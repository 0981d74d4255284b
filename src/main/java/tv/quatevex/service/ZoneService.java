/*
 * Caches zone rows keyed by hash and by id, along with each zone's ad-unit device entries, so
 * requests resolve to a zone in memory. reload rebuilds the zones when asked for all or zone. It
 * rebuilds the device entries when asked for all, zone or adunitdevice, attaching each entry to
 * its zone by hash. proc binds the request's placement hash to a zone and writes the zone's
 * last-request time back to the zone and publication tables once more than 600 has passed on
 * Time.now. status reports all zones or one.
 */
package tv.quatevex.service;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.adv.Const;
import tv.quatevex.adv.Para;
import tv.quatevex.adv.Request;
import tv.quatevex.adv.Time;
import tv.quatevex.entity.AdUnitDevice;
import tv.quatevex.entity.Zone;

public class ZoneService extends BaseService
{
	private static Logger logger = LoggerFactory.getLogger(ZoneService.class.getName());
	
	/**
	 * Maps each zone_type text from the table to its type constant. Text matching none of the
	 * listed names keeps the type the Zone was created with.
	 */
	public HashMap<String, Byte> zoneTypes= new HashMap<String, Byte>();
	private HashMap<String, Zone> mapZones = new HashMap<String, Zone>();
	private HashMap<Integer, Zone> zones= new HashMap<Integer, Zone>();

	
	public Zone getZone(int id)
	{
		try 
		{
			return zones.get(id);
		} 
		catch (Exception ex) 
		{
			logger.error("exception", ex);
		}
		return null;
		
	}
	
	@Override
	public void startService()
	{
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("all", "1");
		this.reload(map);
	}
	@Override
	public String reload(HashMap<String,String> map)
	{
		String text;
		try
		{
			text = "";
			if(map.containsKey("all") || map.containsKey("zone"))
			{
				text += "zone";
				String sql = "select * from md_zones where del_flg=0";
				ResultSet resultSet = Para.sqlServer.select(sql);
				resultSet.last();	
				// Clearing happens only after the select has returned, so a failed query keeps the
				// old zones.
				mapZones.clear();
				zones.clear();
				zoneTypes.clear();
				if(resultSet.getRow()!=0)
				{
					resultSet.beforeFirst();
					while(resultSet.next())
					{
						Zone zone = new Zone(resultSet.getInt("entry_id"));
						zone.publication_id = resultSet.getInt("publication_id");
						zone.hash = resultSet.getString("zone_hash");
						zone.name = resultSet.getString("zone_name");
						sql = resultSet.getString("zone_type");
						if(sql.equals("open")) zone.type = Const.ZONE_TYPE_OPEN;
						else if(sql.equals("banner")) zone.type = Const.ZONE_TYPE_BANNER;
						else if(sql.equals("interstitial")) zone.type = Const.ZONE_TYPE_INTERSTITIAL;
						else if(sql.equals("mini_interstitial")) zone.type = Const.ZONE_TYPE_MINI_INTERSTITIAL;
						else if(sql.equals("previous")) zone.type = Const.ZONE_TYPE_PREVIOUS;
						else if(sql.equals("middle")) zone.type = Const.ZONE_TYPE_MIDDLE;
						else if(sql.equals("after")) zone.type = Const.ZONE_TYPE_AFTER;
						zoneTypes.put(sql, zone.type);
						zone.width = resultSet.getInt("zone_width");
						zone.height = resultSet.getInt("zone_height");
						zone.refresh = resultSet.getInt("zone_refresh");
						zone.channel = resultSet.getString("zone_channel");
						zone.lastrequest = resultSet.getInt("zone_lastrequest");
						zone.description = resultSet.getString("zone_description");
						
						// A later row with the same hash replaces the earlier one here, while the
						// id map keeps both.
						mapZones.put(zone.hash, zone);
						
						zones.put(zone.id, zone); 
						
						Para.debug("ZoneService reload mapzones="+zone.hash+","+zone.id);
					}
				}
			}
			
			// Reloading zones always rebuilds the device entries too, because it replaces the Zone
			// objects that hold them.
			if(map.containsKey("all") || map.containsKey("zone") || map.containsKey("adunitdevice"))
			{
				text += "adunitdevice";
				for(Zone zone:mapZones.values()) zone.adUnitDevices = null;
				String sql = "select * from md_ad_unit_device";
				ResultSet resultSet = Para.sqlServer.select(sql);
				resultSet.last();
				
				if(resultSet.getRow()!=0)
				{
					resultSet.beforeFirst();
					while(resultSet.next())
					{
						AdUnitDevice adUnitDevice = new AdUnitDevice();
						adUnitDevice.adv_id = resultSet.getInt("adv_id");
						adUnitDevice.equipment_key = resultSet.getString("equipment_key");
						adUnitDevice.equipment_sn = resultSet.getString("equipment_sn");
						adUnitDevice.zone_hash = resultSet.getString("zone_hash");
						
						Zone zone = mapZones.get(adUnitDevice.zone_hash);
						// Rows whose zone_hash matches no loaded zone are dropped. A repeated
						// equipment_key in one zone keeps the last row.
						if(zone != null)
						{
							if(zone.adUnitDevices == null) zone.adUnitDevices = new HashMap<String, AdUnitDevice>();
							zone.adUnitDevices.put(adUnitDevice.equipment_key, adUnitDevice);
						}
					}
				}
			}
			// For example, a zone-only reload returns 'reload zoneadunitdevice success'.
			text = "reload " + text + " success";
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
			text = ex.getMessage();
		}
		return text;
	}
	@Override
	public void stopService()
	{
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	@Override
	public String status(HashMap<String,String> map)
	{
		try
		{
			String text = map.get("zone");
			
			// An empty zone value lists every zone. A missing zone key leaves text null, which
			// throws and lands in the catch.
			if(text.isEmpty())
			{
				text = "zones="+mapZones.size()+"\r\n";
				for(Map.Entry<String,Zone> entry:mapZones.entrySet())
				{
					Zone zone = entry.getValue();
					text += entry.getKey()+"="+zone.id+","+zone.name+"\r\n";
				}
			}
			else
			{
				Zone zone = mapZones.get(text);
				text = "zone="+text;
				if(zone!=null) text += "id="+zone.id+",type="+zone.type+",width="+zone.width+",height="+zone.height;
				else text += " unexist";
			}		
			
			
			text += "\r\n";
			
			return text;
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
			return ex.getMessage();
		}
	}
	
	public boolean proc(Request request)
	{
		try
		{
			Zone zone = mapZones.get(request.placement_hash);
			Para.debug("ZoneService proc placement_hash="+request.placement_hash+","+mapZones.size()+","+zone);
			if(zone == null)return false;
			
			request.zone = zone;
			// Writes back at most once per 600 of Time.now per zone. For example, with lastrequest
			// at 1000, a request at 1500 skips the update and one at 1601 performs it.
			if(Time.now-zone.lastrequest>600)
			{
				// The in-memory value is updated before the writes, so a later request skips the
				// update even if the SQL fails.
				zone.lastrequest = Time.now;
				String text = "update md_zones set zone_lastrequest="+zone.lastrequest+" where entry_id="+zone.id;
				Para.sqlServer.update(text);
				
				text = "update md_publications set md_lastrequest="+zone.lastrequest+" where inv_id="+zone.publication_id;
				Para.sqlServer.update(text);
			}
			return true;
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
			return false;
		}
	}
	
}
