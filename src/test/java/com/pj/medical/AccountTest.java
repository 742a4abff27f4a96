package com.pj.medical;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;

import server.Accounts;

/** other-jobs.md section A: log in, register, reset the password, log out. */
public class AccountTest extends JobTest {

	@Test
	public void patientLogsIn() {
		Accounts.newUser(server, "13800000001", "abc123");
		PatientMainActivity main = loginPatient("13800000001", "abc123");
		assertEquals("13800000001", CustomApplcation.getInstance().getUser_2().getLoginname());
	}

	@Test
	public void doctorLogsInAndGoesOnline() {
		server.byId("doctor", 3).getAsJsonObject("online").addProperty("online", 0);
		DoctorMainActivity main = loginDoctor("13900000003", "123456");
		assertEquals("张丽", CustomApplcation.getInstance().getDoctor().getName());
		waitFor("online status", () -> server.byId("doctor", 3).getAsJsonObject("online").get("online").getAsInt() == 1);
	}
}
