/*
 * Abstract string-keyed cache. detail returns a cached CacheUnit, or on a miss asks the subclass's
 * loadUnit and stores the result. Every unit it returns gets its time stamped in epoch seconds.
 * Counters of calls and hits feed the status text.
 */
package com.quabevik.util.cache;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 顶级内存数据库抽象类，技能
 * 1.加载到内存
 * 2.缓存实现控制
*/public abstract class CacheManager implements ICacheManager
{
	private static Logger logger = LoggerFactory.getLogger(CacheManager.class.getName());
	// 数据内存映像
	private HashMap<String, Object> cache;
	private int capacity;// 容量

	// 缓存实现控制
	private int nInvoke = 0;
	private int nCache = 0;

	public CacheManager()
	{
		cache = new HashMap<String, Object>();
		capacity = 1000000;
	}

	@Override
	public void add(String key, Object obj, boolean database)
	{
		try
		{
			// The database flag plays no part here. The object is stored as given and replaces any
			// earlier value for the key.
			cache.put(key, obj);
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
	}

	public Object detail(String key)
	{
		try
		{
			nInvoke++;
			// Because of this cast, a stored value that is not a CacheUnit ends in the caught
			// exception and null is returned.
			CacheUnit unit = (CacheUnit) cache.get(key);
			if (unit != null)
			{
				nCache++;
				unit.time = (int) (System.currentTimeMillis() / 1000);
			}
			else
			{
				unit = loadUnit(key, 100);
				if (unit != null)
				{
					unit.time = (int) (System.currentTimeMillis() / 1000);
					cache.put(key, unit);
				}
			}
			return unit;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * 状态检测
	 */
	public String status()
	{
		try
		{
			String str = "<br>" + "TopicValue:capacity=" + capacity + ",pool="
					+ cache.size() + ",invoke=" + nInvoke + ",cache=" + nCache + "<br>";
			return str;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
			return e.getMessage();
		}
	}

	public void fresh()
	{
		try
		{
			if (cache.size() < capacity)
				return;
			for (Map.Entry<String, Object> entry : cache.entrySet())
			{
			}
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
	}
}
