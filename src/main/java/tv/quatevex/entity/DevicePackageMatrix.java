/*
 * Links one device id to one package id under its own id.
 */
package tv.quatevex.entity;

public class DevicePackageMatrix
{
	public int id;
	//品牌id
	public int device_id;
	//应用id
	public int package_id;
}
