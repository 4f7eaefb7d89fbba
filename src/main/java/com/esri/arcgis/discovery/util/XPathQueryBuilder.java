/*
 * Assembles an XPath string step by step: elements are joined with slashes, and filters add
 * bracketed conditions.
 */
package com.esri.arcgis.discovery.util;

// Builds simple XPath queries such as //Extension[Enabled='true'].
public class XPathQueryBuilder {

	public enum XPathQuerySearchType { CURRENT_CONTEXT, ANY_DEPTH }

	private final XPathQuerySearchType searchType;
	private final StringBuilder path = new StringBuilder();
	/**
	 * Tracks whether the open bracket already holds a term, so that the next term is prefixed with
	 * " and ".
	 */
	private boolean filterHasTerm = false;

	public XPathQueryBuilder(XPathQuerySearchType searchType) {
		this.searchType = searchType;
	}

	public void addElement(String name) {
		if (path.length() > 0) {
			path.append('/');
		}
		path.append(name);
	}

	public void openFilter() {
		path.append('[');
		filterHasTerm = false;
	}

	// Terms inside the same brackets are joined with " and ".
	public void addFilter(String name, String operator, String value) {
		if (filterHasTerm) {
			path.append(" and ");
		}
		// For example, addFilter("Enabled", "=", "true") between openFilter and closeFilter gives
		// [Enabled='true']; the value is quoted as given.
		path.append(name).append(operator).append('\'').append(value).append('\'');
		filterHasTerm = true;
	}

	public void closeFilter() {
		path.append(']');
		filterHasTerm = false;
	}

	public String toXPath() {
		// CURRENT_CONTEXT adds no prefix, leaving a path relative to the context node.
		return (searchType == XPathQuerySearchType.ANY_DEPTH ? "//" : "") + path;
	}
}
