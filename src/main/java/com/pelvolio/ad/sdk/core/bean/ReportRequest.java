/*
 * Holds the parameters of a report request: the device, the user, a version string and a map of
 * custom settings. Each field has a plain getter and setter with no checks, so a field that was
 * never set reads back as null.
 */
package com.pelvolio.ad.sdk.core.bean;

import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.engine.api.entity.User;

import java.util.Map;

/**
 * 上报请求参数
 */
public class ReportRequest {

	private Device device;

	private User user;

	private String version;

	/**
	 * 自定义的一些配置参数
	 */
	private Map<String, String> config;

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}
}
