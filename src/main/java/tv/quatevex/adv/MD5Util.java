/*
 * Hashes a string with MD5, returning lowercase hexadecimal text.
 */
package tv.quatevex.adv;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util
{
	public static String GetMD5Code( String str )
	{
		return DigestUtils.md5Hex( str );
	}
}
