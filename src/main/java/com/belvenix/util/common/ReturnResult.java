/*
 * Result kinds of web API calls, where each constant's ordinal is the index of its message, so
 * position rather than name is the contract.
 */
package com.belvenix.util.common;

/**
 * Business result of a web API call. The app shows R.array.return_result_msg[ordinal()], so the
 * order here must match that array; append new constants at the end.
 */
public enum ReturnResult {
    SUCCESS,                    //0
    UNKNOWN_ERROR,              //1
    INVALID_PARAMETER,          //2
    USER_NOT_FOUND,             //3
    USERNAME_TAKEN,             //4
    PASSWORD_RESET_TOO_SOON,    //5
    DEVICE_NOT_FOUND,           //6
    DEVICE_ALREADY_OWNED,       //7
    PERMISSION_DENIED,          //8
    SHARING_NOT_FOUND,          //9
    SHARING_EXISTS,             //10
    SHARE_TO_SELF,              //11
    EVENT_NOT_FOUND,            //12
    /**
     * The highest ordinal is 13, so the message array needs at least 14 entries.
     */
    NO_NEW_FIRMWARE             //13
}
