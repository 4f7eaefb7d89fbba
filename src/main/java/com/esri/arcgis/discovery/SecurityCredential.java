package com.esri.arcgis.discovery;

import java.io.Serializable;

// The caller's user name and roles.
public class SecurityCredential implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String[] roles;

	public SecurityCredential(String userName, String... roles) {
		this.userName = userName;
		this.roles = roles;
	}

	// "user;role1,role2" as handed to the server environment
	public String toUserInfoString() {
		return userName + ";" + String.join(",", roles);
	}
}
