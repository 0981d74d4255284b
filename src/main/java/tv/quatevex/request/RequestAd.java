/*
 * Mirrors the monitor registry for ad requests: init registers a handler per Name, getRequest
 * looks it up, and result() parses the stored query into a map for the subclass. Unlike the
 * monitor version, each key and value is URL-decoded after splitting. The static proc takes one
 * request through the device, zone and campaign services in that order. It returns either the
 * campaign service's response or the no-ads code.
 */
package tv.quatevex.request;

import java.net.URLDecoder;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.adv.Const;
import tv.quatevex.adv.Para;
import tv.quatevex.adv.Request;
import tv.quatevex.adv.Server;
import tv.quatevex.adv.Time;
import tv.quatevex.entity.AdUnit;
import tv.quatevex.monitor.Name;

public abstract class RequestAd {

	private static Logger	logger	= LoggerFactory.getLogger(Request.class.getName());
	public static HashMap<String, RequestAd> mRequests = new HashMap<String, RequestAd>();
	
	public static final int ERROR = 0;		
	public static final int OK = 1;		//正常

	
	Name mName;
	String mPara;

	public RequestAd(Name name) {
		mName = name;
	}

	public void setPara(String para) {
		mPara = para;
	}

	private HashMap<String, String> getParas(String info) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			String[] temp = info.split("\\&");
			for (int i = 0; i < temp.length; i++) {
				String[] tmp = temp[i].split("\\=");
				if (tmp.length > 1) {
					// Decoding each part after the split keeps '%26' inside a value instead of
					// turning it into a separator. A decode failure stops the loop, and the caller
					// gets the pairs read so far.
					map.put(URLDecoder.decode(tmp[0], "UTF-8"), URLDecoder.decode(tmp[1], "UTF-8"));
				} else {
					map.put(URLDecoder.decode(tmp[0], "UTF-8"), "");
				}
			}
			return map;
		} catch (Exception ex) {
			logger.error("exception", ex);
		}
		return map;
	}

	protected abstract String result(String para, HashMap<String, String> map);

	public String result() {
		try {
			HashMap<String, String> map = this.getParas(mPara);
			return this.result(mPara, map);
		} catch (Exception ex) {
			logger.error("error " + ex.getMessage());
			// Concatenation turns the int code into the string "0".
			return ERROR+"";
		}
	}

	public static void init(Name... names) {
		
		for (Name name : names) {
			switch (name) {
			case HISENSE:
				mRequests.put(name.toString(), new RequestAdHisense(name));
				break;
			}
		}
	}

	public static RequestAd getRequest(Name type) {
		// Returns null for a Name that init did not register.
		return mRequests.get(type.toString());
	}

	public static String proc(HashMap<String, String> map)
	{
		try 
		{
			String info = "";
			if (map.containsKey("i")) info += ",i="+map.get("i");
			if (map.containsKey("s")) info += ",s="+map.get("s");
			if (map.containsKey("rt")) info += ",rt="+map.get("rt");
			if (map.containsKey("ds")) info += ",ds="+map.get("ds");
			if (map.containsKey("dm")) info += ",dm="+map.get("dm");
			if (map.containsKey("screen")) info += ",screen="+map.get("screen");
			if (map.containsKey("mt")) info += ",mt="+map.get("mt");
			if (map.containsKey("ad")) info += ",ad="+map.get("ad");
			
			if (Para.debug) Para.logs[Para.LOG_BASE].println(Time.time, info);
			Request request = Request.add(map);
			// The device lookup only fills fields on the request. A request whose placement hash
			// matches no zone ends here with the no-ads code.
			Server.deviceService.proc(request);
			if (!Server.zoneService.proc(request)) return Const.CODE_NOADS;

			AdUnit adUnit = Server.campaignService.getAdUnit(request);
			if (adUnit != null) 
			{
				if (adUnit.campaign!=null) info +=","+adUnit.campaign.id;
				else info += ",0";
				info += ","+adUnit.adv_id;
			}
			else info += ",0,0";
			
			if (adUnit == null) return Const.CODE_NOADS;
			
			return  Server.campaignService.procAdUnit(request,adUnit,true);

		} 
		catch (Exception ex)
		{
			logger.error("exception", ex);
			Para.logs[Para.LOG_NOADS].println(Time.time, "0,"+Const.NOADS_REQUEST_PROC_ERROR+","+ex.getMessage());
		}
		return  Const.CODE_NOADS;
	}

}
