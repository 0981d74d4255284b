/*
 * Writes the current time and the raw parameter string to the WASU log and always reports OK.
 */
package tv.quatevex.monitor;

import java.util.HashMap;

import tv.quatevex.adv.Para;
import tv.quatevex.adv.Time;

public class MonitorWasu extends  Monitor
{

	protected MonitorWasu(Name name)
	{
		super(name);
	}

	@Override
	public String result(String para, HashMap<String, String> map)
	{
		Para.logs[Para.LOG_WASU].println(Time.time, para);
		return OK;
	}

}
