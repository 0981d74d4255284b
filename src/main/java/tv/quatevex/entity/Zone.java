package tv.quatevex.entity;

import java.util.HashMap;

/**
 * 广告位
 *
 */
public class Zone
{
	//id
	public int id;
	//应用id
	public int publication_id;
	//位置的hash
	public String hash;
	//名称
	public String name;
	//类型
	public byte type;
	//宽度
	public int width;
	//高度
	public int height;
	//轮播频率
	public int refresh;
	//频道
	public String channel;
	//最后一次request
	public int lastrequest;
	//描述
	public String description;
	
	//广告位投放的品牌型号
	public HashMap<String,AdUnitDevice> adUnitDevices;
	
	/**
	 * adUnitDevices is not created here and stays null until assigned.
	 */
	public Zone(int _id)
	{
		id=_id;
	}
}
