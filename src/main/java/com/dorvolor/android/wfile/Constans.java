/*
 * Holds the version string that the About dialog appends to its title.
 */
package com.dorvolor.android.wfile;

public class Constans {

	public static final String versionName = "1.0";
}
