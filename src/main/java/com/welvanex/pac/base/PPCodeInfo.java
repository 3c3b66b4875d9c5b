package com.welvanex.pac.base;

/**
 * The "info" object the server answers for a P+ photo code (ServerApi.getPPlusUser), filled by
 * JsonUtils.parseObject from keys of the same names.
 */
public class PPCodeInfo {
	private String photoCode;
	private String userId;
	private String userName;
	private String phone;
	private String expireDate;

	public String getPhotoCode() {
		return photoCode;
	}

	public void setPhotoCode(String photoCode) {
		this.photoCode = photoCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
}
