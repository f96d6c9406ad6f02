/*
 * A map key pairing a servlet path with a locale. Two keys are equal when both parts match, and a
 * null part equals only null.
 */
package com.fr.web;

import com.fr.general.ComparatorUtils;

import java.util.Locale;

public class FileCacheKey {

	private String servletPath;
	private Locale locale;

	FileCacheKey(String servletPath, Locale locale){
		this.servletPath = servletPath;
		this.locale = locale;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FileCacheKey that = (FileCacheKey) o;

		if (locale != null ? !ComparatorUtils.equals(locale, that.locale) : that.locale != null) return false;
		if (servletPath != null ? !ComparatorUtils.equals(servletPath, that.servletPath) : that.servletPath != null) return false;

		return true;
	}

	@Override
	public int hashCode(){
		int result;
		result = (servletPath != null ? servletPath.hashCode() : 0);
		// The parts are combined with a multiplier of 31, and a null part counts as 0, so a key
		// with both parts null hashes to 0, which agrees with equals.
		result = 31 * result + (locale != null ? locale.hashCode() : 0);
		return result;
	}
}
