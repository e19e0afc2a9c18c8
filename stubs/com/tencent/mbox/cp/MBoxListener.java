/* Stand-in for the Tencent MBox SDK's response listener (its real name is not in the code): MBoxApi answers through it. */
package com.tencent.mbox.cp;

public interface MBoxListener {

	void onResponse(int requestId, ResponseInfo response);
}
