/*
 * Repose subtype whose payload maps Long keys to lists of QueuePO, so entries are grouped per key.
 */
package com.pj.medical.patient.bean;

import java.util.List;
import java.util.Map;

public class QueuePOsReporse extends Repose {
	private Map<Long,List<QueuePO>> object;

	public Map<Long,List<QueuePO>> getObject() {
		return object;
	}

	public void setObject(Map<Long,List<QueuePO>> object) {
		this.object = object;
	}

}
