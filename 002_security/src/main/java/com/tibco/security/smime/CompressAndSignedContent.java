package com.tibco.security.smime;

/**
 * MIME content that is compressed and then signed with S/MIME.
 */
public interface CompressAndSignedContent {
}
