/*
 * Runs a blocking Netty HTTP server on the given port. Each connection's pipeline decodes requests
 * for HttpServerHandler and encodes its responses. start returns only after the listening channel
 * closes or binding fails.
 */
package tv.quatevex.adv;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;

public class HttpServer
{
	public void start( int port ) throws Exception
	{
		// The boss group accepts connections, and the worker group handles I/O on the accepted
		// channels.
		EventLoopGroup bossGroup = new NioEventLoopGroup();
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		try
		{
			ServerBootstrap b = new ServerBootstrap();
			b.group( bossGroup , workerGroup ).channel( NioServerSocketChannel.class ).childHandler( new ChannelInitializer<SocketChannel>()
			{
				@Override
				public void initChannel( SocketChannel ch ) throws Exception
				{
					ch.pipeline().addLast( new HttpResponseEncoder() );
					ch.pipeline().addLast( new HttpRequestDecoder() );
					// Added last, so it receives decoded requests, and its writes pass outward
					// through the encoder.
					ch.pipeline().addLast( new HttpServerHandler() );
				}
			} );
			b.bind( port ).sync().channel().closeFuture().sync();
		}
		finally
		{
			// Runs after close or a failed bind, releasing both groups' threads.
			workerGroup.shutdownGracefully();
			bossGroup.shutdownGracefully();
		}
	}
}
