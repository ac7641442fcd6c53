/*
 * Turns each NVRestClient call into one HTTP request against the address in NVAppConfig.REST_URL,
 * and turns the answer into a response pojo or an NVAPIException. Every public method builds a
 * path with seg and, where needed, a JSON body with json. It wraps both in a deferred
 * UnirestExecutable through request, then hands that to callAnonymous or callWithToken; read
 * parses any 2xx body. Because the executable takes the token as an argument, callWithToken can
 * send the same call twice with different tokens. The key manager is the shared state:
 * createUserToken and updateUser write the credential and token, and every signed-in call reads
 * them first.
 */
package com.melsatra.clientj.webapi.httpclient;

import com.belvenix.util.common.ReturnResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;
import com.mashape.unirest.request.HttpRequestWithBody;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.clientj.webapi.NVRestClient;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.clientj.webapi.exception.NVAPIException.ReturnErrorCode;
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
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * NVRestClient over HTTP: JSON bodies are the request pojos written by Jackson (fields marked
 * JsonIgnore go into the path or the query), answers are read into the response pojos.
 * Calls made for a signed-in user carry the session token in the X-Token header. When the server
 * refuses the token, a new one is obtained with the stored credential and the call is sent once
 * more. A refusal comes back as {"error": ReturnErrorCode name, "result": ReturnResult name}.
 */
public class NVHTTPRestClient implements NVRestClient {

    /**
     * One Jackson mapper shared by all instances. It writes request bodies and reads both answers
     * and error bodies, and nothing in this class reconfigures it after construction.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Sent as the X-UCID header when non-null, and also used as the path segment of
     * getClientUpdate.
     */
    private final String       UCID;
    /**
     * Sent as the X-UDID header when non-null, and copied into the sign-in request built by
     * renewToken.
     */
    private final String       UDID;
    /**
     * Source and sink of the stored credential and session token; callWithToken reads it before
     * every signed-in call.
     */
    private final NVKeyManager keyManager;

    public NVHTTPRestClient(String UCID, String UDID, NVKeyManager keyManager) {
        this.UCID = UCID;
        this.UDID = UDID;
        this.keyManager = keyManager;
    }

    /*
     * HTTP plumbing
     */

    /** The one place where the server address is read. */
    private static String url(String path) {
        // Joins base and path with exactly one slash: a base of "x/api" or "x/api/" with path
        // "users" gives "x/api/users". The path itself is not checked for a leading slash.
        // REST_URL is read at each call, so a retry sees the current value.
        String base = NVAppConfig.REST_URL;
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /** One path segment, URL-encoded (ids, serial numbers, udids). */
    private static String seg(Object value) {
        try {
            // URLEncoder does form encoding, which turns spaces into "+", so they are rewritten as
            // %20 for use in a path. For example, "my cam" becomes "my+cam" and then "my%20cam". A
            // literal "+" in the input was already encoded as %2B, so the replace only affects
            // spaces. String.valueOf turns a null value into the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this wrapping is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    private static String json(Object body) throws NVAPIException {
        try {
            return MAPPER.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            // A body that cannot be serialized is reported as a business error with
            // INVALID_PARAMETER rather than a network error, so the caller sees it as bad input.
            throw new NVAPIException(ReturnErrorCode.BUSINESS_ERROR, ReturnResult.INVALID_PARAMETER, e.getMessage());
        }
    }

    /**
     * An HTTP call whose code is the session token (null for calls made before signing in).
     * body is the JSON text of a PUT or POST, null for a GET or DELETE.
     */
    private UnirestExecutable request(final String method, final String path, final String body) {
        // Nothing is sent when this object is built; each execute call builds and sends a fresh
        // request from the captured method, path and body.
        return new UnirestExecutable() {
            @Override
            public HttpResponse<String> execute(String code) throws UnirestException {
                String u = url(path);
                if (body != null) {
                    // A present body selects the body-carrying family: any method other than "PUT"
                    // goes out as POST.
                    HttpRequestWithBody r = "PUT".equals(method) ? Unirest.put(u) : Unirest.post(u);
                    addHeaders(r, code);
                    return r.body(body).asString();
                }
                // Without a body, any method other than "GET" goes out as DELETE, so the body
                // argument, not the method text alone, decides the verb family.
                HttpRequest r = "GET".equals(method) ? Unirest.get(u) : Unirest.delete(u);
                addHeaders(r, code);
                return r.asString();
            }
        };
    }

    /**
     * Content-Type is set even on GET and DELETE. X-Token is left out when token is null, which is
     * how anonymous calls go out.
     */
    private void addHeaders(HttpRequest r, String token) {
        r.header("Accept", "application/json");
        r.header("Content-Type", "application/json; charset=utf-8");
        if (UCID != null) {
            r.header("X-UCID", UCID);
        }
        if (UDID != null) {
            r.header("X-UDID", UDID);
        }
        if (token != null) {
            r.header("X-Token", token);
        }
    }

    /** Runs a call made before signing in (no token). */
    private HttpResponse<String> callAnonymous(UnirestExecutable call) throws NVAPIException {
        // Anonymous calls are never retried; any answer outside 2xx becomes an exception through
        // toException.
        HttpResponse<String> response = send(call, null);
        if (!isOk(response)) {
            throw toException(response);
        }
        return response;
    }

    /** Runs a call for the signed-in user, renewing the token once if the server refuses it. */
    private HttpResponse<String> callWithToken(UnirestExecutable call) throws NVAPIException {
        // Reloaded on every call, so a token stored by another call is picked up. Only a missing
        // token triggers renewal before sending, because the stored expiry is not consulted here.
        NVUserToken token = keyManager.loadUserToken();
        if (token == null || token.token == null) {
            // Throws TOKEN_INVALID "not signed in" when no credential is stored, before any
            // request for this call is sent.
            token = renewToken();
        }
        HttpResponse<String> response = send(call, token.token);
        if (!isOk(response)) {
            NVAPIException e = toException(response);
            // Only a TOKEN_INVALID refusal leads to a retry; any other decoded error is passed
            // straight to the caller.
            if (e.getReturnErrorCode() != ReturnErrorCode.TOKEN_INVALID) {
                throw e;
            }
            // Example: the server refuses an old token with error TOKEN_INVALID, renewToken posts
            // users/tokens and stores the new token, and the same call is resent with it. This
            // makes at most two sends of the call plus one sign-in. A second failure of any kind
            // is thrown without a further retry.
            response = send(call, renewToken().token);
            if (!isOk(response)) {
                throw toException(response);
            }
        }
        return response;
    }

    private static HttpResponse<String> send(UnirestExecutable call, String token) throws NVAPIException {
        try {
            return call.execute(token);
        } catch (UnirestException e) {
            // Transport failures such as no connection or a timeout become NETWORK_ERROR and are
            // not retried, even inside callWithToken.
            throw new NVAPIException(ReturnErrorCode.NETWORK_ERROR, "server not reachable", e);
        }
    }

    private static boolean isOk(HttpResponse<String> response) {
        // Only 2xx counts as success, so 204 with an empty body passes, and any 3xx is treated as
        // an error.
        return response.getStatus() >= 200 && response.getStatus() < 300;
    }

    private static NVAPIException toException(HttpResponse<String> response) {
        // These defaults remain whenever the body is not JSON or lacks the expected keys.
        ReturnErrorCode code = ReturnErrorCode.BUSINESS_ERROR;
        ReturnResult result = ReturnResult.UNKNOWN_ERROR;
        try {
            JsonNode error = MAPPER.readTree(response.getBody());
            if (error != null && error.hasNonNull("error")) {
                // valueOf throws IllegalArgumentException for a name this client does not know,
                // which the catch absorbs. If "error" parses but "result" does not, the parsed
                // code is kept and the result stays UNKNOWN_ERROR.
                code = ReturnErrorCode.valueOf(error.get("error").asText());
            }
            if (error != null && error.hasNonNull("result")) {
                result = ReturnResult.valueOf(error.get("result").asText());
            }
        } catch (IOException | IllegalArgumentException e) {
            // an answer that is not ours: keep BUSINESS_ERROR / UNKNOWN_ERROR
        }
        // The message always carries the HTTP status and the raw body, whether or not the body
        // could be decoded.
        return new NVAPIException(code, result, "HTTP " + response.getStatus() + ": " + response.getBody());
    }

    private static <T> T read(HttpResponse<String> response, Class<T> type) throws NVAPIException {
        try {
            // Unknown keys do not fail the parse, because the response pojos use ignoreUnknown. A
            // body that is not valid JSON for the type is reported as NETWORK_ERROR.
            return MAPPER.readValue(response.getBody(), type);
        } catch (IOException e) {
            throw new NVAPIException(ReturnErrorCode.NETWORK_ERROR, "unreadable answer", e);
        }
    }

    /** Signs in again with the stored credential; createUserToken stores the new token. */
    private NVUserToken renewToken() throws NVAPIException {
        // Renewal needs the credential that createUserToken stored at sign-in; without it the user
        // must sign in again.
        NVUserCredential credential = keyManager.loadUserCredential();
        if (credential == null) {
            throw new NVAPIException(ReturnErrorCode.TOKEN_INVALID, ReturnResult.UNKNOWN_ERROR, "not signed in");
        }
        // The sign-in goes through callAnonymous, so it cannot itself trigger another renewal. A
        // refused password propagates out of the signed-in call that asked for renewal.
        createUserToken(new NVRestAPICreateUserTokenRequest(credential.username, credential.passhash, UDID, keyManager.getClientLocale()));
        // The token is read back from the key manager rather than taken from the response, so this
        // relies on the key manager returning what createUserToken just stored.
        return keyManager.loadUserToken();
    }

    /*
     * Account
     */

    @Override
    public NVRestAPICreateUserResponse createUser(NVRestAPICreateUserRequest request) throws NVAPIException {
        // Sent without a token, and nothing is stored; signing in still needs createUserToken
        // afterwards.
        return read(callAnonymous(request("POST", "users", json(request))), NVRestAPICreateUserResponse.class);
    }

    /**
     * Signing in: the credential sent and the token received are stored in the key manager.
     */
    @Override
    public NVRestAPICreateUserTokenResponse createUserToken(NVRestAPICreateUserTokenRequest request) throws NVAPIException {
        // Parsing happens before anything is stored, so a failed or unreadable sign-in leaves the
        // previous credential and token in place.
        NVRestAPICreateUserTokenResponse res = read(callAnonymous(request("POST", "users/tokens", json(request))), NVRestAPICreateUserTokenResponse.class);
        // The credential combines the userid and email from the answer with the username and
        // passhash from the request. It is stored before the token.
        keyManager.storeUserCredential(new NVUserCredential(res.userid, request.username, request.passhash, res.email));
        keyManager.storeUserToken(new NVUserToken(res.token, res.userid, res.expires));
        return res;
    }

    @Override
    public NVRestAPICreateUserPasswordResetResponse createUserPasswordReset(NVRestAPICreateUserPasswordResetRequest request) throws NVAPIException {
        // First step of the reset flow, sent without a token.
        return read(callAnonymous(request("POST", "users/passwordresets", json(request))), NVRestAPICreateUserPasswordResetResponse.class);
    }

    @Override
    public void updateUserPasswordWithCode(NVRestAPIUpdateUserPasswordWithCodeRequest request) throws NVAPIException {
        // Unlike updateUser, this leaves the stored credential untouched, so a later token renewal
        // uses whatever passhash was stored before.
        callAnonymous(request("PUT", "users/password", json(request)));
    }

    /**
     * Changes the password; the stored credential takes the new hash so that later sign-ins work.
     */
    @Override
    public void updateUser(NVRestAPIUpdateUserRequest request) throws NVAPIException {
        // The stored credential is changed only after this returns, that is, once the server has
        // accepted the change. A renewal needed during the call still signs in with the old hash.
        callWithToken(request("PUT", "user", json(request)));
        NVUserCredential credential = keyManager.loadUserCredential();
        // With no stored credential there is nothing to update, and the change lives only on the
        // server.
        if (credential != null) {
            credential.passhash = request.passhash;
            keyManager.storeUserCredential(credential);
        }
    }

    @Override
    public void createUserPNSInfo(NVRestAPICreateUserPNSInfoRequest request) throws NVAPIException {
        // Registers push info for the signed-in user; the body is the pnsinfo and the client
        // version.
        callWithToken(request("POST", "user/pnsinfos", json(request)));
    }

    @Override
    public void deleteUserPNSInfo(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
        // The udid to remove comes from the request, not from this client's UDID field.
        callWithToken(request("DELETE", "user/pnsinfos/" + seg(request.udid), null));
    }

    @Override
    public NVRestAPIGetAWSCredentialResponse getAWSCredential(NVRestAPIGetAWSCredentialRequest request) throws NVAPIException {
        // The credential type goes into the path, URL-encoded; there is no body.
        return read(callWithToken(request("GET", "user/awscredentials/" + seg(request.type), null)), NVRestAPIGetAWSCredentialResponse.class);
    }

    /**
     * The newest version of this client, found by its UCID.
     */
    @Override
    public NVRestAPIGetClientUpdateResponse getClientUpdate() throws NVAPIException {
        // Needs no sign-in. The client is identified only by its UCID segment, and a null UCID
        // would be encoded as the text "null".
        return read(callAnonymous(request("GET", "clients/" + seg(UCID) + "/update", null)), NVRestAPIGetClientUpdateResponse.class);
    }

    /*
     * Devices
     */

    @Override
    public NVRestAPIGetDevicesResponse getDevices(NVRestAPIGetDevicesRequest request) throws NVAPIException {
        // With the default request, the path becomes devices?type=owned&v=v1. Both values are
        // encoded with seg, and there is no body.
        return read(callWithToken(request("GET", "devices?type=" + seg(request.type) + "&v=" + seg(request.version), null)), NVRestAPIGetDevicesResponse.class);
    }

    @Override
    public void addDevice(NVRestAPIAddDeviceRequest request) throws NVAPIException {
        // The body carries the serial number and device name under "sn" and "name".
        callWithToken(request("POST", "devices", json(request)));
    }

    @Override
    public void updateDevice(NVRestAPIUpdateDeviceRequest request) throws NVAPIException {
        // The device ID goes in the path, and the whole request is serialized as the body.
        callWithToken(request("PUT", "devices/" + seg(request.deviceID), json(request)));
    }

    @Override
    public void removeDevice(NVRestAPIRemoveDeviceRequest request) throws NVAPIException {
        // Removes the device by ID in the path; there is no body.
        callWithToken(request("DELETE", "devices/" + seg(request.deviceID), null));
    }

    @Override
    public NVRestAPIGetDeviceIDResponse getDeviceID(NVRestAPIGetDeviceIDRequest request) throws NVAPIException {
        // serialNumber is JsonIgnore, so it appears only in this path segment.
        return read(callWithToken(request("GET", "devices/serial/" + seg(request.serialNumber), null)), NVRestAPIGetDeviceIDResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceOpenInfoResponse getDeviceOpenInfo(NVRestAPIGetDeviceOpenInfoRequest request) throws NVAPIException {
        // Read-only facts about the device, addressed by device ID.
        return read(callWithToken(request("GET", "devices/" + seg(request.deviceID) + "/openinfo", null)), NVRestAPIGetDeviceOpenInfoResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceLiveinfoResponse getDeviceLiveinfo(NVRestAPIGetDeviceLiveinfoRequest request) throws NVAPIException {
        // Addressed by device ID; there is no body.
        return read(callWithToken(request("GET", "devices/" + seg(request.deviceID) + "/liveinfo", null)), NVRestAPIGetDeviceLiveinfoResponse.class);
    }

    @Override
    public NVRestAPIGetDeviceFunctionSettingResponse getDeviceFunctionSetting(NVRestAPIGetDeviceFunctionSettingRequest request) throws NVAPIException {
        // GET on the same /function path that updateDeviceFunctionSetting writes with PUT.
        return read(callWithToken(request("GET", "devices/" + seg(request.deviceID) + "/function", null)), NVRestAPIGetDeviceFunctionSettingResponse.class);
    }

    @Override
    public void updateDeviceFunctionSetting(NVRestAPIUpdateDeviceFunctionSettingRequest request) throws NVAPIException {
        // PUT counterpart of getDeviceFunctionSetting on the same path.
        callWithToken(request("PUT", "devices/" + seg(request.deviceID) + "/function", json(request)));
    }

    @Override
    public NVRestAPIGetDevicePNSSettingResponse getDevicePNSSetting(NVRestAPIGetDevicePNSSettingRequest request) throws NVAPIException {
        // Reads the per-device push setting from /pns.
        return read(callWithToken(request("GET", "devices/" + seg(request.deviceID) + "/pns", null)), NVRestAPIGetDevicePNSSettingResponse.class);
    }

    @Override
    public void updateDevicePNSSetting(NVRestAPIUpdateDevicePNSSettingRequest request) throws NVAPIException {
        // Writes the per-device push setting to the same /pns path, with the request as the JSON
        // body.
        callWithToken(request("PUT", "devices/" + seg(request.deviceID) + "/pns", json(request)));
    }

    @Override
    public NVRestAPIGetDeviceEventsResponse getDeviceEvents(NVRestAPIGetDeviceEventsRequest request) throws NVAPIException {
        // order and version are always present and encoded. from and limit are added only when
        // non-null and are appended as they are. Example: deviceID 7, order o, version v1, from
        // null and limit 20 give devices/7/events?order=o&v=v1&limit=20.
        StringBuilder path = new StringBuilder("devices/").append(seg(request.deviceID)).append("/events?order=").append(seg(request.order))
                .append("&v=").append(seg(request.version));
        if (request.from != null) {
            path.append("&from=").append(request.from);
        }
        if (request.limit != null) {
            path.append("&limit=").append(request.limit);
        }
        return read(callWithToken(request("GET", path.toString(), null)), NVRestAPIGetDeviceEventsResponse.class);
    }

    @Override
    public void deleteDeviceEvent(NVRestAPIDeleteDeviceEventRequest request) throws NVAPIException {
        // Both the device ID and the event ID are URL-encoded path segments.
        callWithToken(request("DELETE", "devices/" + seg(request.deviceID) + "/events/" + seg(request.eventID), null));
    }

    /**
     * The body is already JSON (an array of messages), so it is sent as it is.
     */
    @Override
    public void createMessageToDevice(NVRestAPICreateMessageToDeviceRequest request) throws NVAPIException {
        // request.body must be non-null for this to go out as a POST, because request() chooses
        // the verb family by whether a body is present.
        callWithToken(request("POST", "devices/" + seg(request.deviceID) + "/messages", request.body));
    }

    @Override
    public void createUpgradeMessageToDevice(NVRestAPICreateUpgradeMessageToDeviceRequest request) throws NVAPIException {
        // Posts the upgrade request for the device as JSON to /upgrade.
        callWithToken(request("POST", "devices/" + seg(request.deviceID) + "/upgrade", json(request)));
    }

    /*
     * Sharings
     */

    @Override
    public NVRestAPIGetDeviceSharingsResponse getDeviceSharings(NVRestAPIGetDeviceSharingsRequest request) throws NVAPIException {
        // The version travels as the v query parameter, encoded like the device ID.
        return read(callWithToken(request("GET", "devices/" + seg(request.deviceID) + "/sharings?v=" + seg(request.version), null)), NVRestAPIGetDeviceSharingsResponse.class);
    }

    @Override
    public NVRestAPICreateDeviceSharingResponse createDeviceSharing(NVRestAPICreateDeviceSharingRequest request) throws NVAPIException {
        // Creates a sharing from the JSON request and returns the parsed answer.
        return read(callWithToken(request("POST", "sharings", json(request))), NVRestAPICreateDeviceSharingResponse.class);
    }

    @Override
    public NVRestAPICreateDeviceSharingCodeResponse createDeviceSharingCode(NVRestAPICreateDeviceSharingCodeRequest request) throws NVAPIException {
        // Asks the server for a sharing code and returns the parsed answer.
        return read(callWithToken(request("POST", "sharings/codes", json(request))), NVRestAPICreateDeviceSharingCodeResponse.class);
    }

    @Override
    public void updateDeviceSharing(NVRestAPIUpdateDeviceSharingRequest request) throws NVAPIException {
        // The sharing ID goes in the path, and the whole request is the body.
        callWithToken(request("PUT", "sharings/" + seg(request.sharingID), json(request)));
    }

    @Override
    public void deleteDeviceSharing(NVRestAPIDeleteDeviceSharingRequest request) throws NVAPIException {
        // Deletes a sharing by ID; there is no body.
        callWithToken(request("DELETE", "sharings/" + seg(request.sharingID), null));
    }
}
