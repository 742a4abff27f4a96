/*
 * Extends Repose with one GetAdvertObject payload, held in the field object.
 */
package com.pj.medical.patient.bean;

/**
 * 获取广告业
 *
 */
public class GetAdvertReporse extends Repose {
	private GetAdvertObject object;

	public GetAdvertObject getObject() {
		return object;
	}

	public void setObject(GetAdvertObject object) {
		this.object = object;
	}
	
}
