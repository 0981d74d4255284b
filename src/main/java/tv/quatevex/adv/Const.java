/*
 * Shared constants for the ad server: OK/ERR bytes, a line break and separator, a mebibyte size,
 * the no-ad code and reason strings, and byte codes for request, response, zone, targeting,
 * campaign and display kinds. Within each group of byte codes the values are distinct and start at
 * 1.
 */
package tv.quatevex.adv;

public class Const
{
	public final static byte OK = 0;
	public final static byte ERR = 1;
	public final static String br = "\r\n";
	public final static String line = "<hr>";
	/**
	 * 1024*1024 = 1,048,576 bytes.
	 */
	public final static int Mega = 1024*1024;

    /**
     * The reason strings below are plain decimal text numbered 1 to 12, kept apart from this fixed
     * code element.
     */
    public final static String CODE_NOADS = "<code>20001</code>";
    /** 1:维护状态 */
    public final static String NOADS_MAINTENANCE = "1";
    /** 2:输入错误 */
    public final static String NOADS_INPUT_ERROR = "2";
    /** 3:mac被拦截不能广告 */
    public final static String NOADS_BLOCK_MAC = "3";
    /** 4:IP被拦截不能广告 */
    public final static String NOADS_BLOCK_IP = "4";
    /** 5:广告位没有广告好的状态 */
    public final static String NOADS_ZONE_FALSE = "5";
    /** 6:请求广告的处理过程中出现异常 */
    public final static String NOADS_REQUEST_PROC_ERROR = "6";
    /** 7:广告位下不存在创意 */
  	public final static String NOADS_ZONE_ADUNITS_NULL = "7";
  	/** 8:广告位下创意为0 */
  	public final static String NOADS_ZONE_ADUNITS_ZERO = "8";
  	/** 9:计算广告的过程中出现异常 */
    public final static String NOADS_CAMPAIGN_PROC_ERROR = "9";
    /** 10:广告不存在或不能进行展示 */
  	public final static String NOADS_DISPLAYAD_UNAVAILABLE = "10";
  	/** 11:计算创意下广告位的广告出现异常 */
    public final static String NOADS_CAMPAIGN_PROCADUNIT_ERROR = "11";
    /** 12:确定广告的过程中出现异常 */
    public final static String NOADS_CAMPAIGN_PRINTAD_ERROR = "12";
    
	public final static byte MAIN_TYPE_DISPLAY = 1;
	public final static byte MAIN_TYPE_INTERSTITIAL = 2;
	
	/**
	 * HttpServerHandler passes these to Request.proc to tell which endpoint a request came
	 * through: monitor, ad, track or click.
	 */
	public final static byte REQUEST_MONITOR = 1;
	public final static byte REQUEST_ADV = 2;
	public final static byte REQUEST_TRACK = 3;
	public final static byte REQUEST_CLICK = 4;

	/**
	 * Response format codes for JSON, XML and HTML, numbered 1 to 3.
	 */
	public final static byte RESPONSE_TYPE_JSON = 1;
	public final static byte RESPONSE_TYPE_XML = 2;
	public final static byte RESPONSE_TYPE_HTML = 3;

	public final static byte ZONE_TYPE_OPEN = 1;
	public final static byte ZONE_TYPE_BANNER = 2;
	public final static byte ZONE_TYPE_MINI_INTERSTITIAL = 3;
	public final static byte ZONE_TYPE_INTERSTITIAL = 4;
	public final static byte ZONE_TYPE_PREVIOUS = 5;
	public final static byte ZONE_TYPE_MIDDLE = 6;
	public final static byte ZONE_TYPE_AFTER = 7;

	/**
	 * Each targeting group pairs ALL=1 with SPECIFY=2.
	 */
	public final static byte PUBLICATION_TARGET_ALL = 1;
	public final static byte PUBLICATION_TARGET_SPECIFY = 2;
	public final static byte QUALITY_TARGET_ALL = 1;
	public final static byte QUALITY_TARGET_SPECIFY = 2;
	public final static byte COUNTRY_TARGET_ALL = 1;
	public final static byte COUNTRY_TARGET_SPECIFY = 2;

	public final static byte ACTIVE_CAMPAIGN_TYPE_NORMAL = 1;
	public final static byte ACTIVE_CAMPAIGN_TYPE_NETWORK = 2;
	public final static byte ACTIVE_CAMPAIGN_TYPE_BACKFILL = 3;
	
	public final static byte DISPLAY_TYPE_HOSTED = 1;	
	public final static byte DISPLAY_TYPE_IMAGE_URL = 2;	
	public final static byte DISPLAY_TYPE_MARKUP = 3;	
	public final static byte DISPLAY_TYPE_MRAID_MARKUP = 4;	
	
}
