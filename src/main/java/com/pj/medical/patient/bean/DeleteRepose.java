/*
 * Adds nothing to Repose, so it carries only the code, msg and size fields.
 */
package com.pj.medical.patient.bean;

public class DeleteRepose extends Repose {
}
