/*
 * Every service implements this lifecycle: start, stop, and reload and status driven by parameter
 * maps.
 */
package tv.quatevex.service;

import java.util.HashMap;

public abstract class BaseService 
{
	public abstract void startService();
	public abstract String reload(HashMap<String,String> map);
	public abstract void stopService();
	public abstract String status(HashMap<String,String> map);
	
}
