/*
 * Holds only a list of EmergencyContact entries, like EmergencycontactsList but without its
 * UserSettings field.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class EmergencycontactsListNo {
	private List<EmergencyContact> emergencycontacts;

	public List<EmergencyContact> getEmergencycontacts() {
		return emergencycontacts;
	}

	public void setEmergencycontacts(List<EmergencyContact> emergencycontacts) {
		this.emergencycontacts = emergencycontacts;
	}

}
