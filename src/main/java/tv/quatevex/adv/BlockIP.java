/*
 * One inclusive numeric IP range that Blocked.isIPAddressBlocked tests addresses against.
 */
package tv.quatevex.adv;

public class BlockIP
{
	public long ip_start;
	public long ip_end;
	public BlockIP( long start , long end )
	{
		ip_start = start;
		ip_end = end;
	}
}
