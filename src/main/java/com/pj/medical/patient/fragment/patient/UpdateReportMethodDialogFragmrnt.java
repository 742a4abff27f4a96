package com.pj.medical.patient.fragment.patient;

import com.pj.medical.R;

/**
 * Chooses the new picture of a report being edited; shown in UpdateReportActivity's
 * update_report_image, which that screen uploads.
 */
public class UpdateReportMethodDialogFragmrnt extends AddReportMethodDialogFragmrnt {

	@Override
	protected int reportImageId() {
		return R.id.update_report_image;
	}
}
