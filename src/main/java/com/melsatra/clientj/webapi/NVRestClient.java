/*
 * Declares every remote web API operation the client can invoke, one method per call, each taking
 * its own request type and either returning a typed response object or nothing. Each method
 * declares NVAPIException, so declared failures come back as that checked exception rather than
 * through a return value. NVRestFactory.init builds the shared instance as an NVHTTPRestClient,
 * and callers fetch it with NVRestFactory.getRestClient. NVToDeviceMessageHelper builds one kind
 * of request that createMessageToDevice accepts.
 */
package com.melsatra.clientj.webapi;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIAddDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingCodeRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateMessageToDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUpgradeMessageToDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceEventRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetAWSCredentialRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceEventsRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceIDRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceSharingsRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateUserPasswordWithCodeRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateDeviceSharingCodeResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateDeviceSharingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserTokenResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetAWSCredentialResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetClientUpdateResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceEventsResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceIDResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSharingsResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicesResponse;

/**
 * Callers reach an implementation through NVRestFactory.getRestClient, which returns null until
 * NVRestFactory.init has run, so init must come first.
 */
public interface NVRestClient {
    /**
     * Returns a response object rather than void, so the caller gets data back from the server as
     * well as success; declared failures arrive as NVAPIException.
     */
    NVRestAPICreateUserResponse createUser(NVRestAPICreateUserRequest request) throws NVAPIException;

	NVRestAPICreateUserTokenResponse	createUserToken(NVRestAPICreateUserTokenRequest request) throws NVAPIException;

    /**
     * Void result: a normal return is the whole success signal, and the same holds for every other
     * void method in this interface.
     */
    void createUserPNSInfo(NVRestAPICreateUserPNSInfoRequest request) throws NVAPIException;

    /**
     * Requests from NVToDeviceMessageHelper.writePluginInfo can be passed here, but that helper
     * returns null when the device node, its deviceID or the plugin info is missing, so callers
     * must check for null first.
     */
    void createMessageToDevice(NVRestAPICreateMessageToDeviceRequest request) throws NVAPIException;

    /**
     * Takes its own request type, separate from createMessageToDevice, so upgrade messages are not
     * built through NVToDeviceMessageHelper.
     */
    void createUpgradeMessageToDevice(NVRestAPICreateUpgradeMessageToDeviceRequest request) throws NVAPIException;

    /**
     * Creating a sharing and creating a sharing code are separate calls with separate request and
     * response types; neither method here calls the other.
     */
    NVRestAPICreateDeviceSharingResponse createDeviceSharing(NVRestAPICreateDeviceSharingRequest request) throws NVAPIException;

    NVRestAPICreateDeviceSharingCodeResponse createDeviceSharingCode(NVRestAPICreateDeviceSharingCodeRequest request) throws NVAPIException;

    /**
     * Returns a response object, whereas updateUserPasswordWithCode below returns nothing.
     */
    NVRestAPICreateUserPasswordResetResponse createUserPasswordReset(NVRestAPICreateUserPasswordResetRequest request) throws NVAPIException;

    void updateUser(NVRestAPIUpdateUserRequest request) throws NVAPIException;

    void updateUserPasswordWithCode(NVRestAPIUpdateUserPasswordWithCodeRequest request) throws NVAPIException;

    void updateDeviceSharing(NVRestAPIUpdateDeviceSharingRequest request) throws NVAPIException;

    void updateDevicePNSSetting(NVRestAPIUpdateDevicePNSSettingRequest request) throws NVAPIException;

    void updateDeviceFunctionSetting(NVRestAPIUpdateDeviceFunctionSettingRequest request) throws NVAPIException;

    /**
     * addDevice and removeDevice are both void, so a caller that needs the resulting device list
     * must make a separate getDevices call.
     */
    void addDevice(NVRestAPIAddDeviceRequest request) throws NVAPIException;

    void updateDevice(NVRestAPIUpdateDeviceRequest request) throws NVAPIException;

    void deleteUserPNSInfo(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException;

    void deleteDeviceEvent(NVRestAPIDeleteDeviceEventRequest request) throws NVAPIException;

    void deleteDeviceSharing(NVRestAPIDeleteDeviceSharingRequest request) throws NVAPIException;

    void removeDevice(NVRestAPIRemoveDeviceRequest request) throws NVAPIException;

    /**
     * The only operation with no request argument, so nothing about a user or device can be passed
     * to it through its parameters.
     */
    NVRestAPIGetClientUpdateResponse getClientUpdate() throws NVAPIException;

    /**
     * Every method from here down returns a response object; none is void, so each call either
     * hands data back or throws.
     */
    NVRestAPIGetDeviceEventsResponse getDeviceEvents(NVRestAPIGetDeviceEventsRequest request) throws NVAPIException;

    NVRestAPIGetDeviceIDResponse getDeviceID(NVRestAPIGetDeviceIDRequest request) throws NVAPIException;

    NVRestAPIGetAWSCredentialResponse getAWSCredential(NVRestAPIGetAWSCredentialRequest request) throws NVAPIException;

    NVRestAPIGetDeviceSharingsResponse getDeviceSharings(NVRestAPIGetDeviceSharingsRequest request) throws NVAPIException;

    NVRestAPIGetDevicePNSSettingResponse getDevicePNSSetting(NVRestAPIGetDevicePNSSettingRequest request) throws NVAPIException;

    NVRestAPIGetDeviceFunctionSettingResponse getDeviceFunctionSetting(NVRestAPIGetDeviceFunctionSettingRequest request) throws NVAPIException;

    NVRestAPIGetDeviceOpenInfoResponse getDeviceOpenInfo(NVRestAPIGetDeviceOpenInfoRequest request) throws NVAPIException;

    NVRestAPIGetDeviceLiveinfoResponse getDeviceLiveinfo(NVRestAPIGetDeviceLiveinfoRequest request) throws NVAPIException;

    NVRestAPIGetDevicesResponse getDevices(NVRestAPIGetDevicesRequest request) throws NVAPIException;

}
