/*
 * Buffers text lines per log category in memory and appends them to files when fresh is called.
 * add registers each Log in a shared static list. println adds numbered comma-separated lines to
 * that Log's buffer. fresh writes every non-empty buffer to path + date + "-" + category + ".log",
 * honouring each log's interval.
 */
package com.quabevik.util;

import java.io.FileWriter;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	
	private static Logger logger = LoggerFactory.getLogger(Log.class.getName());
		
	private static ArrayList<Log> logs=new ArrayList<Log>();
	
	public static Log add(int cate,String path){
		return add(cate, path,1);
	}
	
	public static Log add(int cate,String path,int time){		
		Log log=new Log();
		log.cate=cate;
		log.path=path;
		log.setInterval(time);
		
		logs.add(log);
		
		return log;
	}
	
	private int cate;
	private String path="";
	private int interval=1;
	private boolean output=true;
	
	private int last;
	private StringBuffer buffer=new StringBuffer();
	private long id;
	
	/**
	 * now is compared with last in the same units as interval; with interval 5 and last 10, the
	 * log is skipped until now reaches 15. An interval of 1 or less writes on every call. The
	 * buffer is swapped for a new one before writing, and an exception ends the loop for the
	 * remaining logs.
	 */
	public static void fresh(String date,int now){
		
		try{
			for(Log log:logs){
				if( log.buffer.length()==0 
						|| (log.interval>1 && now<log.last+log.interval) ) continue;
			
				log.last=now;
				
				FileWriter fw = new FileWriter(log.path + date +"-"+log.getCate()+".log",true);
				String str=log.buffer.toString();
				log.buffer=new StringBuffer();
				fw.write(str);
				fw.close();
			}
		}catch(Exception e){
			logger.error("exception", e);
		}
	}
	
	public void println(String time,String memo){
		try{
			if(isOutput()){
				// Each line is id, time and memo joined by commas and ended with CRLF. id starts
				// at 0 and rises by one for each line buffered while output is on.
				String str=id++ +","+ time +","+ memo +"\r\n";
				buffer.append(str);
			}
		}catch(Exception e){
			logger.error("exception", e);
		}
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setOutput(boolean output) {
		this.output = output;
	}

	public int getCate() {
		return cate;
	}

	public boolean isOutput() {
		return output;
	}	
	
}
