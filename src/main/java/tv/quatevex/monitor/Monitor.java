/*
 * Keeps a static registry of monitor handlers keyed by Name, which init fills and getMonitor
 * reads. Callers store the raw query with setPara and then call result(). result() parses the
 * query into a map and passes both to the subclass's abstract result. Any exception on that path
 * becomes the ERROR code.
 */
package tv.quatevex.monitor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Monitor
{
	private static Logger	logger	= LoggerFactory.getLogger(Monitor.class.getName());
	/**
	 * Keys are Name.toString() values, so getMonitor finds nothing until init has registered that
	 * name.
	 */
	public static HashMap<String, Monitor> mMonitors = new HashMap<String, Monitor>();
	
	public static final String ERROR = "0";		
	public static final String OK = "1";		//正常

	
	 Name mName;
	 String mPara;

	
	public Monitor(Name name)
	{
		mName=name;
	}

	 public void setPara(String para) {
	        try {
	            // Decoding runs once over the whole string, before the split, so an encoded '&' or
	            // '=' becomes a separator.
	            para = URLDecoder.decode(para, "UTF-8");
	        } catch (UnsupportedEncodingException ex) {
	        }
	        mPara = para;
	    }

	 
	 	/**
	 	 * Splits on '&' and then on '='. A part with no '=' ('a' alone) maps to an empty string,
	 	 * and for 'a=1&a=2' the later pair wins, giving a=2.
	 	 */
	 	private HashMap<String, String> getParas(String info)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			try
			{
				String[] temp =info.split("\\&");
				for(int i = 0;i<temp.length;i++)
				{
					String[] tmp = temp[i].split("\\=");
					if(tmp.length>1)
					{						
						 map.put(new String(tmp[0]),new String(tmp[1]));
					}
					else
					{
						 map.put(new String(tmp[0]),"");
					}
				}				
				return map;
			}
			catch (Exception ex)
			{
				logger.error("exception", ex);
			}
			return map;
		}

	 protected abstract String result(String para,HashMap<String, String> map);
	 public String result()
	 {
		 try
		 {
			 	HashMap<String, String> map = this.getParas(mPara);
			 	return this.result(mPara, map);
		 }
		 catch(Exception ex)
		 {
			 logger.error("error "+ex.getMessage());
			 return ERROR;
		 }
	 }
	 
	 public static void init(Name ...names)
	 {
		 System.out.println("Monitor init="+names);
		
		for (Name name : names)
		{
			System.out.println("Monitor init="+name);
			switch (name)
			{
				case WASU:
					mMonitors.put(name.toString(), new MonitorWasu(name));
				break;
				
			}
		}
	 }
	 
	 public static Monitor getMonitor(Name type)
	 {
		 switch(type)
		 {
			 case WASU:
				 return mMonitors.get(Name.WASU.toString());
		 }						
		 return null;
	 }

	public static void main(String[] args)
	{

	}


}
