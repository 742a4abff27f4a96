/*
 * Bundles a user's point data: the total, the rules for earning points and the point history as
 * two lists.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class UserPointObject {
	/**
	 * 总积分
	 */
	private String TotalPoint;
	/**
	 * 可获取积分的方法
	 */
	private List<UserPointRule>  userPointRules;
	/**
	 * 积分记录
	 */
	private List<PointLog>  PointLogList;
	public List<UserPointRule> getUserPointRules() {
		return userPointRules;
	}
	public void setUserPointRules(List<UserPointRule> userPointRules) {
		this.userPointRules = userPointRules;
	}
	public List<PointLog> getPointLogList() {
		return PointLogList;
	}
	public void setPointLogList(List<PointLog> pointLogList) {
		PointLogList = pointLogList;
	}
	public String getTotalPoint() {
		return TotalPoint;
	}
	public void setTotalPoint(String totalPoint) {
		TotalPoint = totalPoint;
	}

	
}
