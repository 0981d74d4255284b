-- joyadv tables: the columns the server and com.quabevik.util read and write
CREATE TABLE IF NOT EXISTS md_lov (`key` VARCHAR(64) NOT NULL, code VARCHAR(64) NOT NULL, value VARCHAR(255));
CREATE TABLE IF NOT EXISTS md_block_mac (mac_address VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS md_block_ip (ip_start BIGINT NOT NULL, ip_end BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS md_zones (entry_id INT PRIMARY KEY, publication_id INT DEFAULT 0, zone_hash VARCHAR(64) NOT NULL, zone_name VARCHAR(255),
	zone_type VARCHAR(32) NOT NULL, zone_width INT DEFAULT 0, zone_height INT DEFAULT 0, zone_refresh INT DEFAULT 0, zone_channel VARCHAR(64),
	zone_lastrequest INT DEFAULT 0, zone_description VARCHAR(255), del_flg TINYINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS md_publications (inv_id INT PRIMARY KEY, inv_name VARCHAR(255), md_lastrequest INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS md_ad_unit_device (adv_id INT NOT NULL, equipment_key VARCHAR(64), equipment_sn VARCHAR(64), zone_hash VARCHAR(64));
CREATE TABLE IF NOT EXISTS md_devices (device_id INT PRIMARY KEY, device_type INT DEFAULT 0, device_name VARCHAR(64), device_movement VARCHAR(64),
	device_brands VARCHAR(64), del_flg TINYINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS md_device_package_matrix (device_id INT NOT NULL, package_id INT NOT NULL);
CREATE TABLE IF NOT EXISTS md_campaigns (campaign_id INT PRIMARY KEY, campaign_name VARCHAR(255), campaign_type TINYINT DEFAULT 1,
	country_target TINYINT DEFAULT 1, publication_target TINYINT DEFAULT 1, quality_target TINYINT DEFAULT 1, campaign_priority TINYINT DEFAULT 0,
	creative_show_rule TINYINT DEFAULT 0, time_target INT DEFAULT 0, video_target TINYINT DEFAULT 0, campaign_status TINYINT DEFAULT 1,
	campaign_class TINYINT DEFAULT 1, campaign_start DATE, campaign_end DATE, del_flg TINYINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS md_campaign_targeting (campaign_id INT NOT NULL, targeting_type VARCHAR(32) NOT NULL, targeting_code VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS md_ad_units (adv_id INT PRIMARY KEY, campaign_id INT NOT NULL, unit_hash VARCHAR(64) NOT NULL, creative_unit_type VARCHAR(32) NOT NULL,
	adv_type TINYINT DEFAULT 1, adv_width INT DEFAULT 0, adv_height INT DEFAULT 0, adv_click_url VARCHAR(1024) DEFAULT '',
	adv_click_url_type VARCHAR(32) DEFAULT '', adv_click_opentype VARCHAR(32) DEFAULT '', adv_impression_tracking_url VARCHAR(1024) DEFAULT '',
	adv_impression_tracking_url_iresearch VARCHAR(1024) DEFAULT '', adv_impression_tracking_url_admaster VARCHAR(1024) DEFAULT '',
	adv_impression_tracking_url_nielsen VARCHAR(1024) DEFAULT '', file_hash_1 VARCHAR(64) DEFAULT '', file_hash_2 VARCHAR(64) DEFAULT '',
	adv_creative_url VARCHAR(1024) DEFAULT '', adv_creative_url_2 VARCHAR(1024) DEFAULT '', adv_creative_url_3 VARCHAR(1024) DEFAULT '',
	adv_chtml TEXT, adv_mraid TINYINT DEFAULT 0, adv_status TINYINT DEFAULT 1, adv_start DATE, adv_end DATE, del_flg TINYINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS md_reporting (type VARCHAR(16), time_stamp INT, date DATE, day INT, month INT, year INT, publication_id INT, zone_id INT,
	campaign_id INT, creative_id INT, total_requests INT, total_impressions INT, hours INT);
CREATE TABLE IF NOT EXISTS md_campaign_limit (campaign_id INT PRIMARY KEY, cap_type TINYINT DEFAULT 1, total_amount INT DEFAULT 0,
	total_amount_left INT DEFAULT 0, last_refresh DATETIME);
CREATE TABLE IF NOT EXISTS md_campaign_paiqi (id INT AUTO_INCREMENT PRIMARY KEY, campaign_id INT NOT NULL, day DATE NOT NULL, num_origin INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS _ip (ip1 SMALLINT, ip2 SMALLINT, ip3 SMALLINT, ip4 SMALLINT, ip5 SMALLINT, ip6 SMALLINT, location VARCHAR(64));
CREATE TABLE IF NOT EXISTS domain (id INT PRIMARY KEY, name VARCHAR(255) NOT NULL, level TINYINT DEFAULT 1, valid TINYINT DEFAULT 1);
