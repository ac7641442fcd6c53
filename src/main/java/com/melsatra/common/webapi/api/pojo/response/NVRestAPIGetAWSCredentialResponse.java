/*
 * Answer of the AWS credential GET: Jackson reads the object under "aws" into awsCredential and
 * skips every other key. The field stays null when the key is absent.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melsatra.common.webapi.pojo.user.NVUserAWSCredential;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetAWSCredentialResponse {

    @JsonProperty("aws")
    public NVUserAWSCredential awsCredential;

    public NVRestAPIGetAWSCredentialResponse() {}
}
