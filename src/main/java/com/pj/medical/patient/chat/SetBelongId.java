/*
 * Supplies the current user's id as GetBmobUserName reports it.
 */
package com.pj.medical.patient.chat;

import com.pj.medical.tools.GetBmobUserName;

public class SetBelongId {
	public static String belongId (){
		return GetBmobUserName.Get();
	}
}
