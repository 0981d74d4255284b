package tv.quatevex.entity;

/**
 * Links an ad unit to a zone hash and a brand/model pair.
 */
public class AdUnitDevice
{
	//广告主单位id
	public int adv_id;
	//媒体广告位hash
	public String zone_hash;
	//品牌id
	public String equipment_key;
	//型号id
	public String equipment_sn;
}
