/*
 * Holds a campaign's cap type, its total amount and the amount still left, plus the last refresh
 * text. The two amounts are AtomicLongs, so they can be read and changed atomically from several
 * threads. Campaign.saveLimit writes total_amount_left back to the database, and toString reports
 * both amounts.
 */
package tv.quatevex.entity;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CampaignLimit
{
	private static Logger logger=LoggerFactory.getLogger(CampaignLimit.class.getName());

	//限制类型
	public byte cap_type;
	//总数限制
	public AtomicLong total_amount;
	//还可运行数量
	public AtomicLong total_amount_left;
	//最后一次时间
	public String last_refresh;
	
	/**
	 * The int arguments are widened into the AtomicLong fields.
	 */
	public CampaignLimit(byte _cap_type,int _total_amount,int _total_amount_left,String _last_refresh)
	{
		cap_type=_cap_type;
		total_amount=new AtomicLong();
		total_amount.set(_total_amount);
		
		total_amount_left=new AtomicLong();
		total_amount_left.set(_total_amount_left);
		
		last_refresh=_last_refresh;
	}
	
	public String toString()
	{
		try
		{
			String result="cap_type="+cap_type+",total_amount="+total_amount.get()+",total_amount_left="+total_amount_left.get();
			return result;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
			return e.getMessage();
		}
	}
}
