/*
 * Keeps a growable table of long keys in ascending order, each paired with the string at the same
 * index in a parallel array. The add method uses find to binary-search the insertion slot and
 * refuses keys already present. over then trims both arrays to the filled length, after which
 * getMatch searches the same way. A zero key marks an unused slot, so the searches treat zero as
 * larger than any key.
 */
package com.quabevik.util.array;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchArray
{
	private static Logger logger = LoggerFactory.getLogger(MatchArray.class.getName());
	// 数据定义
	private long cookies[];
	/**
	 * matchs[i] is the string for cookies[i]. The count of filled slots is kept in last, which add
	 * increments and over uses as the trimmed length.
	 */
	private String matchs[];
	// 数据大小
	private int last;

	public MatchArray(int len)
	{
		// 初始化主索引数组
		cookies = new long[len];
		matchs = new String[len];
	}

	/**
	 * 清理数组
	 */
	public void clear()
	{
		// After clear, find returns 0 and getMatch ends in its caught exception and returns the
		// empty string.
		cookies = null;
		matchs = null;
	}

	public long[] getCookies()
	{
		return cookies;
	}

	public String[] getMatchs()
	{
		return matchs;
	}

	/**
	 * 查找值,一般用于赋值寻找插入位置
	 */
	public int find(long num)
	{
		if (cookies == null)
			return 0;
		try
		{
			int iIndex = 0;
			int iStart = 0;
			// The search covers the first last slots. With cookies 10,20,30 followed by zeros and
			// last=3, find(25) probes 20, then 30, and returns 2. find(35) ends at slot 3, which
			// is empty, and returns 3.
			int iEnd = last;
			while (iEnd > iStart)
			{
				iIndex = (iStart + iEnd) / 2;
				long unit = cookies[iIndex];
				if (num == unit)
				{
					// -1 means the key is already stored or an exception occurred, and
					// add(long,String) then stores nothing.
					return -1;
				}
				else if (num < unit || unit == 0)
				{
					iEnd = iIndex - 1;
				}
				else if (num > unit)
				{
					iStart = iIndex + 1;
				}
			}
			if (iStart < cookies.length && cookies[iStart] == num)
			{
				return -1;
			}
			return iStart;
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
		return -1;
	}

	public String getMatch(long cookie)
	{
		try
		{
			int iIndex = 0;
			int iStart = 0;
			int iEnd = last;
			while (iEnd > iStart)
			{
				iIndex = (iStart + iEnd) / 2;
				long unit = cookies[iIndex];
				if (cookie == unit)
				{
					return matchs[iIndex];
				}
				else if (cookie < unit || unit == 0)
				{
					iEnd = iIndex - 1;
				}
				else if (cookie > unit)
				{
					iStart = iIndex + 1;
				}
			}
			if (iStart < cookies.length && cookies[iStart] == cookie)
			{
				return matchs[iStart];
			}
			// An absent key and a key stored with an empty string both yield the empty string.
			return "";
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
		return "";
	}

	/**
	 * 添加元素
	 */
	public boolean add(long cookie, String match, int iStart)
	{
		try
		{
			// Grows before inserting once fewer than 100 spare slots remain: by 100 below length
			// 100, otherwise by a quarter, so 400 becomes 500.
			if (iStart >= cookies.length || last + 100 >= cookies.length)
			{
				long oldCookies[] = cookies;
				String oldMatchs[] = matchs;
				int size = 0;
				if (cookies.length < 100)
					size = cookies.length + 100;
				else
					size = cookies.length + cookies.length / 4;
				cookies = new long[size];
				System.arraycopy(oldCookies, 0, cookies, 0, oldCookies.length);
				matchs = new String[cookies.length];
				System.arraycopy(oldMatchs, 0, matchs, 0, oldMatchs.length);
			}
			long unit = cookies[iStart];
			if (unit == 0)
			{
				cookies[iStart] = cookie;
				matchs[iStart] = match;
			}
			else if (cookie < unit)
			{
				// Shifts entries from iStart one place right to open the slot, dropping whatever
				// sits in the final array position.
				System.arraycopy(cookies, iStart, cookies, iStart + 1, cookies.length - iStart - 1);
				cookies[iStart] = cookie;
				System.arraycopy(matchs, iStart, matchs, iStart + 1, matchs.length - iStart - 1);
				matchs[iStart] = match;
			}
			else
			{
				// A larger key goes just after iStart, so the tail from iStart+1 shifts instead.
				System.arraycopy(cookies, iStart + 1, cookies, iStart + 2, cookies.length - iStart - 2);
				cookies[iStart + 1] = cookie;
				System.arraycopy(matchs, iStart + 1, matchs, iStart + 2, matchs.length - iStart - 2);
				matchs[iStart + 1] = match;
			}
			last++;
			return true;
		}
		catch (Exception e)
		{
			logger.error(iStart + "," + cookies.length, e);
		}
		return false;
	}

	/**
	 * 添加元素
	 */
	public boolean add(long cookie, String match)
	{
		try
		{
			int iStart = find(cookie);
			if (iStart < 0)
			{
				return false;
			}
			return add(cookie, match, iStart);
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
		return false;
	}

	/**
	 * 结束更新实体数组
	 */
	public void over()
	{
		try
		{
			long[] oldCookies = cookies;
			// Afterwards the array length equals last, so the next add grows the arrays again.
			cookies = new long[last];
			System.arraycopy(oldCookies, 0, cookies, 0, cookies.length);
			String[] oldMatchs = matchs;
			matchs = new String[cookies.length];
			System.arraycopy(oldMatchs, 0, matchs, 0, matchs.length);
		}
		catch (Exception e)
		{
			logger.error("exception", e);
		}
	}
}
