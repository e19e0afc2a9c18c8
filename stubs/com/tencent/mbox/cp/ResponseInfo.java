/* Stand-in for the Tencent MBox SDK's ResponseInfo, which no registry serves: the result code of one request. */
package com.tencent.mbox.cp;

public class ResponseInfo {

	private final int code;

	public ResponseInfo(int code) {
		this.code = code;
	}

	/** 0 = done; any other value is the stand-in server's refusal (see MBoxApi). */
	public int getCode() {
		return code;
	}
}
