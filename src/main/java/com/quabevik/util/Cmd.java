/*
 * Defines integer command codes as public constants, grouped into numeric ranges such as 1-14,
 * 100-124, 180-186, 201-219, 234-286 and 300 onward. Each is a static final int with a literal
 * value, so the compiler copies the number into every class that uses it, and a changed value
 * reaches callers only once they are recompiled. Each value appears once, which keeps any two
 * names from comparing equal.
 */
package com.quabevik.util;

public class Cmd {
	/** 服务控制 */
	public static final int SERVER_START = 1;
	/**
	 * Values 9 and 10 are unassigned between CONVERT and HEART.
	 */
	public static final int SERVER_STOP = 2;
	public static final int SERVER_STATUS = 3;
	public static final int MEMORY_INFO = 4;
	public static final int MEMORY_GC = 5;
	public static final int LOGS_INFO = 6;
	public static final int RELOAD = 7;
	public static final int CONVERT = 8;
	public static final int HEART = 11;
	public static final int GET_PARA = 12;
	public static final int SET_PARA = 13;
	/**
	 * Lowercase name, referenced exactly as written.
	 */
	public static final int lda_infer = 14;

	/** 查询 */
	public static final int SEARCH_URLS = 100;
	/**
	 * Identifiers in Chinese characters are legal Java names and must be referenced in that exact
	 * spelling; 111 is the only unassigned value in 100-114.
	 */
	public static final int 频次分布 = 101;
	public static final int RANGE = 102;
	public static final int 按时间统计COOKIE = 103;
	public static final int 按地域统计COOKIE = 104;
	public static final int 按域名统计COOKIE = 105;
	public static final int 分值分布 = 106;
	public static final int 流量分布 = 107;
	public static final int ADVERTISER = 108;
	public static final int ONLINE_KEYWORD = 109;
	public static final int 网页正文 = 110;
	public static final int RECOMMEND_KEYWORD = 112;
	public static final int RECOMMEND_TOPIC = 113;
	public static final int TOPIC_KEYWORD = 114;

	/** 兴趣 */
	public static final int SEARCH_INTEREST = 120;
	public static final int INTEREST_DEMOGRAPHY = 121;
	public static final int INTEREST_EXAMPLE_LIST = 122;
	public static final int INTEREST_EXAMPLE_DETAIL = 123;
	public static final int 兴趣分布 = 124;

	/**
	 * This 180-186 block has no group comment; BIDDER_SET_MATCHER2 takes the next free value after
	 * DELETE_QUABEVIK_PARTNER rather than sitting beside BIDDER_SET_MATCHER.
	 */
	public static final int BIDDER_SET_MATCHER = 180;
	public static final int BIDDER_GET_INTEREST = 181;
	public static final int BIDDER_GET_PARTNER = 182;
	public static final int BIDDER_GET_QUABEVIK = 183;
	public static final int ADD_QUABEVIK_PARTNER = 184;
	public static final int DELETE_QUABEVIK_PARTNER = 185;
	public static final int BIDDER_SET_MATCHER2 = 186;

	/** 网址库 */
	public static final int URL_NEXT = 201;
	/**
	 * 203 to 205 are unassigned, so URL_PV follows URL_SAVE at 206.
	 */
	public static final int URL_SAVE = 202;
	public static final int URL_PV = 206;
	public static final int URL_GET = 207;
	public static final int URL_INFO = 208;
	public static final int URL_TOPIC = 209;
	public static final int ZONE_STATUS = 210;
	public static final int URL_LIST = 211;
	public static final int URL_DETAIL = 212;
	public static final int URL_CLEAR = 213;
	public static final int URL_SCORE = 214;
	public static final int URL_MODE = 215;
	public static final int URL_TOPIC_RELOAD = 216;
	public static final int URL_DOMAIN = 217;
	public static final int URL_COOKIE = 218;
	public static final int URL_DELETE = 219;

	/** cookie */
	public static final int cookie域名分布 = 234;
	/**
	 * The cookie range is sparse: 234, 241, 244-246, then 260-273 in one run.
	 */
	public static final int EXPORT_INTEREST = 241;

	public static final int INTEREST_TOPIC = 244;
	public static final int cookie信息 = 245;
	public static final int 请求状态 = 246;
	public static final int COOKIE_EXIST = 260;
	public static final int COOKIE_LOCATION = 261;
	public static final int COOKIE_DEMOGRAPHY = 262;
	/**
	 * COOKIE_INRTEREST and COOKIE_INRTEREST_VALUE use this spelling and must be referenced that
	 * way.
	 */
	public static final int COOKIE_INRTEREST = 263;
	public static final int COOKIE_URLS = 264;
	public static final int URL_KEYWORD = 265;
	public static final int DOMAIN_FRESH = 266;
	public static final int COOKIE_INRTEREST_VALUE = 267;
	public static final int COOKIE_LIST = 268;
	public static final int COOKIE_URLS_WORD = 269;
	public static final int COOKIE_URLS_TOPIC = 270;
	public static final int COOKIE_DETAIL = 271;
	public static final int COOKIE_DELETE = 272;
	public static final int COOKIE_CHANNEL = 273;

	/** 黑名单/屏蔽词 */
	public static final int 黑名单_列表 = 280;
	public static final int 黑名单_刷新 = 281;
	public static final int 屏蔽词_列表 = 282;
	public static final int 屏蔽词_刷新 = 283;
	public static final int 关键字_刷新_状态 = 284;
	public static final int 关键字_刷新 = 285;
	/**
	 * DOLPHIN_STATUS closes the contiguous 280-286 run under the same group heading.
	 */
	public static final int DOLPHIN_STATUS = 286;

	/** 追踪 */
	public static final int TRACKER_LOAD = 300;
	public static final int TRACKER_QUERY = 301;
	public static final int TRACKER_ADD = 302;
	public static final int TRACKER_VIP = 303;

	/** 目标 */
	public static final int TARGET_MATCH = 320;
	/**
	 * Target codes run without gaps from 320 to 333.
	 */
	public static final int TARGET_SOLUTION = 321;
	public static final int TARGET_URL_ADD = 322;
	public static final int TARGET_URL_CLEAR = 323;
	public static final int TARGET_URL_INFO = 324;
	public static final int TARGET_COOKIE_ADD = 325;
	public static final int TARGET_COOKIE_CLEAR = 326;
	public static final int TARGET_COOKIE_INFO = 327;
	public static final int TARGET_COOKIE_INJECT = 328;
	public static final int TARGET_URL_INJECT = 329;
	public static final int TARGET_COOKIE_TIME = 330;
	public static final int TARGET_PREDICTION = 331;
	public static final int TARGET_PREDICTIONS = 332;
	public static final int TARGET_PRODUCT = 333;

	/** 线程 */
	public static final int THREAD_CAST_SEND = 360;
	/**
	 * Thread codes 360-369 and task codes 380-387 are each contiguous.
	 */
	public static final int THREAD_INTEREST = 361;
	public static final int THREAD_URL = 362;
	public static final int THREAD_URLPV = 363;
	public static final int THREAD_CAST_SERVER = 364;
	public static final int THREAD_CENTER_SERVER = 365;
	public static final int THREAD_ZONE = 366;
	public static final int THREAD_POLICYGROUP_INTEREST = 367;
	public static final int THREAD_TRACKER = 368;
	public static final int THREAD_VIP = 369;

	/** 任务 */
	public static final int TASK_COOKIE_CLEAR = 380;
	public static final int TASK_TRACKER = 381;
	public static final int TASK_COOKIE_INTEREST = 382;
	public static final int TASK_EXPORT = 383;
	public static final int TASK_COOKIE_SYNC = 384;
	public static final int TASK_URL_SYNC = 385;
	public static final int TASK_COOKIE_DEMOGRAPHY = 386;
	public static final int TASK_PRODUCT_INTEREST = 387;

	/** 广告活动 */
	public static final int CAMPAIGN_LOAD = 400;
	/**
	 * Campaign codes take 400-402, and the report codes after them use only 430 and 431.
	 */
	public static final int CAMPAIGN_INFO = 401;
	public static final int CAMPAIGN_CLEAR = 402;

	/** 粗算报告 */
	public static final int SOLUTION_RPT_CAL = 430;
	public static final int SOLUTION_RPT_QUERY = 431;

	/** 网站分类 */
	public static final int GATHER_URL_KEY = 500;
	/**
	 * The 500 and 510 blocks sit in separate tens with 502-509 free.
	 */
	public static final int GATHER_COOKIE_URANK = 501;

	/** 牧羊人 */
	public static final int PARTNER_ADD = 510;
	public static final int PARTNER_REMOVE = 511;
	public static final int PARTNER_DROP = 512;
	public static final int PARTNER_FILTER = 513;
	public static final int PARTNER_SIZE = 514;
	public static final int ITEM_SYNC = 515;
	
	/** 网址处理状态 */
	public static final int STATUS_KEYWORD = 520;
	/**
	 * 520-533 forms one contiguous run across several group headings, ending at
	 * UDCCONST_DUCPROCDETAIL.
	 */
	public static final int PROC_LIST = 521;
	public static final int PROC_DETAIL = 522;
	
	/** TClient开启处理线程 */
	public static final int TClient_PROC = 523;
	
	/** 词库添加必须词 */
	public static final int WORD_SAVE = 524;
	/*
	 * 参数配置
	 * */
	public static final int CONFIG_SET = 525;
	//参数获取
	public static final int CONFIG_GET = 526;
	//URL匹配关键字获取
	public static final int URL_GETKEY = 527;
	//开启关键字计算线程
	public static final int KEYWORD_RUN = 528;

	/** 获取非法词列表和词频信息 */
	public static final int TOPICLOAD_STATUS = 529;
	public static final int TOPICLOAD_GETTOPIC = 530;
	
	public static final int LOCATION_STATUS = 531;
	public static final int PARTNER_STATUS = 532;
	//获取userDefinedCookie处理网页的详细信息
	public static final int UDCCONST_DUCPROCDETAIL = 533;
}
