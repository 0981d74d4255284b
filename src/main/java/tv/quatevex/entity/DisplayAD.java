package tv.quatevex.entity;

/**
 * 广告输出结果
 *
 */
public class DisplayAD
{
	//广告类型
	public byte main_type;
	/**
	 * Every String field starts as "" rather than null, so an unset field concatenates as empty
	 * text instead of "null".
	 */
	public String type="";
	public String ad_hash="";
	public String zone_hash="";
	/**
	 * Byte flags default to 0, which per the field notes means off.
	 */
	public byte adv_type;
	//点击链接
	public String click_url="";
	//点击链接类型
	public String click_url_type="";
	//是否添加监播
	public boolean add_impression;
	//视频或插屏的结束像素监播
	public String trackingpixel="";
	//是否可激活
	public byte available;
	//iresearch监播
	public String tracking_iresearch="";
	//admaster监播
	public String tracking_admaster="";
	//尼尔森监播
	public String tracking_nielsen="";
	
	/**
	 * Ids and sizes stay 0 until set.
	 */
	public int ad_id;
	public int campaign_id;
	//0不轮播，1轮播
	public int refresh;
	public String file_hash_1="";
	public String file_hash_2="";
	public int width;
	public int height;
	//点击类型
	public String clicktype="";
	//越过广告标志  0off 1on
	public byte skipoverlay;
	//skip链接
	public String skippreflight="";
	
	//banner和插屏图片地址
	public String image_url="";
	//插屏图片资源地址
	public String interstitial_creative_res_url="";
	public String html_markup="";
	//视频素材宽度
	public int video_creative_width;
	//视频素材高度
	public int video_creative_height;
	//插屏进场动画
	public String animation="";
	//插屏方向
	public String interstitial_orientation="";
	//图片预加载
	public byte interstitial_preload;
	//自动关闭
	public byte interstitial_autoclose;
	//插屏类型
	public String interstitial_type="";
	//跳过按钮是否显示 0off 1on
	public byte interstitial_skipbutton_show;
	//多长时间后显示跳过按钮（单位秒）
	public byte interstitial_skipbutton_showafter;
	//导航栏是否显示 0off 1on
	public byte interstitial_navigation_show;
	//顶栏是否显示 0off 1on
	public byte interstitial_navigation_topbar_show;
	//底栏是否显示 0off 1on
	public byte interstitial_navigation_bottombar_show;
	//顶栏自定义背景色
	public String interstitial_navigation_topbar_custombg="";
	//底栏自定义背景色
	public String interstitial_navigation_bottombar_custombg="";
	//顶栏标题
	public String interstitial_navigation_topbar_titletype="";
	public String interstitial_navigation_topbar_titlecontent="";
	//底栏后退
	public byte interstitial_navigation_bottombar_backbutton;
	//底栏前进
	public byte interstitial_navigation_bottombar_forwardbutton;
	//底栏刷新
	public byte interstitial_navigation_bottombar_reloadbutton;
	//底栏浏览器打开
	public byte interstitial_navigation_bottombar_externalbutton;
	//底栏计时器
	public byte interstitial_navigation_bottombar_timer;
	//txt素材
	public String interstitial_content="";
	//视频
	public String video_creative_url="";
	//视频方向
	public String video_orientation="";
	//视频过期时间
	public String video_expiration="";
	//视频显示类型
	public String video_creative_display="";
	//视频类型
	public String video_creative_delivery="";
	//视频mime类型
	public String video_creative_type="";
	//视频比特率
	public String video_creative_bitrate="";
	//视频时间
	public String video_duration="";
	//跳过按钮是否显示
	public String video_skipbutton_show="";
	//多少秒后显示跳过按钮
	public String video_skipbutton_showafter="";
	//导航栏是否显示
	public String video_navigation_show="";
	//导航栏是否允许tap
	public String video_navigation_allowtap="";
	//顶栏自定义背景色
	public String video_navigation_topbar_custombg="";
	//顶栏是否显示
	public String video_navigation_topbar_show="";
	//底栏自定义背景色
	public String video_navigation_bottombar_custombg="";
	//底栏是否显示
	public String video_navigation_bottombar_show="";
	//底栏播放暂停
	public String video_navigation_bottombar_pausebutton="";
	//底栏重播
	public String video_navigation_bottombar_replaybutton="";
	//底栏计时器
	public String video_navigation_bottombar_timer="";
	
	//创意地址
	public String creative_url="";
	//创意地址2
	public String creative_url_2="";
	//创意地址3
	public String creative_url_3="";
	//最终点击链接
	public String final_click_url="";
	//监播链接
	public String impression_url="";
	//最终监播链接
	public String final_impression_url="";
	//最终markup
	public String final_markup="";
}
