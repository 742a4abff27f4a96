/*
 * Serializable bean of doctor profile values: comment counts and rating, text fields, per-service
 * open flags with prices and amounts, used-service counters, two codes and award flags. Every
 * getter returns its field and every setter stores its argument unchanged, with no checks or
 * derived values. Related fields, such as the monthly comment totals or the VIP period prices,
 * therefore agree only if whoever fills them keeps them in step. toString prints all 37 fields in
 * declaration order.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

/**
 * 用于显示的一些医生信息
 */
public class DoctorProfiler implements Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized DoctorProfiler instances
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8373356856578586892L;
	private long id;
	/**
	 * The explicit 0 matches Java's default for int, so these three counters read 0 until a setter
	 * runs.
	 */
	private int goodCommentMonthlyCount = 0; // 好评论数
	private int badCommentMonthlyCount = 0; // 差评论数
	/**
	 * Not derived from the good and bad counts above; nothing in this class keeps
	 * commentMonthlyCount equal to their sum.
	 */
	private int commentMonthlyCount = 0; // 总评论数
	/**
	 * Unlike the other numeric fields this one starts at 1, not 0, so an unset profile reports 1.0
	 * from getFreeOrderCashInParam.
	 */
	private double freeOrderCashInParam = 1; // 免费的比率；
	/**
	 * Defaults to 0.0 when never set, whereas DoctorStatV1.filterNull fills a missing rating with
	 * 100.0, so the two types use different fallbacks for an absent rating.
	 */
	private double rating;// 评分
	private int commentcount;// 评论数
	private int diagnosiscount;// 回答的问题数
	/**
	 * These String fields stay null until set, and toString then prints them as the text null.
	 */
	private String expert;// 医生擅长
	private String resume;// 医生简介

	/**
	 * Each service group below pairs an int open flag with a price and an amount; the flag is an
	 * int, not a boolean, no value of it is interpreted here, and the price is not checked against
	 * it.
	 */
	private int isOpenSpecialistService;
	private double specialistServicePrice;// 专家门诊服务价格
	private int specialistServiceAmount;
	
	/**
	 * Same flag, price and amount pattern as the specialist group, set independently of it.
	 */
	private int isOpenOutpatientService;
	private double outpatientServicePrice;// 门诊服务价格
	private int outpatientServiceAmount;

	private int isOpenVipService;//是否开通vip学术快诊服务
	private int vipServiceAmount;
	/**
	 * Five period prices for the VIP service, each stored separately; none is derived from
	 * another, so a yearly price is not computed from the weekly one.
	 */
	private double vipWeeklyPrice;	
	private double vipMonthlyPrice;
	private double vipQuarterlyPrice;
	private double vipHalfYearPrice;
	private double vipYearPrice;
	
	/**
	 * Flag and amount for this group plus three sd-prefixed prices; as in the other groups,
	 * setting the flag does not touch the prices.
	 */
	private int isOpenSeriousDisease;
	private int seriousDiseaseAmount;
	private double sdOutpatientPrice;
	private double sdBedOrderPrice;
	private double sdOutCallPrice;

	private int freeServiceAmount;// 免费快诊服务已使用数量
	private int paidServiceAmount;// 付费快诊服务已使用数量

	/**
	 * Kept apart from the five VIP period prices and the isOpenVipService flag; no code here links
	 * them.
	 */
	private double vipServicePrice;
	/**
	 * Two code strings, stored and returned as given and null until set.
	 */
	private String selfcode;
	private String referrercode;
	/**
	 * The explicit 0 equals the double default, so this reads 0.0 until setRecommendedAward runs.
	 */
	private double recommendedAward = 0;
	/**
	 * Three independent award flags, each false until set.
	 */
	private boolean isGetAwardPart1;
	private boolean isGetAwardPart2;
	private boolean isGetAwardPart3;

	public double getRating() {
		return rating;
	}
	public void setRating(double rating) {
		this.rating = rating;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public String getExpert() {
		return expert;
	}
	public void setExpert(String expert) {
		this.expert = expert;
	}
	public String getResume() {
		return resume;
	}
	public void setResume(String resume) {
		this.resume = resume;
	}
	public int getDiagnosiscount() {
		return diagnosiscount;
	}
	public void setDiagnosiscount(int diagnosiscount) {
		this.diagnosiscount = diagnosiscount;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getFreeServiceAmount() {
		return freeServiceAmount;
	}
	public void setFreeServiceAmount(int freeServiceAmount) {
		this.freeServiceAmount = freeServiceAmount;
	}
	public int getPaidServiceAmount() {
		return paidServiceAmount;
	}
	public void setPaidServiceAmount(int paidServiceAmount) {
		this.paidServiceAmount = paidServiceAmount;
	}
	public double getSpecialistServicePrice() {
		return specialistServicePrice;
	}
	public void setSpecialistServicePrice(double specialistServicePrice) {
		this.specialistServicePrice = specialistServicePrice;
	}
	public double getVipServicePrice() {
		return vipServicePrice;
	}
	public void setVipServicePrice(double vipServicePrice) {
		this.vipServicePrice = vipServicePrice;
	}
	public String getSelfcode() {
		return selfcode;
	}
	public void setSelfcode(String selfcode) {
		this.selfcode = selfcode;
	}
	public String getReferrercode() {
		return referrercode;
	}
	public void setReferrercode(String referrercode) {
		this.referrercode = referrercode;
	}
	public int getGoodCommentMonthlyCount() {
		return goodCommentMonthlyCount;
	}
	public void setGoodCommentMonthlyCount(int goodCommentMonthlyCount) {
		this.goodCommentMonthlyCount = goodCommentMonthlyCount;
	}
	public int getBadCommentMonthlyCount() {
		return badCommentMonthlyCount;
	}
	public void setBadCommentMonthlyCount(int badCommentMonthlyCount) {
		this.badCommentMonthlyCount = badCommentMonthlyCount;
	}
	public int getCommentMonthlyCount() {
		return commentMonthlyCount;
	}
	public void setCommentMonthlyCount(int commentMonthlyCount) {
		this.commentMonthlyCount = commentMonthlyCount;
	}
	public double getFreeOrderCashInParam() {
		return freeOrderCashInParam;
	}
	public void setFreeOrderCashInParam(double freeOrderCashInParam) {
		this.freeOrderCashInParam = freeOrderCashInParam;
	}
	public double getVipWeeklyPrice() {
		return vipWeeklyPrice;
	}
	public void setVipWeeklyPrice(double vipWeeklyPrice) {
		this.vipWeeklyPrice = vipWeeklyPrice;
	}
	public double getVipMonthlyPrice() {
		return vipMonthlyPrice;
	}
	public void setVipMonthlyPrice(double vipMonthlyPrice) {
		this.vipMonthlyPrice = vipMonthlyPrice;
	}
	public double getVipQuarterlyPrice() {
		return vipQuarterlyPrice;
	}
	public void setVipQuarterlyPrice(double vipQuarterlyPrice) {
		this.vipQuarterlyPrice = vipQuarterlyPrice;
	}
	public double getVipHalfYearPrice() {
		return vipHalfYearPrice;
	}
	public void setVipHalfYearPrice(double vipHalfYearPrice) {
		this.vipHalfYearPrice = vipHalfYearPrice;
	}
	public double getVipYearPrice() {
		return vipYearPrice;
	}
	public void setVipYearPrice(double vipYearPrice) {
		this.vipYearPrice = vipYearPrice;
	}
	/**
	 * Named getIs... rather than is..., so JavaBeans naming exposes the property as
	 * isOpenSpecialistService, matching the field name; the other getIsOpen accessors follow the
	 * same pattern.
	 */
	public int getIsOpenSpecialistService() {
		return isOpenSpecialistService;
	}
	public void setIsOpenSpecialistService(int isOpenSpecialistService) {
		this.isOpenSpecialistService = isOpenSpecialistService;
	}
	public int getSpecialistServiceAmount() {
		return specialistServiceAmount;
	}
	public void setSpecialistServiceAmount(int specialistServiceAmount) {
		this.specialistServiceAmount = specialistServiceAmount;
	}
	public int getIsOpenOutpatientService() {
		return isOpenOutpatientService;
	}
	public void setIsOpenOutpatientService(int isOpenOutpatientService) {
		this.isOpenOutpatientService = isOpenOutpatientService;
	}
	public double getOutpatientServicePrice() {
		return outpatientServicePrice;
	}
	public void setOutpatientServicePrice(double outpatientServicePrice) {
		this.outpatientServicePrice = outpatientServicePrice;
	}
	public int getOutpatientServiceAmount() {
		return outpatientServiceAmount;
	}
	public void setOutpatientServiceAmount(int outpatientServiceAmount) {
		this.outpatientServiceAmount = outpatientServiceAmount;
	}
	public int getIsOpenVipService() {
		return isOpenVipService;
	}
	public void setIsOpenVipService(int isOpenVipService) {
		this.isOpenVipService = isOpenVipService;
	}
	public int getVipServiceAmount() {
		return vipServiceAmount;
	}
	public void setVipServiceAmount(int vipServiceAmount) {
		this.vipServiceAmount = vipServiceAmount;
	}
	public int getIsOpenSeriousDisease() {
		return isOpenSeriousDisease;
	}
	public void setIsOpenSeriousDisease(int isOpenSeriousDisease) {
		this.isOpenSeriousDisease = isOpenSeriousDisease;
	}
	public double getSdOutpatientPrice() {
		return sdOutpatientPrice;
	}
	public void setSdOutpatientPrice(double sdOutpatientPrice) {
		this.sdOutpatientPrice = sdOutpatientPrice;
	}
	public double getSdBedOrderPrice() {
		return sdBedOrderPrice;
	}
	public void setSdBedOrderPrice(double sdBedOrderPrice) {
		this.sdBedOrderPrice = sdBedOrderPrice;
	}
	public double getSdOutCallPrice() {
		return sdOutCallPrice;
	}
	public void setSdOutCallPrice(double sdOutCallPrice) {
		this.sdOutCallPrice = sdOutCallPrice;
	}
	public int getSeriousDiseaseAmount() {
		return seriousDiseaseAmount;
	}
	public void setSeriousDiseaseAmount(int seriousDiseaseAmount) {
		this.seriousDiseaseAmount = seriousDiseaseAmount;
	}
	public double getRecommendedAward() {
		return recommendedAward;
	}
	public void setRecommendedAward(double recommendedAward) {
		this.recommendedAward = recommendedAward;
	}
	/**
	 * Returns a boolean through a get-prefixed name rather than an is-prefixed one, so bean
	 * introspection still finds a property named isGetAwardPart1.
	 */
	public boolean getIsGetAwardPart1() {
		return isGetAwardPart1;
	}
	public void setIsGetAwardPart1(boolean isGetAwardPart1) {
		this.isGetAwardPart1 = isGetAwardPart1;
	}
	public boolean getIsGetAwardPart2() {
		return isGetAwardPart2;
	}
	public void setIsGetAwardPart2(boolean isGetAwardPart2) {
		this.isGetAwardPart2 = isGetAwardPart2;
	}
	public boolean getIsGetAwardPart3() {
		return isGetAwardPart3;
	}
	public void setIsGetAwardPart3(boolean isGetAwardPart3) {
		this.isGetAwardPart3 = isGetAwardPart3;
	}
	/**
	 * Builds one string from every field in declaration order; a fresh instance yields text
	 * starting DoctorProfiler [id=0, goodCommentMonthlyCount=0, ... freeOrderCashInParam=1.0,
	 * rating=0.0, ... expert=null, with booleans printed as false.
	 */
	@Override
	public String toString() {
		return "DoctorProfiler [id=" + id + ", goodCommentMonthlyCount="
				+ goodCommentMonthlyCount + ", badCommentMonthlyCount="
				+ badCommentMonthlyCount + ", commentMonthlyCount="
				+ commentMonthlyCount + ", freeOrderCashInParam="
				+ freeOrderCashInParam + ", rating=" + rating
				+ ", commentcount=" + commentcount + ", diagnosiscount="
				+ diagnosiscount + ", expert=" + expert + ", resume=" + resume
				+ ", isOpenSpecialistService=" + isOpenSpecialistService
				+ ", specialistServicePrice=" + specialistServicePrice
				+ ", specialistServiceAmount=" + specialistServiceAmount
				+ ", isOpenOutpatientService=" + isOpenOutpatientService
				+ ", outpatientServicePrice=" + outpatientServicePrice
				+ ", outpatientServiceAmount=" + outpatientServiceAmount
				+ ", isOpenVipService=" + isOpenVipService
				+ ", vipServiceAmount=" + vipServiceAmount + ", vipWeeklyPrice="
				+ vipWeeklyPrice + ", vipMonthlyPrice=" + vipMonthlyPrice
				+ ", vipQuarterlyPrice=" + vipQuarterlyPrice
				+ ", vipHalfYearPrice=" + vipHalfYearPrice + ", vipYearPrice="
				+ vipYearPrice + ", isOpenSeriousDisease="
				+ isOpenSeriousDisease + ", seriousDiseaseAmount="
				+ seriousDiseaseAmount + ", sdOutpatientPrice="
				+ sdOutpatientPrice + ", sdBedOrderPrice=" + sdBedOrderPrice
				+ ", sdOutCallPrice=" + sdOutCallPrice + ", freeServiceAmount="
				+ freeServiceAmount + ", paidServiceAmount="
				+ paidServiceAmount + ", vipServicePrice=" + vipServicePrice
				+ ", selfcode=" + selfcode + ", referrercode=" + referrercode
				+ ", recommendedAward=" + recommendedAward
				+ ", isGetAwardPart1=" + isGetAwardPart1 + ", isGetAwardPart2="
				+ isGetAwardPart2 + ", isGetAwardPart3=" + isGetAwardPart3
				+ "]";
	}
	
}
