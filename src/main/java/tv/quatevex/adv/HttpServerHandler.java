/*
 * Netty inbound handler for the ad server's HTTP endpoints, answering once per connection.
 * channelRead stores the head from an HttpRequest message and acts when an HttpContent message
 * arrives. It picks the client IP, routes by URI prefix to ad, monitor, track, partner or click
 * handling, or to a command interface open only to direct loopback callers. It then writes a text
 * reply or a 302 redirect and closes the channel. The fields request, addinfo and info outlive
 * each message.
 */
package tv.quatevex.adv;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.monitor.Monitor;
import tv.quatevex.monitor.Name;
import tv.quatevex.request.RequestAd;

public class HttpServerHandler extends ChannelInboundHandlerAdapter
{
	private static Logger logger = LoggerFactory.getLogger( HttpServerHandler.class.getName() );
	/**
	 * Holds the latest HttpRequest head; content arriving before any head is ignored.
	 */
	HttpRequest request = null;
	private String addinfo = "";
	private String info = "";

	/**
	 * Splits a query on & and then on =, without URL-decoding. "a=1&b" gives a→1 and b→"", "a=1=2"
	 * keeps only 1, and a repeated key keeps its last value. An empty string yields one entry with
	 * an empty key and value.
	 */
	private HashMap<String,String> getPara( String input )
	{
		HashMap<String,String> map = new HashMap<String,String>();
		try
		{
			String[] temp = input.split( "\\&" );
			for( int i = 0;i < temp.length;i++ )
			{
				String[] tmp = temp[i].split( "\\=" );
				if( tmp.length > 1 )
				{
					map.put( new String( tmp[0] ) , new String( tmp[1] ) );
				}else{
					map.put( new String( tmp[0] ) , "" );
				}
			}
		}
		catch( Exception e )
		{
			logger.error( "exception" , e );
		}
		return map;
	}

	@Override
	public void channelRegistered( ChannelHandlerContext ctx ) throws Exception
	{
		super.channelRegistered( ctx );
		ctx.flush();
	}

	@Override
	public void exceptionCaught( ChannelHandlerContext ctx , Throwable cause )
			throws Exception
	{
		ctx.close();
		cause.printStackTrace();
		logger.error( cause.getMessage() );
	}

	@Override
	public void channelRead( ChannelHandlerContext ctx , Object msg ) throws Exception
	{
		try
		{
			if( msg instanceof HttpRequest )
			{
				request = ( HttpRequest ) msg;
			}
			if( request == null )
				return;
			if( msg instanceof HttpContent )
			{
				String clientIP = request.headers().get("X-Forwarded-For");
				// 管理接口只接受本机直连的请求
				boolean local = clientIP == null && ( ( InetSocketAddress ) ctx.channel().remoteAddress() ).getAddress().isLoopbackAddress();
		        if (clientIP == null) {
		            InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
		            clientIP = insocket.getAddress().getHostAddress();
		        }
				String str = request.getUri();
				// ///////////////////////////////////////////// 不处理的消息，直接断掉
				if( str.equals( "/favicon.ico" ) )
				{
					ctx.close();
					ReferenceCountUtil.release( msg );
					return;
				}
				String clickUrl = null;
				HashMap<String,String> paras = null;
				int cmd = 0;
				// Prefixes are tested in this order, and the first match wins.
				if( str.startsWith( Para.requestPrix ) )// 请求广告接口
				{
					// ////////////////////////////////////////// 主要消息
					addinfo = str.substring( Para.requestPrix.length() );
					paras = getPara( str.substring( Para.requestPrix.length() ) );					
					str = Request.proc( clientIP  , paras , Const.REQUEST_ADV );
					// With a u parameter, an ad request redirects to a fixed base URL followed by
					// info, not to u itself.
					if( paras.containsKey( "u" ) )
					{
						clickUrl = "http://203.0.113.215/macus/location.php?";
					}
				}else if( str.startsWith( Para.monitorPrix ) ){// 广告监测接口
					paras = getPara( str.substring( Para.monitorPrix.length() ) );
					str = Request.proc( clientIP , paras , Const.REQUEST_MONITOR );
					if( paras.containsKey( "u" ) )
					{
						clickUrl = paras.get( "u" );
					}
				}else if( str.startsWith( Para.trackPrix ) ){
					paras = getPara( str.substring( Para.trackPrix.length() ) );
					str = Request.proc( clientIP , paras , Const.REQUEST_TRACK );
				}else if( str.startsWith( Para.hisenseRequestPrix ) ){// 合作方广告接口
					str = str.substring( Para.hisenseRequestPrix.length() );
					RequestAd requestAd = RequestAd.getRequest( Name.HISENSE );
					requestAd.setPara( str );
					str = requestAd.result();
				}else if( str.startsWith( Para.wasuMonitorPrix ) )// 合作方监测接口
				{
					str = str.substring( Para.wasuMonitorPrix.length() );
					Monitor monitor = Monitor.getMonitor( Name.WASU );
					if( monitor != null )
					{
						monitor.setPara( str );
						str = monitor.result();
					}else
						str = "0";
				}else if( str.startsWith( Para.clickPrix ) ){
					paras = getPara( str.substring( Para.clickPrix.length() ) );
					str = Request.proc( clientIP , paras , Const.REQUEST_CLICK );
					if( paras.containsKey( "u" ) )
					{
						clickUrl = paras.get( "u" );
					}
				}else if( str.length() > 2 && local ){//管理接口
					// substring(2) skips the first two URI characters, so "/?cmd=3" gives cmd=3. A
					// non-numeric cmd throws into the outer catch, which closes the channel.
					paras = getPara( str.substring( 2 ) );
					if( paras.containsKey( "cmd" ) )
					{
						cmd = Integer.parseInt( paras.get( "cmd" ) );
						// For cmd 2 and unlisted commands, str stays the request URI, which is
						// echoed back as the body.
						switch( cmd )
						{
							// 停机维护
						case 2:
							Server.stop();
							break;

							// 状态检测
						case 3:
							str = Server.status( paras );
							break;

							// 内存信息
						case 4:
							str = Memory.info();
							break;

						case 5:// 系统垃圾回收
							str = Memory.gc();
							break;

						case 7:// 重新载入数据
							str = reload( paras );
							break;

						case 12:
							str = "version:" + Para.mVersion;
							break;
							// 调试开关及按mac固定返回的xml配置
						case 13:
							if( paras.containsKey( "debug" ) )
							{
								Para.debug = "1".equals( paras.get( "debug" ) );
								str = "debug=" + Para.debug;
							}
							str = "version:" + Para.mVersion + "," + str;
							// A mac parameter replaces the reply with an echo of mac and xml.
							// Semicolon-separated MACs all map to the same xml under the adid key
							// in unitFixedMac, and mac_xml is rebuilt from every unit. For
							// example, mac=a;b, xml=x, adid=7 stores 7→[[a,x],[b,x]] plus a→x and
							// b→x. A MAC listed under several units takes the value iterated last.
							if (paras.containsKey("mac")) {
								String mac = paras.get("mac");
								String xml = paras.get("xml");
								String unit = paras.get("adid");
								if (xml != null) xml = URLDecoder.decode(xml);
								str = "mac=" + mac + "\r\n" + "xml=" + xml;
								if (mac != null && mac.length()>0) {
									String[] macs;
									if (Request.mac_xml == null) {
										Request.unitFixedMac = new HashMap<String,String[][]>();	
										Request.mac_xml = new HashMap<String,String>();
									} 

									macs = mac.split(";");
									String tmp[][] = new String[macs.length][2];
									for( int i = 0 ; i < tmp.length ; i++ )
									{
										tmp[i][0] = macs[i];
										tmp[i][1] = xml;
									}
									Request.unitFixedMac.put(unit, tmp);									
									Request.mac_xml.clear();

									Iterator<Map.Entry<String, String[][]>> it =  Request.unitFixedMac.entrySet().iterator();
									while (it.hasNext()){
										Map.Entry<String, String[][]> entry = it.next();											
										for( String tmp2[] : entry.getValue() )
											Request.mac_xml.put(tmp2[0], tmp2[1]); 
									}										
								} else {										
									// An empty mac drops both maps, removing every fixed-MAC
									// entry.
									Request.unitFixedMac = null;
									Request.mac_xml = null;
								}
							}
							break;
						default:
							break;
						}
					}
				}
				if( paras != null ){
					paras.clear();
				}
				// ///////////////////////////////////////////
				/*
				 * 未处理也要释放解码字段
				 */
				( ( HttpContent ) msg ).content().release();
				// An empty result closes the connection without any response.
				if( str == null || str.isEmpty() )
				{
					ctx.close();
				}else
				{
					//更新状态只有几个接口需要更新
					if (!addinfo.equals("dvapi/config/admaster") && (addinfo != null && !addinfo.isEmpty())) {
						info = addinfo; 
					}
					FullHttpResponse response = new DefaultFullHttpResponse( HttpVersion.HTTP_1_1 , HttpResponseStatus.OK , Unpooled.wrappedBuffer( str.getBytes( "UTF-8" ) ) );
					// Command replies with a non-zero cmd carry no Content-Type.
					if( cmd == 0 )
					{
						response.headers().set( "Content-Type" , "text/plain" );
					}
					response.headers().set( "Content-Length" , response.content().readableBytes() );
					if( clickUrl != null && info != null )
					{
						// A click URL turns the reply into a 302 whose Location is clickUrl plus
						// info. info is then null until the next copy from addinfo.
						response.setStatus(HttpResponseStatus.FOUND);
						response.headers().set("Location",clickUrl+info);
						info=null;						
					}
					// ///////////////////////////////////////////// 写回给客户端
					ctx.channel().writeAndFlush( response ).addListeners( ChannelFutureListener.CLOSE );
				}
			}
		}
		catch( Exception e )
		{
			// Releases the message only while it is still referenced, since its content may
			// already have been released above.
			if( ReferenceCountUtil.refCnt( msg ) > 0 )
				ReferenceCountUtil.release( msg );
			try
			{
				ctx.close();
			}
			catch( Exception e1 )
			{
			}
			logger.error( "exception" , e );
		}
	}

	// 重新载入数据集功能
	private String reload( HashMap<String,String> paras )
	{
		// all triggers every flagged reload. The zone and campaign services are always reloaded
		// and receive paras to pick their own scope.
		try
		{
			// 检查IP拦截
			if( paras.containsKey( "all" ) || paras.containsKey( "blockip" ) )
			{
				Blocked.loadIP();
			}
			// 检查mac拦截
			if( paras.containsKey( "all" ) || paras.containsKey( "blockmac" ) )
			{
				Blocked.loadMac();
			}
			// 加载附加信息到内存
			if( paras.containsKey( "all" ) || paras.containsKey( "lov" ) )
			{
				Para.reload();
			}

			// 检查设备控制
			if( paras.containsKey( "all" ) || paras.containsKey( "device" ) )
			{
				Server.deviceService.reload( paras );
			}
			// 检查广告位控制
			Server.zoneService.reload( paras );
			// 检查campaign控制
			Server.campaignService.reload( paras );
			return "reload success";
		}
		catch( Exception e )
		{
			logger.error( "exception" , e );
			return e.getMessage();
		}
	}

	@Override
	public void channelReadComplete( ChannelHandlerContext ctx )
	{
		ctx.flush();
	}

}
