/*
 * Extends Repose with a list of Follow entries, whereas FollowReporse holds a single Follow.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class FollowsReporse extends Repose {
	
	private List<Follow> object;

	public List<Follow> getObject() {
		return object;
	}

	public void setObject(List<Follow> object) {
		this.object = object;
	}
	
	
	
}
