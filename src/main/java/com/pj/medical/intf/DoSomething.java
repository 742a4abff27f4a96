/*
 * Callback contract with one no-argument hook and one variadic hook.
 */
package com.pj.medical.intf;

public interface DoSomething {

	public void dos();
	
	public void dos2(Object... arr);
}
