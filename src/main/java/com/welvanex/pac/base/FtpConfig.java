package com.welvanex.pac.base;

/**
 * Plain holder for FTP connection settings. Fields are public and assigned directly, with no
 * checks.
 */
public class FtpConfig
{
	public String host;
	public String user;
	public String password;
}
