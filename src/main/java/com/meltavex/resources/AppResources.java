/*
 * Exposes one fixed integer constant, app_name, grouped in the nested AppStringIds class.
 */
package com.meltavex.resources;

public final class AppResources {
	public static final class AppStringIds {
		public static final int app_name = 2131689511;
	}
	
}
