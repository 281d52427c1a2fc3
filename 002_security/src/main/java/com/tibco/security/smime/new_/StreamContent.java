package com.tibco.security.smime.new_;

/**
 * Content that is compressed from one stream to another.
 */
public interface StreamContent {
}
