/*
 * Holds one JDBC connection to a MySQL or Oracle database, built by the static factories add and
 * addOracle, which return null if loading the driver or connecting fails. select, oracleSelect and
 * execute run at once, and each reopens the connection from the stored url and credentials if it
 * was closed. Statements passed to update are only queued. flush, which bye and over also call,
 * drains that queue and runs each statement through execute in order.
 */
package com.quabevik.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQL {
	private static Logger logger=LoggerFactory.getLogger(SQL.class.getName());
	public static SQL add(String ip,int port,String user,String pass,String db){
		try{
			SQL sql=new SQL();
			sql.ip=ip;
			sql.port=port;
			sql.user=user;
			sql.pass=pass;
			sql.url = "jdbc:mysql://MYSQL_IP:MYSQL_PORT/MYSQL_DB?useUnicode=true&characterEncoding=utf-8";
			sql.url=sql.url.replaceAll("MYSQL_IP", ip);
			sql.url=sql.url.replaceAll("MYSQL_PORT", port+"");
			sql.url=sql.url.replaceAll("MYSQL_DB", db);
			
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			sql.con = DriverManager.getConnection(sql.url, sql.user, sql.pass);
			DriverManager.setLoginTimeout(99999999);
			return sql;
		}catch(Exception e){
			logger.error("exception", e);
			return null;
		}
	}
	
	public static SQL addOracle(String ip,int port,String user,String pass,String db){
		try{
			SQL sql=new SQL();
			sql.ip=ip;
			sql.port=port;
			sql.user=user;
			sql.pass=pass;
			// Thin driver form host:port:db; port 1521 and db ORCL give jdbc:oracle:thin:@ + ip +
			// :1521:ORCL.
			sql.url="jdbc:oracle:thin:@"+ip+":"+port+":"+db;
			
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			sql.con = DriverManager.getConnection(sql.url, sql.user, sql.pass);
			return sql;
		}catch(Exception e){
			logger.error("exception", e);
			return null;
		}
	}

	public int flush_time=3;
	public int last_conn;
	public int conn_time=3*60*100;
	
	private String url;
	
	public Connection con;
	public String ip;
	public int port;
	public String user;
	public String pass;
	
	private Vector inBuf = new Vector();
	private Vector outBuf = new Vector();

	public void bye(){
		try{
			this.flush();
			con.close();
		}catch(Exception e){
			logger.error("exception", e);
		}
	}
	
	public ResultSet select(String SQLString){
		try{
			if(con.isClosed())	con=DriverManager.getConnection(url, user, pass);
			Statement stmt = con.createStatement();
			// The statement closes once the returned ResultSet is closed, so the caller must close
			// rs to release both.
			stmt.closeOnCompletion();
			ResultSet rs = stmt.executeQuery(SQLString);
			return rs;
		}catch(Exception e){
			logger.error("exception", e);
			return null;
		}
	}
	public ResultSet oracleSelect(String sqlString) {
		try {
			if (con.isClosed())
				con = DriverManager.getConnection(url, user, pass);
			// Unlike select, this statement is not set to close on completion.
			PreparedStatement psmt = con.prepareStatement(sqlString);
			ResultSet rs = psmt.executeQuery();
			return rs;
		} catch (Exception e) {
			logger.error("exception", e);
			return null;
		}
	}
	
	/**
	 * Only queues the text; nothing reaches the database until flush.
	 */
	public void update(String sql){		
		inBuf.add(sql);
	}
	
	/**
	 * On any failure this logs the statement text and returns false; try-with-resources closes the
	 * statement on both paths.
	 */
	public boolean execute(String SQLString){
		try{
			if(con.isClosed())	con=DriverManager.getConnection(url, user, pass);
			try(Statement stmt = con.createStatement()){
				stmt.executeUpdate(SQLString);
			}
		
		} catch(Exception e){
			logger.error("exception sql="+SQLString, e);
			return false;
		}
		return true;
	}
	
	/**
	 * The queue is copied and emptied under inBuf's lock, so statements queued while this runs
	 * wait for the next flush. Results from execute are ignored, so one failed statement does not
	 * stop the rest.
	 */
	public void flush(){
		try{
			if( inBuf.isEmpty() ) return;
			
			int i=0;
			synchronized(inBuf){
				outBuf=(Vector<String>)inBuf.clone();
				inBuf.clear();
			}
		
			String sql;
			for(i=0;i<outBuf.size();i++){
				sql=(String)outBuf.get(i); 
				logger.trace("flush update[user="+ user +"] - ("+ sql +")");
				execute(sql); 
			}
			outBuf.clear();

		}catch(Exception e){
			logger.error("exception", e);
		}
	}
	
	public void over(){
		try{
			flush();
			con.close();
		}catch(Exception e){
			logger.error("exception", e);
		}
	}
	
	/**
	 * Returns the input unchanged if encoding throws; decode below does the same.
	 */
	public static String encode(String str){
		try{
			return URLEncoder.encode(str, "UTF-8");
		}catch(Exception e){
			return str;
		}
	}
	public static String decode(String str){
		try{
			return URLDecoder.decode(str, "UTF-8");
		}catch(Exception e){
			return str;
		}
	}
}
