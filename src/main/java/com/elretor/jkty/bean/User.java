/*
 * Plain holder for a user's profile text and the counters shown on the personal page. Every field
 * has a getter and a setter except message, which has only a getter.
 */
package com.elretor.jkty.bean;

/**
 * 用户信息
 */
public class User {

	/**
	 * The profile strings get no format checks here, and each stays null until its setter runs.
	 */
	private String unique_key;
	private String nickName;
	private String photoUrl;
	private String bgUrl;
	private String userName;
	private String gender;
	private String mobile;
	private String certType;
	private String certificate;

	// 我的页面的数量
	private int follow;
	/**
	 * Like follow above, every counter starts at 0 and changes only through its setter. Nothing
	 * here keeps them non-negative.
	 */
	private int fans;
	private int activity;
	private int nopay;
	private int enroll;
	private int endAct;
	private int message;

	public String getUnique_key() {
		return unique_key;
	}

	public void setUnique_key(String unique_key) {
		this.unique_key = unique_key;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	public int getNopay() {
		return nopay;
	}

	public void setNopay(int nopay) {
		this.nopay = nopay;
	}

	public int getEnroll() {
		return enroll;
	}

	public void setEnroll(int enroll) {
		this.enroll = enroll;
	}

	public int getEndAct() {
		return endAct;
	}

	public void setEndAct(int endAct) {
		this.endAct = endAct;
	}

	// 服务器不返回消息数，始终为0
	public int getMessage() {
		return message;
	}
}
