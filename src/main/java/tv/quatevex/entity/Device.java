/*
 * Describes one device, with its id, type, name, model and brand. toString builds a single
 * CRLF-terminated line and skips any text field that is null.
 */
package tv.quatevex.entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Device
{
	private static Logger logger=LoggerFactory.getLogger(Device.class.getName());

	//品牌id
	public int id;
	//类型
	public int type;
	//品牌名
	public String name;
	//型号
	public String movement;
	//品牌
	public String brand;
	
	public Device(int _id,int _type,String _name,String _movement,String _brand)
	{
		id=_id;
		type=_type;
		name=_name;
		movement=_movement;
		brand=_brand;
	}
	
	public String toString()
	{
		try
		{
			// Example: id 3, type 1, with only brand "X" set, gives "id=3,type=1,brand=X".
			String result="id="+id+",type="+type;
			if (name!=null)
			{
				result+=",name="+name;
			}
			if (movement!=null)
			{
				result+=",movement="+movement;
			}
			if (brand!=null)
			{
				result+=",brand="+brand;
			}
			result+="\r\n";
			return result;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
			return e.getMessage();
		}
		
	}
}
