/*
 * Caches device rows and their package lists from the database, so each ad request is matched to a
 * device without a query. reload fills a lookup by movement, one by name plus movement, one from
 * device id to package ids, and a list of names for partial matching. proc reads the request's
 * device name and movement, picks the device through these maps, and stores it with its package
 * string on the request. status prints selected map contents for inspection.
 */
package tv.quatevex.service;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.adv.Para;
import tv.quatevex.adv.Request;
import tv.quatevex.entity.Device;

public class DeviceService extends BaseService
{
	private static Logger logger = LoggerFactory.getLogger(DeviceService.class.getName());
	
	/**
	 * Keyed by movement alone, so when several rows share a movement the last row read wins.
	 */
	private HashMap<String, Device> mapMovements = new HashMap<String, Device>();
	private HashMap<String, Device> mapNames = new HashMap<String, Device>();
	/**
	 * Maps each device id to its package ids joined with '-' in query order; for example, packages
	 * 3 then 7 give '3-7'.
	 */
	private HashMap<Integer, String> mapDevicePackages = new HashMap<Integer, String>();
	/**
	 * Device names in row order, used for substring matching in proc. The same name can appear
	 * more than once.
	 */
	private ArrayList<String> mDeviceNameKeys = new ArrayList<String>();

	public DeviceService()
	{
	}
	
	@Override
	public void startService()
	{
		try
		{
			this.reload(new HashMap<String,String>());
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
		}
	}
	@Override
	public String reload(HashMap<String,String> map)
	{
		String text;
		try
		{
			text = "select * from md_devices where del_flg=0";
			ResultSet resultSet = Para.sqlServer.select(text);
			// Moving to the last row makes getRow() the row count, so zero rows skip the loop.
			// beforeFirst then rewinds so next() starts at the first row.
			resultSet.last();	
			// The maps are cleared only after the select has returned, so a failed query leaves
			// the previous cache in place.
			mapMovements.clear();
			mapNames.clear();
			mDeviceNameKeys.clear();
			if(resultSet.getRow()!=0)
			{
				resultSet.beforeFirst();
				while(resultSet.next())
				{
					Device device = new Device(resultSet.getInt("device_id"),resultSet.getInt("device_type"),resultSet.getString("device_name"),resultSet.getString("device_movement"),resultSet.getString("device_brands"));
					mapMovements.put(device.movement, device);
					String key = device.name+"_"+device.movement;
					mapNames.put(key, device);
					
					mDeviceNameKeys.add(device.name);
					Para.debug("DeviceService reload key="+key);
				}
			}
			
			text = "select device_id,package_id from md_device_package_matrix order by device_id";
			resultSet = Para.sqlServer.select(text);
			resultSet.last();	
			mapDevicePackages.clear();
			if(resultSet.getRow()!=0)
			{
				resultSet.beforeFirst();
				while(resultSet.next())
				{
					int device_id = resultSet.getInt("device_id");
					if(mapDevicePackages.containsKey(device_id))
					{
						text = mapDevicePackages.get(device_id) + "-" +resultSet.getString("package_id");
					}
					else text = resultSet.getString("package_id");
					mapDevicePackages.put(device_id, text);
				}
			}
			
			text = "reload device success";
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
			// On failure the exception message is returned in place of the success text.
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
			String text;
			StringBuilder sb = new StringBuilder();
			if(map.containsKey("movement"))
			{
				String movement = map.get("movement");
				for(Map.Entry<String,Device> entry:mapMovements.entrySet())
				{
					// An empty filter value matches every entry, and a non-empty one matches only
					// its exact key.
					if (movement.length()>0 && !movement.equals(entry.getKey())) continue;
					text = entry.getKey()+ "="+entry.getValue().toString();
					sb.append(text);
				}
			}
			
			if(map.containsKey("name"))
			{
				String name = map.get("name");	
				for(Map.Entry<String,Device> entry:mapNames.entrySet())
				{
					if (name.length()>0 && !name.equals(entry.getKey())) continue;
					text = entry.getKey()+ "="+entry.getValue().toString();
					sb.append(text);
				}
			}
			
			if(map.containsKey("device"))
			{
				int deviceId = Integer.parseInt(map.get("device"));
				for(Map.Entry<Integer,String> entry:mapDevicePackages.entrySet())
				{
					// A device value of zero or below lists every entry. A non-numeric value
					// throws, and the exception message is returned.
					if (deviceId >0 && deviceId != entry.getKey()) continue;
					text = entry.getKey()+ "="+entry.getValue();
					sb.append(text);
				}
			}
			
			return sb.toString();
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
			return ex.getMessage();
		}
	}
	
	public void proc(Request request)
	{
		try
		{
			Para.debug("DeviceService proc");
			if(request.device_movement==null)return;
			if(request.device_name==null || request.device_name.isEmpty())
			{
				Para.debug("DeviceService proc request.device_movement="+request.device_movement);
				
				request.device = mapMovements.get(request.device_movement);
			}
			else
			{
				// a name without "_" is matched exactly first, then against known device names containing it
				String[] ds = request.device_name.split("_");

				Para.debug("DeviceService proc ds length="+ds.length);
				if(ds.length==1)
				{
					String key = ds[0]+"_"+request.device_movement;
					request.device = mapNames.get(key);
					
					Para.debug("DeviceService proc key="+key+","+request.device);
					if(request.device ==null)
					{
						for(String deviceKey:mDeviceNameKeys)
						{
							Para.debug("DeviceService proc deviceKey="+deviceKey+",ds[0]="+ds[0]);
							// The first listed name that contains the given text and has a cached
							// name_movement key wins. For example, 'A1' finds 'TV-A1' when
							// 'TV-A1_M' is cached.
							if(deviceKey.contains(ds[0]))
							{
								request.device = mapNames.get(deviceKey+"_"+request.device_movement);
								
								Para.debug("DeviceService proc deveice1="+request.device);
								if(request.device!=null) break;
							}
						}
					}
				}
				else
				{
					// A name containing '_' is used whole, with no partial search.
					String key = request.device_name+"_"+request.device_movement;
					request.device = mapNames.get(key);
					Para.debug("DeviceService proc deveice2="+request.device);
				}
			}
			
			if(request.device != null)
			{
				// The package string stays null when the device has no package rows.
				request.device_quality = mapDevicePackages.get(request.device.id);
			}
		}
		catch(Exception ex)
		{
			logger.error("exception", ex);
		}
	}
}
