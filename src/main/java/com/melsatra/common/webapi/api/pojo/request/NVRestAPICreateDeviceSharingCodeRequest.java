/*
 * Carries one device id that Jackson writes and reads under the JSON key "deviceid". Unknown keys
 * in incoming JSON are skipped rather than causing a failure.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateDeviceSharingCodeRequest {

	public NVRestAPICreateDeviceSharingCodeRequest() {
		super();
	}

	public NVRestAPICreateDeviceSharingCodeRequest(Long deviceID) {
		super();
		this.deviceID = deviceID;
	}

	@JsonProperty(value = "deviceid")
	public Long deviceID;
}
