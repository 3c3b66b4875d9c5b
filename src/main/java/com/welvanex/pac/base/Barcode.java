package com.welvanex.pac.base;

/**
 * One row of the barcode table: the scanned code, its tag flag (N, S, F or Y), whether it is a P+
 * code, and the encounter (picNum) it was scanned under.
 */
public class Barcode {
	public String barcode;
	public String tagFlag;
	public String isPPlus;
	public String picNum;
}
