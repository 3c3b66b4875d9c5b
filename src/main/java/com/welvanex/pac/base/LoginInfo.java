package com.welvanex.pac.base;

/**
 * Result of a login call: status true on success, otherwise errorInfo holds the reason.
 */
public class LoginInfo {
	private boolean status;
	private String errorInfo;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
