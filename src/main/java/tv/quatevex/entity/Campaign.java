/*
 * Holds a campaign's settings, its optional CampaignLimit budget and its targeting rules, which
 * are grouped in lists under string keys. match looks only at the list stored under "video".
 * saveLimit copies the remaining budget back to md_campaign_limit. toString(boolean) builds either
 * a one-line summary or a full dump that includes the limit and every targeting entry.
 */
package tv.quatevex.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.adv.Const;
import tv.quatevex.adv.Para;
import tv.quatevex.adv.Time;

public class Campaign
{
	private static Logger logger=LoggerFactory.getLogger(Campaign.class.getName());

	//计划id
	public int id;
	//计划名
	public String name;
	//活动类型
	public byte type;
	
	public CampaignLimit campaignLimit;
	
	public byte publication_target=Const.PUBLICATION_TARGET_ALL;
	public byte quality_target=Const.QUALITY_TARGET_ALL;
	public byte country_target;
	public byte priority;
	public byte creative_show_rule;
	/**
	 * Equals 2^24 - 1, meaning the low 24 bits are all set.
	 */
	public final static int ALL_HOURS=16777215;
	public int time_target;
	
	//targets
	public HashMap<String,ArrayList<CampaignTargeting>> targetings=new HashMap<>();
	
	public Campaign(int _id)
	{
		id=_id;
	}
	
	public boolean match(String type)
	{
		try
		{
			// Other keys of targetings play no part here; a missing "video" list means no match.
			ArrayList<CampaignTargeting> list=targetings.get("video");
			if (list==null)
			{
				return false;
			}
			
			for (CampaignTargeting campaignTargeting : list)
			{
				// A targeting entry with a null code throws here, and the catch makes the result
				// false.
				if (campaignTargeting.code.equals(type))
				{
					return true;
				}
			}
			
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
		return false;
	}
	
	public void saveLimit()
	{
		try
		{
			// A campaign without a limit has nothing to store.
			if (campaignLimit==null)
			{
				return;
			}
			
			// Only the remaining amount and the current Time.time go to the database; total_amount
			// and the in-memory last_refresh stay as they are.
			String sql="update md_campaign_limit set total_amount_left="+campaignLimit.total_amount_left.get()+",last_refresh='"+Time.time+"'"+" where campaign_id="+id;
			Para.sqlServer.execute(sql);
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
	}
	
	public String toString(boolean flag)
	{
		try
		{
			StringBuilder sb=new StringBuilder();
			String result="id="+id+",name="+name+",type="+type+"\r\n";
			
			// The short form is just the id, name and type line.
			if (!flag)
			{
				return result;
			}
			
			sb.append(result);
			
			if (campaignLimit!=null)
			{
				result="campaignLimit="+campaignLimit.toString()+"\r\n";
				sb.append(result);
			}
			
			result="publication_target="+publication_target+",quality_target="+quality_target+",country_target="+country_target+",priority="+priority+",creative_show_rule="+creative_show_rule+",time_target="+time_target+"\r\n";
			sb.append(result);
			
			if (targetings.size()>0)
			{
				result="targetings="+targetings.size()+"\r\n";
				sb.append(result);
				
				for (Map.Entry<String, ArrayList<CampaignTargeting>> entry : targetings.entrySet())
				{
					result=entry.getKey()+":";
					sb.append(result);
					ArrayList<CampaignTargeting> list=entry.getValue();
					for (CampaignTargeting campaignTargeting : list)
					{
						result=campaignTargeting.toString();
						sb.append(result);
					}
				}
			}
			
			result=sb.toString();
			return result;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
			return e.getMessage();
		}
	}
}
