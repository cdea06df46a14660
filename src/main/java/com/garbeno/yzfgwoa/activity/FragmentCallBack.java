/*
 * Gives fragments access to their host MainActivity and the XXService.
 */
package com.garbeno.yzfgwoa.activity;

import com.garbeno.yzfgwoa.service.XXService;

public interface FragmentCallBack {
	public MainActivity getMainActivity();
	public XXService getService();
}
