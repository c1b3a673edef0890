CREATE DATABASE IF NOT EXISTS gprs;
USE gprs;

-- 每条线路的表 endline_<线路号> 由它复制
CREATE TABLE IF NOT EXISTS endline_test (
	track VARCHAR(16),
	phone VARCHAR(13),
	sensor1 VARCHAR(16),
	sensor2 VARCHAR(16),
	sensor3 VARCHAR(16),
	sensor4 VARCHAR(16),
	radio_station VARCHAR(16),
	battery VARCHAR(16),
	FLAG INT,
	time DATETIME
);

-- 故障记录，track存完整编码
CREATE TABLE IF NOT EXISTS endline_breakdown LIKE endline_test;

-- 所有线路存在一张表
CREATE TABLE IF NOT EXISTS endline_HEBJHEBDYQZ0 (
	track VARCHAR(16),
	sensor1 VARCHAR(16),
	sensor2 VARCHAR(16),
	sensor3 VARCHAR(16),
	sensor4 VARCHAR(16),
	radio_station VARCHAR(16),
	battery VARCHAR(16),
	time DATETIME
);
