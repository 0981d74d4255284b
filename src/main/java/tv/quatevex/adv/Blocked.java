/*
 * Holds static blocklists read from database tables: a set of MD5 digests of MAC addresses and a
 * list of numeric IP ranges. loadMac and loadIP append rows to the existing collections and keep
 * earlier entries, while the check methods test membership. Because stored MACs are hashed,
 * isMacAddressBlocked and status match only when they are given the digest, not the raw address.
 */
package tv.quatevex.adv;

import com.quabevik.util.IP;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//广告拦截检测类
public class Blocked
{
	private static Logger logger = LoggerFactory.getLogger( Blocked.class.getName() );
	private static HashSet<String> macs = new HashSet<String>();
	private static ArrayList<BlockIP> ips = new ArrayList<BlockIP>();

	// 加载macs拦截
	public static void loadMac()
	{
		try
		{
			String str = "select * from md_block_mac";
			ResultSet rs = Para.sqlServer.select( str );
			// Moving to the last row yields the row count. Zero rows return early; otherwise the
			// cursor rewinds. This needs a scrollable JDBC result set.
			rs.last();
			if( rs.getRow() == 0 ){
				return;
			}
			rs.beforeFirst();
			while( rs.next() )
			{
				macs.add( MD5Util.GetMD5Code(rs.getString( "mac_address" )) );
			}
		}
		catch( Exception e )
		{
			logger.error( "exception" , e );
		}
	}

	public static String status( HashMap<String,String> paras )
	{
		try
		{
			String str = "";
			if( paras.containsKey( "mac" ) )
			{
				String mac = paras.get( "mac" );
				str = "mac=" + mac;
				if( macs.contains( mac ) )
				{
					str += " exist";
				}else{
					str += " unexist";
				}
			}else{
				// Without a mac parameter the text starts with a comma, so an empty query yields
				// ",macs=N,ips=M" plus a line break.
				str += ",macs=" + macs.size();
			}
			if( paras.containsKey( "ip" ) )
			{
				String ip = paras.get( "ip" );
				str += ",IP=" + ip;
				long lIP = IP.getIP( ip );
				str += ",lIP=" + lIP;
				if( isIPAddressBlocked( ip ) )
				{
					str += " exist";
				}else{
					str += " unexist";
				}
			}else{
				str += ",ips=" + ips.size();
			}

			str += "\r\n";
			return str;
		}catch( Exception e ){
			logger.error( "exception" , e );
			return e.getMessage();
		}
	}

	// 加载IP拦截
	public static void loadIP()
	{
		try
		{
			String str = "select * from md_block_ip";
			ResultSet rs = Para.sqlServer.select( str );
			rs.last();
			if( rs.getRow() == 0 ){
				return;
			}
			rs.beforeFirst();
			while( rs.next() )
			{
				BlockIP ip = new BlockIP( rs.getLong( "ip_start" ) , rs.getLong( "ip_end" ) );
				ips.add( ip );
			}
		}catch( Exception e ){
			logger.error( "exception" , e );
		}
	}

	// 检测MacAddress是否被拦截
	public static boolean isMacAddressBlocked( String mac )
	{
		try{
			if( mac == null || macs.isEmpty())
				return false;
			return macs.contains( mac );
		}catch( Exception e ){
			logger.error( "exception" , e );
		}
		return false;
	}

	// 检测IPAddress是否被拦截
	public static boolean isIPAddressBlocked( String sIP ){
		try
		{
			if( sIP == null || ips.isEmpty() )
				return false;
			long lIP = IP.getIP( sIP );
			// Linear scan with inclusive bounds: a range 100 to 200 blocks both 100 and 200.
			for( BlockIP ip : ips )
			{
				if( lIP >= ip.ip_start && lIP <= ip.ip_end )
				{
					return true;
				}
			}
		}catch( Exception e ){
			logger.error( "exception" , e );
		}
		return false;
	}
}
