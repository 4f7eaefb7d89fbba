package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Response;

/**
 * A response that carries the reason for an immediate restart.
 */
public class RestartNowResponse extends Response{
	private static final long serialVersionUID = 1L;
	private static final String defaultReason = "restart";
	/**
	 * The reason string that explains why the message was issued.
	 */
	private String reason = defaultReason;
	
	
	/**
	 * Constructs a RestartNowResponse instance.
	 * @param sReason The reason for this message.
	 */
	public RestartNowResponse(String sReason){
		this.reason = sReason;		
	}
	/**
	 * Gets the reason for this message. 
	 * @return A string representation. 
	 */
	public String getReason(){
		return reason;
	}
}
