/*
 * Reads the two entries of a payV2 result map into strings. An entry that is absent stays an empty
 * string, never null.
 */
package com.norrorix.education.store.utils.pay;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 Map 中的 resultStatus（9000 为成功）和 result（成功时为 JSON）
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves both fields as empty strings.
		if (rawResult == null) {
			return;
		}
		// A key that is missing or mapped to null keeps the "" default, so callers can compare
		// without null checks.
		if (rawResult.get("resultStatus") != null) {
			resultStatus = rawResult.get("resultStatus");
		}
		if (rawResult.get("result") != null) {
			result = rawResult.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
