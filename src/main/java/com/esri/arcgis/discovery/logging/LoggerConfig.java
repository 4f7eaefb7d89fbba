/*
 * Keeps only the log folder it is given. The log-file-size and error-report limits are constants,
 * both 10, and usage metering is always reported as off, whatever the folder.
 */
package com.esri.arcgis.discovery.logging;

// Where a logger writes and its fixed limits.
public class LoggerConfig {
	private static final int MAX_LOG_FILE_SIZE_MB = 10;
	private static final int MAX_ERR_REPORT_FILE_COUNT = 10;

	private final String logDir;

	public LoggerConfig(String logDir) {
		this.logDir = logDir;
	}

	public String getLogDir() {
		return logDir;
	}

	// in MB
	public int getMaxLogFileSize() {
		return MAX_LOG_FILE_SIZE_MB;
	}

	public int getMaxErrReportFileCount() {
		return MAX_ERR_REPORT_FILE_COUNT;
	}

	public boolean isUsageMeteringEnabled() {
		return false;
	}
}
