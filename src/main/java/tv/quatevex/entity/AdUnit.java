/*
 * Holds one creative unit's settings and keeps an in-memory impression counter that it writes into
 * md_reporting, one row per creative, date and hour. addImpression is synchronized, so the
 * counter, latestHour and latestUpdate change together under one lock. It writes to the database
 * only when Time.now has moved on since the last write. When the hour changes, it checks whether
 * that hour already has a row, then either inserts or updates it. matchSize treats a zero width or
 * height as matching any screen, and every method logs its exceptions instead of throwing them.
 */
package tv.quatevex.entity;

import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.adv.Para;
import tv.quatevex.adv.Request;
import tv.quatevex.adv.Time;

public class AdUnit
{
	private static Logger logger=LoggerFactory.getLogger(AdUnit.class.getName());

	//广告主单位id
	public int adv_id;
	//广告计划
	public Campaign campaign;
	//素材单位hash
	public String unit_hash;
	//素材单位类型
	public byte adv_type;
	//广告宽度
	public int adv_width;
	//广告高度
	public int adv_height;
	//点击链接
	public String adv_click_url;
	//跳转类型
	public String adv_click_url_type;
	//打开链接方式
	public String adv_click_opentype;
	//计费曝光链接
	public String adv_impression_tracking_url;
	//iresearch第三方监播链接
	public String adv_impression_tracking_url_iresearch;
	//admaster第三方监播链接
	public String adv_impression_tracking_url_admaster;
	//尼尔森第三方监播链接
	public String adv_impression_tracking_url_nielsen;
	//文件hash1
	public String file_hash_1;
	//文件hash2
	public String file_hash_2;
	//外网素材url
	public String adv_creative_url;
	//外网素材url2
	public String adv_creative_url_2;
	//外网素材url3
	public String adv_creative_url_3;
	//二方源码
	public String adv_chtml;
	//兼容mraid
	public byte adv_mraid;
	
	/**
	 * Counts impressions since the last reset; the insert or update writes it as both
	 * total_requests and total_impressions.
	 */
	public AtomicInteger impression=new AtomicInteger();
	/**
	 * Starts at -1 so the first call always runs the existence query for the current hour.
	 */
	public int latestHour=-1;
	public int latestUpdate=0;
	
	public AdUnit(int _adv_id)
	{
		adv_id=_adv_id;
	}
	
	public synchronized void addImpression(Request request)
	{
		try
		{
			// The count goes up before the throttle check, so impressions from skipped calls still
			// reach the next write.
			int total=impression.incrementAndGet();
			
			// Only the first call at each Time.now value goes on to write; later calls at the same
			// value return right after counting.
			if (Time.now-latestUpdate<1)
			{
				return;
			}
			else
			{
				latestUpdate=Time.now;
			}
			
			boolean isAdd=true;
			
			if (Time.hour!=latestHour)
			{
				//新的小时：查询本小时是否已有报表记录
				latestHour=Time.hour;
				
				// An existing row for this creative, date and hour means the hour was already
				// recorded, so the code updates it instead of inserting a second row.
				String sql = "select * from md_reporting where creative_id="+adv_id+" and date='"+Time.date+"' and hours="+Time.hour;
	    		ResultSet rs=Para.sqlServer.select(sql);
	    		// Moving to the last row makes getRow return the row count's position, which is 0
	    		// when the query found nothing.
	    		rs.last();
	    		if (rs.getRow()>0)
	    		{
	    			isAdd=false;
	    		}
	    		rs.close();
			}
			else
			{
				// Same hour as the previous write, so the row inserted or found earlier is
				// updated.
				isAdd=false;
			}
			
			String sql="";
			
    		if (isAdd)
    		{
    			// The new hour's row starts at this impression; for example, a counter at 57
    			// becomes 1 and the insert writes 1.
    			impression.set(total=1);
    			sql="insert into md_reporting(type,time_stamp,date,day,month,year,publication_id,zone_id,campaign_id,creative_id,total_requests,total_impressions,hours) values('1','"+Time.now+"','"+Time.date+"','"+Time.day+"','"+Time.month+"','"+Time.year+"','";
    			// Without a zone, the row stores 0 for both publication_id and zone_id; a missing
    			// campaign likewise stores 0.
    			if (request.zone!=null)
    			{
    				sql+=request.zone.publication_id+"','"+request.zone.id;
    			}
    			else
    			{
    				sql+="0','0";
    			}
    			sql+="','";
    			if (campaign!=null)
    			{
    				sql+=campaign.id;
    			}
    			else
    			{
    				sql+="0";
    			}
    			sql+="','"+adv_id+"','"+total+"','"+total+"','"+Time.hour+"')";
    		}
    		else
    		{
    			sql="update md_reporting set total_requests="+total+",total_impressions="+total+" where creative_id="+adv_id+" and date='"+Time.date+"' and hours="+Time.hour;
    		}
    		Para.sqlServer.update(sql);
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
	}
	
	public boolean matchSize(Request request)
	{
		try
		{
			Para.debug("AdUnit matchSize "+request.screen_width+","+request.screen_height+","+adv_width+","+adv_height);
			// Example: adv_width 0 and adv_height 1080 match any screen that is 1080 high,
			// whatever its width.
			if ((adv_width==0 || adv_width==request.screen_width) && (adv_height==0 || adv_height==request.screen_height))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
		return false;
	}
	
	/**
	 * With flag false it returns only the id line; with true it adds the campaign budget when one
	 * is set, plus the size and type fields.
	 */
	public String toString(boolean flag)
	{
		try
		{
			String result="AdUnit:adv_id="+adv_id;
			
			if (!flag)
			{
				result+="\r\n";
				return result;
			}
			
			if (campaign!=null && campaign.campaignLimit!=null)
				result+=",campaign(id="+campaign.id+",total_amount="+campaign.campaignLimit.total_amount.get()+",total_amount_left="+campaign.campaignLimit.total_amount_left.get()+")\r\n";
			
			result+=" unit_hash="+unit_hash+",adv_type="+adv_type+",adv_width="+adv_width+",adv_height="+adv_height+"\r\n";
			
			return result;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
			return e.getMessage();
		}
	}
}
