package com.solvotec.application;

/**
 * Class to config Xiti Tag
 *
 */


public class ConfigXiti {
	/**
	 * true to enable logging in Xiti classes
	 */
	public static final boolean LOGGING = true;

}
