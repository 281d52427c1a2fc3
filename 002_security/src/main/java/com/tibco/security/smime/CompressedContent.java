package com.tibco.security.smime;

/**
 * MIME content held as S/MIME compressed data.
 */
public interface CompressedContent {
}
