/*
 * Reports JVM heap figures in whole mebibytes (mega is 1,048,576) for the command interface's
 * memory and gc commands.
 */
package tv.quatevex.adv;

public class Memory
{
	// 内存信息统计
	public static int mega = 1024*1024;

	public static String info()
	{
		// 最大内存，已经分配内存，剩余内存，使用内存
		long total = ( Runtime.getRuntime().totalMemory() / mega );
		// Subtracts the rounded-down free figure from the rounded-down total, so it can differ by
		// one from (total−free)/mega.
		long used = total - Runtime.getRuntime().freeMemory() / mega;
		String str = "max=" + Runtime.getRuntime().maxMemory() / mega + "M,"
				+ "total=" + total + "M,"
				+ "free=" + Runtime.getRuntime().freeMemory() / mega + "M,"
				+ "used=" + used + "M";
		return str;
	}

	public static String gc(){
		int used = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / mega);
		String str = "before gc=" + used + "M,";
		// Used memory is sampled before and after finalization and a collection request.
		System.runFinalization();//回收无用的对象占用的内存
		System.gc();
		used = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / mega);
		str += "after gc=" + used + "M";
		return str;
	}
}
