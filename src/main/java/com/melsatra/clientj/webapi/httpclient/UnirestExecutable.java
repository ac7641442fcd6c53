/*
 * Runs one HTTP call for a given code string and returns the response body as a String, letting
 * Unirest failures propagate as UnirestException.
 */
package com.melsatra.clientj.webapi.httpclient;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.exceptions.UnirestException;

public interface UnirestExecutable {
	HttpResponse<String> execute(String code) throws UnirestException;
}
