package com.tencent.tauth;

/** Stand-in for the Tencent QQ Open SDK's error of a call. */
public class UiError {
}
