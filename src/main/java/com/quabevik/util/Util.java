/*
 * Static helpers in four groups: date and time conversion, day-difference arithmetic, parsing of
 * "key#value|key#value" parameter strings, and byte, array, file and URL utilities. Every date
 * method builds its own SimpleDateFormat per call, so formatting and parsing use the JVM default
 * time zone and no formatter is shared between calls. Day spans are computed with fixed constants
 * of 86400 seconds or 86400000 milliseconds and truncating integer division. Most methods catch
 * exceptions and return a fallback such as 0, -1, "" or null instead of throwing. The logger is
 * the only shared state.
 */
package com.quabevik.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 常用的一些功能
 * 
 */
public class Util {

	/**
	 * Only some exception paths write to this logger; several helpers swallow errors without
	 * logging.
	 */
	private static Logger logger = LoggerFactory.getLogger(Util.class.getName());

	/**
	 * 将以毫秒为单位的时间转化为整型的时间 ： yyMMdd
	 * 
	 * @param time
	 * @return
	 */
	public static int getIntDate(long time) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
			// The six-digit text becomes an int, so leading zeros vanish: a time in January 2005
			// formats as "050101" and returns 50101.
			return Integer.parseInt(formatter.format(time));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 根据字符串前10位获取时间 ： yyMMdd
	 * 
	 * @param str
	 * @return 返回时间
	 */
	public static int getIntDate(String str) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Strings of ten characters or fewer, such as "2013-02-02", are taken as date-only and
			// padded to midnight so the full pattern can parse them.
			if (str.length() < 11) {
				str = str + " 00:00:00";
			}
			Date date = formatter.parse(str);
			formatter = new SimpleDateFormat("yyMMdd");
			return Integer.parseInt(formatter.format(date.getTime()));
		} catch (Exception e) {
			// Any failure, including a null string or unparseable text, yields 0.
			return 0;
		}
	}

	/**
	 * 将以毫秒为单位的时间转化为整型的时间 ： yyyyMM
	 * 
	 * @param time
	 * @return
	 */
	public static int getYearMoth(long time) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
			// For example, a time in March 2013 formats as "201303" and returns 201303.
			return Integer.parseInt(formatter.format(time));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 将以秒为单位的时间转化为整型的时间 ： yyyyMM
	 * 
	 * @param time
	 * @return
	 */
	public static int getYearMoth(int time) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
			// The input is in seconds; widening to long before multiplying by 1000 keeps a value
			// like 1361543471 from overflowing int.
			return Integer.parseInt(formatter.format(((long) time) * 1000));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取标准时间 传入以秒为单位的时间 输出 2013-02-22 22:31:11
	 * 
	 * @param time
	 * @return
	 */
	public static String getDetailDate(int time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// No try block here, unlike the int-returning variants.
		String dateString = formatter.format(((long) time) * 1000);
		return dateString;
	}

	/**
	 * 获取标准时间 传入以毫秒为单位的时间 输出 2013-02-22 22:31:11
	 * 
	 * @param time
	 * @return
	 */
	public static String getDetailDate(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(time);
		return dateString;
	}

	/**
	 * 获取昨天的日期
	 * 
	 * @return 年-月-日
	 */
	public static String getYesterday() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Subtracts exactly 24 hours in milliseconds from now, then formats the resulting date in
		// the default time zone.
		String dateString = formatter.format(System.currentTimeMillis() - 86400000);
		return dateString;
	}

	/**
	 * 获取传入时间戳的详细时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime(long time) {
		// Milliseconds follow a colon rather than a dot, for example "2013-02-22 22:31:11:042".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String dateString = formatter.format(time);
		return dateString;
	}

	/**
	 * 从毫秒单位的时间获取月日时分秒 格式：06-22 22:31:11
	 * 
	 * @param time
	 * @return
	 */
	public static String getDate(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		String dateString = formatter.format(time);
		return dateString;
	}

	/**
	 * 根据毫秒单位的时间获取yyyyMMdd格式的日期
	 * 
	 * @param time
	 * @return
	 */
	public static int getDay(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = formatter.format(time);
		return Integer.parseInt(dateString);
	}

	/**
	 * 从秒单位的时间获取月日时分秒 格式：06-22 22:31:11
	 * 
	 * @param time
	 * @return
	 */
	public static String getDate(int time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		// The seconds are widened before scaling so the multiplication cannot overflow int.
		long t = ((long) time) * 1000;
		String dateString = formatter.format(t);
		return dateString;
	}

	/**
	 * 根据传入时间距离当前的天数占位 short 类型，最大值为32767
	 * 
	 * @param time
	 * @return
	 */
	public static short getDay(int time) {
		try {
			// Integer division keeps only whole elapsed days: a time 3 days and 5 hours ago gives
			// 3, and a future time gives a negative or zero count; the result fits a short for
			// spans up to 32767 days.
			return (short) ((System.currentTimeMillis() / 1000 - time) / 86400);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取文字的时间，根据不同的返回格式凑时间戳 返回的时间为毫秒
	 * 
	 * @param sDate:字符串的时间格式 2013-02-02 02:02:02 2013-02-02
	 * @return
	 */
	public static long getLongTime(String sDate) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Same date-only padding as getIntDate(String).
			if (sDate.length() < 11) {
				sDate = sDate + " 00:00:00";
			}
			Date date = myFormatter.parse(sDate);
			return date.getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 返回传入时间的秒
	 * 
	 * @param sDate
	 *            :字符串的时间格式 2013-02-02 02:02:02 2013-02-02
	 * @return
	 */
	public static int getDateBegin(String sDate) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (sDate.length() < 11) {
				sDate = sDate + " 00:00:00";
			}
			Date date = myFormatter.parse(sDate);
			// Milliseconds become whole seconds by truncating division, then are narrowed to int.
			int time = (int) (date.getTime() / 1000);
			return time;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 返回传入时间的秒，并且在此基础上增加一天：用于返回结束时间
	 * 
	 * @param sDate
	 * @return
	 */
	public static int getDateEnd(String sDate) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (sDate.length() < 11) {
				sDate = sDate + " 00:00:00";
			}
			Date date = myFormatter.parse(sDate);
			// Adds one day of seconds, so for date-only input "2013-02-02" the result is midnight
			// of 2013-02-03; together with getDateBegin this bounds one day.
			int time = (int) (date.getTime() / 1000 + 86400);
			return time;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 根据传入的日期参数，自动增加num天，返回天的格式 返回格式 yyyy-MM-dd
	 * 
	 * @param sDate
	 * @param num
	 * @return
	 */
	public static String getDate(String sDate, int num) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = myFormatter.parse(sDate);
			// num may be negative; widening first matters because 25 * 86400000 = 2160000000
			// already exceeds the int maximum.
			long time = date.getTime() + ((long) num) * 86400000;
			return myFormatter.format(time);
		} catch (Exception e) {
			// On failure the input is returned unchanged, unlike sibling methods that return 0.
			return sDate;
		}
	}

	/**
	 * 根据传入的字符串天数占位 增加num天，获取 yyyyMMdd格式的日期
	 * 
	 * @param sDate
	 *            必须是yyyy-mm-dd 格式
	 * @param num
	 * @return
	 */
	public static int getDay(String sDate, int num) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = myFormatter.parse(sDate);
			long time = date.getTime() + ((long) num) * 86400000;
			myFormatter = new SimpleDateFormat("yyyyMMdd");
			// For example, "2013-02-28" with num 1 gives 20130301.
			return Integer.parseInt(myFormatter.format(time));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 根据传入的字符串天数占位 增加num天，获取 秒 格式的日期
	 * 
	 * @param sDate
	 *            必须是yyyy-mm-dd 格式
	 * @param num
	 * @return
	 */
	public static int getTime(String sDate, int num) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = myFormatter.parse(sDate);
			long time = date.getTime() + ((long) num) * 86400000;
			// Milliseconds are truncated to seconds and narrowed to int.
			return (int) (time / 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 传入日期与毫秒时间 返回日期相对于传入时间的天数占位：sj1必须是yyyy-MM-dd
	 * 
	 * @param sj1
	 * @param time
	 * @return
	 */
	public static int getTwoDay(String sj1, long time) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		int day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			// Positive when sj1 is later than time; division truncates toward zero, so -1.5 days
			// becomes -1.
			day = (int) ((date.getTime() - time) / 86400000);
		} catch (Exception e) {
			return 0;
		}
		return day;
	}

	/**
	 * 传入两个字符串的日期格式，必须是yyyy-MM-dd 返回字符串日期占位
	 * 
	 * @param sj1
	 * @param sj2
	 * @return
	 */
	public static int getTwoDay(String sj1, String sj2) {
		// A null sj2 returns 1, not 0; other parse failures return 0.
		if (sj2 == null)
			return 1;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		int day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// For example, "2013-02-05" against "2013-02-02" gives 3.
			day = (int) ((date.getTime() - mydate.getTime()) / 86400000);
		} catch (Exception e) {
			return 0;
		}
		return day;
	}

	/**
	 * 传入秒时间和日期yyyy-MM-dd格式，返回秒时间与日期的天数占位
	 * 
	 * @param date
	 *            数据库的秒时间
	 * @param sj2
	 *            传入的时间，格式必须是yyyy-MM-dd
	 * @return
	 */
	public static int getTwoDays(int date, String sj2) {
		if (sj2 == null)
			return 1;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		int day = 0;
		try {
			Date mydate = myFormatter.parse(sj2);
			// date is in seconds and sj2 is converted to seconds at its midnight; a time 36 hours
			// after that midnight gives 1.
			day = (int) ((date - mydate.getTime() / 1000) / 86400);
		} catch (Exception e) {
			return 0;
		}
		return day;
	}

	/**
	 * 获取两个秒时间占位的天数
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int getTwoDays(int date1, int date2) {
		int day = 0;
		try {
			// Plain int arithmetic; inputs 172800 seconds apart give 2.
			day = (date1 - date2) / 86400;
		} catch (Exception e) {
			logger.error("exception", e);
			return 0;
		}
		return day;
	}

	/**
	 * 传入数据库的天数占位，例如 20130203 和其他日期，返回两个日期相对天数占位
	 * 
	 * @param dNum
	 *            数据库天数，例如 20130203
	 * @param sj2
	 *            格式必须是yyyy-MM-dd
	 * @return
	 */
	public static int getTwoDay(int dNum, String sj2) {
		if (sj2 == null)
			return 1;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		int day = 0;
		try {
			// Splits the yyyyMMdd number into parts, e.g. 20130203 becomes "2013-2-3"; the
			// unpadded month and day still parse because SimpleDateFormat accepts fewer digits in
			// numeric fields.
			String sj1 = dNum / 10000 + "-" + (dNum % 10000 / 100) + "-" + dNum % 100;
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			day = (int) ((date.getTime() - mydate.getTime()) / 86400000);
		} catch (Exception e) {
			logger.error("exception", e);
			return 0;
		}
		return day;
	}

	/**
	 * 此方法产生[0,N)的随机数
	 * 
	 * @param n
	 * @return
	 */
	public static int rand(int n) {
		// Math.random lies in [0,1), so for n = 3 the floor is 0, 1 or 2.
		return (int) Math.floor(Math.random() * n);
	}

	public static int rand(int floor, int top) {
		// Both ends are inclusive because the width is top - floor + 1: (5, 7) gives 5, 6 or 7.
		return (int) (floor + Math.floor(Math.random() * (top - floor + 1)));
	}

	/**
	 * 传入整形数字与整形字符串，判断是否，返回所在的位置（不包含，返回-1）
	 * 
	 * @param ch
	 * @param str
	 * @return
	 */
	public static int chInStr(int ch, String str) {
		try {
			// Splits on '-' and compares each piece as a number: chInStr(7, "3-7-9") returns 1;
			// empty pieces from "--" are skipped, and a non-numeric piece throws, is logged and
			// yields -1.
			String[] tmp = str.split("\\-");
			int size = tmp.length;
			for (int i = 0; i < size; i++) {
				if (tmp[i].length() > 0 && Integer.parseInt(tmp[i]) == ch)
					return i;
			}
			return -1;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return -1;
	}

	/**
	 * 判断数字是否在数组内
	 * 
	 * @param num
	 * @param nums
	 * @return
	 */
	public static boolean numInArray(int num, int[] nums) {
		try {
			// A null or empty array both give false.
			if (nums == null) {
				return false;
			}
			for (int i = 0; i < nums.length; i++) {
				if (nums[i] == num)
					return true;
			}
			return false;
		} catch (Exception e) {
			logger.error("exception", e);
			return false;
		}
	}

	/**
	 * 判断数字是否在数组内
	 * 
	 * @param num
	 * @param nums
	 * @return
	 */
	public static boolean numInArray(short num, short[] nums) {
		try {
			if (nums == null) {
				return false;
			}
			for (int i = 0; i < nums.length; i++) {
				if (nums[i] == num)
					return true;
			}
			return false;
		} catch (Exception e) {
			logger.error("exception", e);
			return false;
		}
	}

	/**
	 * 传入字符串与整形字符串，判断是否，返回所在的位置（不包含，返回-1）
	 * 
	 * @param ch
	 * @param str
	 * @return
	 */
	public static int chInStr(String ch, String str) {
		// Exact string equality without trimming; with no try block, a null str throws to the
		// caller.
		String[] tmp = str.split("\\-");
		int size = tmp.length;
		for (int i = 0; i < size; i++) {
			if (tmp[i].equals(ch))
				return i;
		}
		return -1;
	}

	/**
	 * 将cookie字符串中的混算字符转换为正常字符
	 * 
	 * @param str
	 * @return
	 */
	public static long cookie(String str) {
		try {
			// For 16 or more characters, only positions 0, 1, 3, 4, 6, 7, 9, 10, 12, 13 and 15 are
			// kept, so positions 2, 5, 8, 11, 14 and anything past 15 are dropped. The 11 kept
			// characters are then parsed as hexadecimal.
			if (str.length() >= 16) {
				byte[] buf = str.getBytes();
				str = (char)buf[0] + "" + (char)buf[1] + "" + (char)buf[3] + (char)buf[4] + (char)buf[6] + (char)buf[7] + (char)buf[9] + (char)buf[10] + (char)buf[12] + (char)buf[13]
						+ (char)buf[15];
			}
			// Shorter strings are parsed whole as hexadecimal; any failure is logged and gives 0.
			return Long.parseLong(str, 16);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * byte[] 转为Long[]
	 * 
	 * @param byteArray
	 * @return
	 */
	public static long[] byteToLong(byte[] byteArray) {
		try {
			// The length is floored to whole groups of 8, so 1 to 7 trailing bytes are ignored; a
			// null array is logged and yields null.
			long[] longArray = new long[byteArray.length / 8];
			for (int i = 0; i < longArray.length; i++) {
				// Big-endian: byte 8i is most significant. The & 0xffL mask stops sign extension,
				// so byte -1 adds 255 rather than all one-bits.
				longArray[i] = (((long) byteArray[0 + 8 * i] & 0xffL) << 56) | (((long) byteArray[1 + 8 * i] & 0xffL) << 48) | (((long) byteArray[2 + 8 * i] & 0xffL) << 40)
						| (((long) byteArray[3 + 8 * i] & 0xffL) << 32) | (((long) byteArray[4 + 8 * i] & 0xffL) << 24) | (((long) byteArray[5 + 8 * i] & 0xffL) << 16) | (((long) byteArray[6 + 8 * i] & 0xffL) << 8) | (((long) byteArray[7 + 8 * i] & 0xffL) << 0);
			}
			return longArray;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * 重命名文件，防止有同名文件，则删除
	 * 
	 * @param srcFile
	 * @param destPath
	 */
	public static void rename(File srcFile, String destPath) {
		try {
			// A missing source returns silently; REPLACE_EXISTING overwrites any file at the
			// destination, and any failure is logged, not thrown.
			if (!srcFile.exists())
				return;
			File dest = new File(destPath);
			Files.move(srcFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * 保留小数位数
	 * 
	 * @param a
	 *            要四舍五入的值
	 * @param b
	 *            保留位数
	 * @return
	 */
	public static float roundChange(double a, int b) {
		if (b < 0)
			return (float) a;
		// k becomes 10 to the power b: for a = 3.14159 and b = 2, k is 100, Math.round(314.159) is
		// 314, and 314 / 100 gives 3.14f. A negative b returns the value unrounded.
		int k = 1;
		for (int i = 0; i < b; i++)
			k *= 10;
		return (float) Math.round(a * k) / k;
	}

	/**
	 * byteBuffer转换为字符串
	 * 
	 * @param b
	 * @return
	 */
	public static String byteBufferToString(ByteBuffer b) {
		// Copies the remaining bytes between position and limit; mark and reset restore the
		// position, so the caller's buffer is left where it was. Decoding uses the platform
		// default charset.
		int size = b.limit() - b.position();
		byte[] bytes = new byte[size];
		((ByteBuffer) b.mark()).get(bytes, 0, size).reset();
		return new String(bytes);
	}

	/**
	 * 根据|,#格式取出参数 例如： para=2#无线医疗|selectPro#0 p=para p=selectPro
	 * 
	 * @param para
	 * @param p
	 * @return
	 */
	public static String getPara(String para, String p) {
		try {
			// A quick substring check for "p#" comes first; then the string is split on '|' and
			// the first entry starting with "p#" supplies the text after its first '#'. For
			// example, "2#x|selectPro#0" with p "selectPro" gives "0".
			if (para != null && para.indexOf(p + "#") >= 0) {
				String[] tmp = para.split("\\|");
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].startsWith(p + "#")) {
						tmp = tmp[i].split("\\#");
						if (tmp.length > 1)
							return tmp[1];
					}
				}
				return "";
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return "";
	}

	/**
	 * 按照no#19 格式获取传入的参数
	 * 
	 * @param para
	 * @param p
	 * @return
	 */
	public static int getParaInt(String para, String p) {
		try {
			if (para != null && para.indexOf(p + "#") >= 0) {
				String[] tmp = para.split("\\|");
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].startsWith(p + "#")) {
						tmp = tmp[i].split("\\#");
						if (tmp.length > 1) {
							// A value with a decimal point keeps only the part before it, without
							// rounding: "no#19.8" gives 19; non-numeric values are logged and give
							// 0.
							if (tmp[1].indexOf(".") >= 0) {
								tmp = tmp[1].split("\\.");
								return Integer.parseInt(tmp[0]);
							}
							return Integer.parseInt(tmp[1]);
						}
					}
				}
				return 0;
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * Same lookup as getParaInt, but the value is parsed directly, so "x#1.5" throws, is logged
	 * and gives 0.
	 */
	public static long getParaLong(String para, String p) {
		try {
			if (para != null && para.indexOf(p + "#") >= 0) {
				String[] tmp = para.split("\\|");
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].startsWith(p + "#")) {
						tmp = tmp[i].split("\\#");
						if (tmp.length > 1)
							return Long.parseLong(tmp[1]);
					}
				}
				return 0;
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * Same lookup, parsing the value as a float; failures are logged and give 0.
	 */
	public static float getParaFloat(String para, String p) {
		try {
			if (para != null && para.indexOf(p + "#") >= 0) {
				String[] tmp = para.split("\\|");
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].startsWith(p + "#")) {
						tmp = tmp[i].split("\\#");
						if (tmp.length > 1)
							return Float.parseFloat(tmp[1]);
					}
				}
				return 0;
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * 获取字符串的int形式，如果效验有误，就直接返回0
	 * 
	 * @param str
	 * @return
	 */
	public static int getInt(String str) {
		try {
			// A null or non-numeric string gives 0, indistinguishable from an input of "0".
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param file
	 *            File实例
	 * @return long
	 */
	public static long getFileSize(File file) {
		long size = 0;
		try {
			// Recursively adds plain-file lengths through subdirectories. listFiles returns null
			// for a non-directory or unreadable path, which throws here, and the finally block
			// then returns whatever size has been summed.
			File[] flist = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {
			logger.error("exception", e);
		} finally {
			return size;
		}
	}

	/**
	 * 根据提供的二进制数据合并byte[]
	 * 
	 * @param data1
	 * @param data2
	 * @return
	 */
	public static byte[] mergeBytes(byte[] data1, byte[] data2) {
		try {
			if (data1 == null && data2 == null) {
				return null;
			}
			// When only one array is non-null, that same array object is returned, not a copy.
			if (data1 != null && data2 == null) {
				return data1;
			}
			if (data1 == null && data2 != null) {
				return data2;
			}
			byte[] data = new byte[data1.length + data2.length];
			System.arraycopy(data1, 0, data, 0, data1.length);
			System.arraycopy(data2, 0, data, data1.length, data2.length);
			return data;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * 根据URL 获取主域
	 * 
	 * @param url
	 * @return
	 */
	public static String getMainDomain(String url) {
		try {
			// Suffixes are tested in this order and the first match wins; "news.example.com.cn"
			// does not end with ".com", so it matches ".com.cn" before ".cn".
			String[] domainRules = ".com|.com.cn|.net|.org|.net.cn|.org.cn|.gov.cn|.cn|.cc".split("\\|");
			String domain;
			int i, a;
			// The host is taken as the text before the first '/', so input is expected without a
			// scheme prefix.
			a = url.indexOf("/");
			if (a == -1)
				domain = url;
			else
				domain = url.substring(0, a);
			domain = domain.toLowerCase();
			// A host ending in a digit, such as an IP address, is returned whole.
			if (domain.charAt(domain.length() - 1) >= '0' && domain.charAt(domain.length() - 1) <= '9') {
				return domain;
			}
			for (i = 0; i < domainRules.length; i++) {
				if (domain.endsWith(domainRules[i])) {
					break;
				}
			}
			if (i == domainRules.length) {
				return domain;
			} else {
				// A host that is only the suffix, like ".com", is returned unchanged.
				if (domain.length() - domainRules[i].length() - 1 < 0) {
					return domain;
				}
				a = domain.lastIndexOf(".", domain.length() - domainRules[i].length() - 1);
				// No earlier dot, as in "example.com", means the host is already the main domain.
				if (a == -1) {
					return domain;
				}
				return domain.substring(a + 1);
			}
		} catch (Exception e) {
		}
		// Any exception gives "", for example a null url or an empty host.
		return "";
	}

	/**
	 * 根据url 获取域，例如 ：http://www.baidu.com/... 得到的是baidu.com
	 * 
	 * @param url
	 * @return
	 */
	public static String getDomain(String url) {
		try {
			// A URL whose scheme is not http or https gives "".
			if (!Util.isValidHttp(url)) {
				return "";
			}
			int i = -1;
			if ((i = url.indexOf(":/")) > 0) {
				url = url.substring(i + 2);
			}
			int begin = 0;
			int end = url.length();
			boolean beginFlag = true;
			for (i = 0; i < url.length(); i++) {
				if (beginFlag) {
					if (url.charAt(i) != '/') {
						begin = i;
						beginFlag = false;
					}
				} else {
					if (url.charAt(i) == '/') {
						end = i;
						break;
					}
				}
			}
			// An '@' anywhere after the first character rejects the whole URL.
			if (url.indexOf("@") > 0) {
				return "";
			}
			String str = url.substring(begin, end);
			if (str.startsWith("www.")) {
				str = str.substring(4);
			}
			// Any run of four dot-separated numbers empties the result, so numeric hosts return
			// "".
			Pattern p = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)", Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(str);
			if (matcher.find()) {
				str = "";
			}
			return str;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return "";
	}

	/**
	 * 判断连接是否是http，https连接
	 * 
	 * @param url
	 * @return
	 */
	private static boolean isValidHttp(String url) {
		boolean flag = true;
		int i = -1;
		String proxy = "";
		if ((i = url.indexOf(":/")) > 1 && i < 10) {
			proxy = url.substring(0, i).toLowerCase();
			if (!proxy.equals("http") && !proxy.equals("https"))
				flag = false;
		}
		return flag;
	}

}
