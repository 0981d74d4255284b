/*
 * One targeting rule with a type and a code; Campaign keeps these in lists under string keys, and
 * its match method compares only code.
 */
package tv.quatevex.entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CampaignTargeting
{
	private static Logger logger=LoggerFactory.getLogger(CampaignTargeting.class.getName());

	//定向类型
	public String type;
	//定向code
	public String code;

	public CampaignTargeting(String _type,String _code)
	{
		type=_type;
		code=_code;
	}
	
	public String toString()
	{
		try
		{
			// Each entry ends with CRLF, so Campaign's dump prints one entry per line.
			String result="type="+type+",code="+code+"\r\n";
			return result;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
			return e.getMessage();
		}
	}
}
