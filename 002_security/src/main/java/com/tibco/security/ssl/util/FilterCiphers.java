package com.tibco.security.ssl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters cipher suites based on include and exclude property.
 * java options used are: com.tibco.security.ssl.includeCiphers and com.tibco.security.ssl.excludeCiphers
 */
public class FilterCiphers {

	private static final String EXCLUDE_CIPHERS_PROP = "com.tibco.security.ssl.excludeCiphers";
	private static final String INCLUDE_CIPHERS_PROP = "com.tibco.security.ssl.includeCiphers";

	private final String includeCiphers;
	private final String excludeCiphers;

	private Logger logger = LoggerFactory.getLogger(FilterCiphers.class);
	
	final Pattern includePattern;
	final Pattern excludePattern;

	/**
	 * Constructor that validates and sets the include and exclude ciphers.
	 */
	public FilterCiphers() throws IllegalArgumentException {
		// Both values are read once here, so later changes to these properties do not affect this
		// instance.
		this.includeCiphers = System.getProperty(INCLUDE_CIPHERS_PROP);
		this.excludeCiphers = System.getProperty(EXCLUDE_CIPHERS_PROP);
		
		// Identical values are rejected, including both being set to the empty string.
		if ((includeCiphers != null) && (includeCiphers.equals(excludeCiphers))) {
			throw new IllegalArgumentException("Same arguments for com.tibco.security.ssl.includeCiphers and com.tibco.security.ssl.excludeCiphers are not allowed");
		}
				
		// Separators (commas, whitespace, semicolons) become alternatives: "AES_128, .*GCM.*"
		// gives "(AES_128)|(.*GCM.*)". Each part must match a whole name, because matches() is
		// used, so a fragment needs ".*" around it.
		if ((includeCiphers != null) && (!includeCiphers.isEmpty())) {
			// The include ciphers string contains the regex that we expect to match with the ciphers
			// that we want to include in our list
			String includeAsRegex = includeCiphers.replaceAll("[,\\s;]+", ")|(");
			includeAsRegex = "(" + includeAsRegex + ")";
			logger.debug("The ciphers to be included after forming the regex :" + includeAsRegex);
			includePattern = Pattern.compile(includeAsRegex);
		} else {
			// No value specified for com.tibco.security.ssl.includeCiphers, so treat all ciphers
			logger.debug("No value specified for " + INCLUDE_CIPHERS_PROP + ". All otherwise supported ciphers will be considered for exclusion");
			// ".*" matches every name, so an unset or empty value includes everything.
			includePattern = Pattern.compile(".*");
		}
		
		if ((excludeCiphers != null) && (!excludeCiphers.isEmpty())) {
			String excludeAsRegex = excludeCiphers.replaceAll("[,\\s;]+", ")|(");
			excludeAsRegex = "(" + excludeAsRegex + ")";
			logger.debug("The ciphers to be excluded after forming the regex :" + excludeAsRegex);
			excludePattern = Pattern.compile(excludeAsRegex);
		} else {
			// No value specified for com.tibco.security.ssl.excludeCiphers, so exclude nothing
			logger.debug("No value specified for " + EXCLUDE_CIPHERS_PROP +". All included ciphers will be allowed");
			// An empty pattern matches only the empty string, so no real cipher name is excluded.
			excludePattern = Pattern.compile("");
		}
	}

	/**
	 * Filters given cipherSuites using specified include and exclude options.
	 *
	 * @param cipherSuites which should be filtered.
	 * @return String[] which has filtered out the cipher suites
	 */
	public String[] filter(String[] cipherSuites) {
		// A null array throws NullPointerException here; an empty array gives an empty result.
		ArrayList<String> list = new ArrayList<String>(cipherSuites.length);
		for (String cipher : cipherSuites) {
			if (isIncluded(cipher)) {
				if (!isExcluded(cipher)) {
					list.add(cipher);
					logger.debug("Adding " + cipher + " to list");
				} else {
					logger.debug(cipher + " is excluded");
				}
				
			} else {
				logger.debug(cipher + " is not included");
			}
		}
		// An empty result is returned as it is, not replaced by the input, and is only logged.
		if (list.size() == 0) {
			logger.info("Specified property values {}={} and {}={} filtered out all of the specified cipher suites {}",
					INCLUDE_CIPHERS_PROP, includeCiphers, EXCLUDE_CIPHERS_PROP,
					excludeCiphers, Arrays.toString(cipherSuites));
		}
		return list.toArray(new String[list.size()]);
	}

	private boolean isIncluded(String cipher) {
		return includePattern.matcher(cipher).matches();
	}

	private boolean isExcluded(String cipher) {
		return excludePattern.matcher(cipher).matches();
	}

}
