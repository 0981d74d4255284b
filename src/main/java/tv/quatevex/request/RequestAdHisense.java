/*
 * Handles Hisense ad requests by passing the parsed parameter map straight to the shared
 * RequestAd.proc pipeline.
 */
package tv.quatevex.request;

import java.util.HashMap;

import tv.quatevex.monitor.Name;

public class RequestAdHisense extends RequestAd
{
	public RequestAdHisense(Name name)
	{
		super(name);
	}
	
	@Override
	protected String result(String para, HashMap<String, String> map)
	{
		
		return proc(map);
	}
}
