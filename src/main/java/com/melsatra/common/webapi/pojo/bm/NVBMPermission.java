/*
 * Serializes each permission as its ordinal integer, matching the trailing comments, so reordering
 * or inserting constants changes the numbers on the wire; new constants keep old values only when
 * added at the end.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
public enum NVBMPermission {
    P_DEBUG,               //0
    P_ROOT,                //1
    P_BMACCOUNT_ADMIN,     //2
    P_READ_MEMBER,         //3
    P_WRITE_MEMBER,        //4
    P_READ_DEVICE,         //5
    P_WRITE_DEVICE,        //6
    P_READ_DEVICE_2,       //7
    P_WRITE_DEVICE_2,      //8
    P_READ_DEVICE_3,       //9
    P_WRITE_DEVICE_3       //10
}
