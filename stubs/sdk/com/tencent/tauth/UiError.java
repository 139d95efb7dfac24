// Stand-in for the QQ sign-in service's error report.
package com.tencent.tauth;

public class UiError {
	public final String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
