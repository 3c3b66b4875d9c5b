/*
 * Static slot for the shared Logger, starting with a DefaultLogger; setLogger replaces what
 * getLogger returns.
 */
package com.welvanex.example.photoview.logger;

public final class LoggerHolder {

  private static Logger logger = new DefaultLogger();

  public static void setLogger(Logger logger) {
    LoggerHolder.logger = logger;
  }

  public static Logger getLogger() {
    return LoggerHolder.logger;
  }
}
