package com.welvanex.pac.utils;

/**
 * Logging helper used instead of referencing Log directly in the project.
 * Output is currently disabled.
 */
public class LogUtil {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");// 换行符

    /**
     * debug
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void d(final String TAG, final String msg) {
        // The type codes are 1 verbose, 2 debug, 3 info, 4 warn, 5 error, 6 wtf, 7 json, 8
        // standard output, 9 standard error. A null TAG means no tag was given.
        log(2, TAG, msg);
    }

    /**
     * debug
     *
     * @param msg log content
     */
    public static void d(final String msg) {
        log(2, null, msg);
    }

    /**
     * error
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void e(final String TAG, final String msg) {
        log(5, TAG, msg);
    }

    /**
     * error
     *
     * @param msg log content
     */
    public static void e(final String msg) {
        log(5, null, msg);
    }

    /**
     * info
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void i(final String TAG, final String msg) {
        log(3, TAG, msg);
    }

    /**
     * info
     *
     * @param msg log content
     */
    public static void i(final String msg) {
        log(3, null, msg);
    }

    /**
     * verbose
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void v(final String TAG, final String msg) {
        log(1, TAG, msg);
    }

    /**
     * verbose
     *
     * @param msg log content
     */
    public static void v(final String msg) {
        log(1, null, msg);
    }

    /**
     * warn
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void w(final String TAG, final String msg) {
        log(4, TAG, msg);
    }

    /**
     * warn
     *
     * @param msg log content
     */
    public static void w(final String msg) {
        log(4, null, msg);
    }

    /**
     * info
     *
     * @param msg log content
     */
    public static void info(final String msg) {
        log(3, null, msg);
    }

    /**
     * info
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void info(final String TAG, final String msg) {
        log(3, TAG, msg);
    }

    /**
     * error
     *
     * @param msg log content
     */
    public static void error(final String msg) {
        log(5, null, msg);
    }

    /**
     * verbose
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void verbose(final String TAG, final String msg) {
        log(1, TAG, msg);
    }

    /**
     * for standard output
     */
    public static void out(final String msg) {
        // This uses the same no-op path as the leveled methods, so nothing reaches System.out.
        log(8, null, msg);
    }

    /**
     * for standard error output
     */
    public static void err(final String msg) {
        log(9, null, msg);
    }

    /**
     * For printing serious errors, WTF means "What A Terrible Failure".
     *
     * @param msg log content
     */
    public static void wtf(final String msg) {
        log(6, null, msg);
    }

    /**
     * For printing serious errors, WTF means "What A Terrible Failure".
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void wtf(final String TAG, final String msg) {
        log(6, TAG, msg);
    }

    /**
     * print json
     *
     * @param msg log content
     */
    public static void json(final String msg) {
        // The message is passed along as given; no JSON parsing or formatting happens here.
        log(7, null, msg);
    }

    /**
     * print json
     *
     * @param TAG The location where the log is printed
     * @param msg log content
     */
    public static void json(final String TAG, final String msg) {
        log(7, TAG, msg);
    }

    /**
     * 输出信息 (当前不输出任何内容)
     *
     * @param type 等级信息
     * @param TAG  输出位置
     * @param msg  内容信息
     */
    private static void log(int type, String TAG, String msg) {
    }
}
