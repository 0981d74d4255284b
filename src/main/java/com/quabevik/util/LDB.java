/*
 * Wraps a LevelDB store opened through the JNI factory, turning every storage exception into a log
 * entry and a null, false or no-op result. setup must succeed before reads and writes do anything.
 * Until then, and after close, database is null and get, delete, put and add return early. add
 * reads the current value and writes back what Util.mergeBytes makes of it and the new bytes.
 */
package com.quabevik.util;

import java.io.File;

import org.fusesource.leveldbjni.JniDBFactory;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.ReadOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDB {
	private static Logger logger = LoggerFactory.getLogger(LDB.class.getName());

	public static ReadOptions ro=new ReadOptions().fillCache(false).verifyChecksums(false);
	
	public DB database = null;
	
	/**
	 * Sizes arrive in MB and are multiplied by 1048576, so a cacheSize of 64 becomes 67108864
	 * bytes. The store lives in databasesHome + "/" + name and is created if missing. On any
	 * failure close() clears a partly set handle and false is returned.
	 */
	public boolean setup(String databasesHome, String name, long cacheSize, int bufferSize, int maxOpenFiles) {
		try {
			Options options = new Options();
			options.cacheSize(cacheSize * 1048576); // cacheSize is in MB
			options.createIfMissing(true);
			options.writeBufferSize(bufferSize * 1048576);
			options.maxOpenFiles(maxOpenFiles);
			database = JniDBFactory.factory.open(new File(databasesHome + "/" + name), options);
			return true;
		} catch (Exception e) {
			close();
			logger.error("exception", e);
		}
		return false;
	}

	public byte[] get(byte[] key) {
		try {
			if (database == null)
				return null;
			return database.get(key);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * Per-call read options: cache decides whether this read fills the block cache, and checksums
	 * decides whether block checksums are verified.
	 */
	public byte[] get(byte[] key,boolean cache, boolean checksums) {
		try {
			if (database == null)
				return null;
			return database.get(key,new ReadOptions().fillCache(cache).verifyChecksums(checksums));
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	public void delete(byte[] key) {
		try {
			if (database == null)
				return;
			database.delete(key);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}
	
	public boolean put(byte[] key, byte[] value) {
		try {
			if (database == null)
				return false;
			database.put(key, value);
			return true;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return false;
	}
	
	/**
	 * Read-modify-write: the stored value, which is null for an absent key, and the new value go
	 * to Util.mergeBytes, and the result replaces the entry.
	 */
	public boolean add(byte[] key, byte[] value) {
		try {
			if (database == null)
				return false;
			byte[] data=database.get(key);
			value=Util.mergeBytes(data, value);
			database.put(key, value);
			return true;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return false;
	}

	public void close() {
		try {
			if (database != null) {
				database.close();
				// Clearing the handle sends later calls down the null-database early return
				// instead of to a closed store.
				database = null;
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}	

}
