package com.fn.wechat.open;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	private R() {
	}
}
