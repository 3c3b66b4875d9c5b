package com.welvanex.pac.base;

/**
 * Plain holder for one LOCATION row: id, name and upload prefix. Fields are public and assigned
 * directly, with no checks.
 */
public class FtpConfig
{
	public String id;
	public String name;
	public String prefix;
}
