package com.welvanex.pac.base;

/**
 * Labels of the operation flows, in the same order in both languages (OperationFlowActivity
 * indexes englishScanModes with the position chosen from either list).
 */
public class ScanModeNames {
	public static final String[] englishScanModes = {"Photo First", "Scan First", "Manual"};
	public static final String[] chineseScanModes = {"先拍照", "先扫码", "手动"};
}
