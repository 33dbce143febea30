/*
 * Plain data holder for one splash ad; every field is set and read through accessors with no
 * checks or conversions.
 */
package com.quavafen.ad.splash;

import java.util.Date;
import java.util.List;

/**
 * 一条开屏广告：图片、点击跳转（action，跳转JSON）、投放版本/城市/渠道/时间范围
 */
public class AdInfo {

	private long id;
	private int channel;
	private String imgUrl;
	/**
	 * The version bounds are plain ints stored as given; nothing here checks that min is not above
	 * max.
	 */
	private int maxVersionCode;
	private int minVersionCode;
	private String action;
	private int persistTime;
	/**
	 * startTime and endTime hold the Date objects passed in, not copies, so changing a caller's
	 * Date also changes this ad's time range.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * setCityIds keeps the caller's list itself; later changes to that list show up here.
	 */
	private List<String> cityIds;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getMaxVersionCode() {
		return maxVersionCode;
	}

	public void setMaxVersionCode(int maxVersionCode) {
		this.maxVersionCode = maxVersionCode;
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(int minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setPersistTime(int persistTime) {
		this.persistTime = persistTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public List<String> getCityIds() {
		return cityIds;
	}

	public void setCityIds(List<String> cityIds) {
		this.cityIds = cityIds;
	}
}
