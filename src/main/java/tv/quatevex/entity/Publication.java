/*
 * Describes one publication and prints it for logs. toString(false) gives only the id line, and
 * toString(true) adds the other fields, skipping null strings.
 */
package tv.quatevex.entity;

/**
 * 应用
 *
 */
public class Publication
{
	public int id;
	public int creator_id;
	public String status;
	public int type;
	public String name;
	public String description;
	public int lastrequest;
	
	public Publication(int _id)
	{
		id=_id;
	}
	
	public String toString(boolean flag)
	{
		String result="id="+id;
		
		if (!flag)
		{
			result+="\r\n";
			return result;
		}
		
		result+=",creator_id="+creator_id;
		if (status!=null)
		{
			result+=",status="+status;
		}
		result+=",type="+type;
		if (name!=null)
		{
			result+=",name="+name;
		}
		if (description!=null)
		{
			result+=",description="+description;
		}
		result+=",lastrequest="+lastrequest+"\r\n";
		return result;
	}
}
