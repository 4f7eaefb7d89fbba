/*
 * Error and log codes whose texts are looked up in Messages by constant name. params binds
 * arguments into a LogMessage that formats them with MessageFormat, so
 * EXTN_NOT_FOUND.params("x").message() gives "Extension x was not found."
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.servicelib.Messages;

import java.text.MessageFormat;

/**
 * Log and error codes of the service library; the texts come from the Messages bundle.
 */
public enum ServiceLibLogCode {
	CONTEXT_DISABLED,
	EXTN_NOT_FOUND,
	INTERCEPTOR_DEPLOYED,
	INTERFACE_NOT_IMPL,
	MISSING_PROPERTIES,
	NULL_RESPONSE_RETURNED,
	REQUEST_PROCESSING_FAILED,
	REQUEST_TIMED_OUT,
	SERVER_DIRS_NOT_CONFIGURED,
	SERVER_DIR_NOT_FOUND,
	SERVICE_STARTUP_TIMEOUT,
	SOC_IS_INITIALIZED,
	SOC_NAME_ALREADY_SET,
	SOE_IMPL_ACTIVATE,
	SO_FAILED_TO_INITIALIZE,
	SO_INSTANCE_CREATE_SUCCEEDED,
	SO_INSTANCE_DEBUG_INFO,
	SO_INSTANCE_RESUMING,
	SO_SHUTTING_DOWN,
	UNKNOWN_REQUEST_TYPE;

	/**
	 * Unformatted text; placeholders such as {0} stay in it.
	 */
	public String message() {
		return Messages.getString(name());
	}

	public LogMessage params(Object... params) {
		return new LogMessage(this, params);
	}

	/**
	 * A code with its parameters filled in.
	 */
	public static class LogMessage {
		private final ServiceLibLogCode code;
		private final Object[] params;

		private LogMessage(ServiceLibLogCode code, Object[] params) {
			this.code = code;
			this.params = params;
		}

		public String message() {
			// Placeholders {0}, {1} and so on take params in order; MessageFormat treats single
			// quotes in the text as escapes.
			return MessageFormat.format(code.message(), params);
		}

		@Override
		public String toString() {
			return message();
		}
	}
}
