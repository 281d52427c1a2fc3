/*
 * Lists the cipher suites supported by the default JSSE context and removes names by substring
 * rules. The remaining names are turned into numeric ids through JSSEUtil.convertCipher, in the
 * order the socket reports them. Both checked exceptions are rethrown as RuntimeException.
 */
package com.tibco.security.ssl.A;

import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CipherSuiteIds {
    public static int[] getSupportedCipherSuiteIds(boolean isAesSupported, int minCipherStrength) {
        try {
            ArrayList cipherSuiteIdList = new ArrayList();
            SSLContext sslctx = SSLContext.getDefault();
            SSLSocketFactory sf = sslctx.getSocketFactory();
            SSLSocket socket = (SSLSocket) sf.createSocket();
            String[] supportedCipherNames = socket.getSupportedCipherSuites();
            for (String cipherSuiteName : supportedCipherNames) {
                // Names containing NULL, MD5 or EXPORT are dropped whatever the arguments are.
                if (cipherSuiteName.contains("NULL") || cipherSuiteName.contains("MD5") || cipherSuiteName.contains("EXPORT")) {
                    continue;
                }
                if ((!isAesSupported) && (cipherSuiteName.contains("AES_256"))) {
                    continue;
                }
                // The thresholds are strict. A value of 128 keeps AES_128 and RC4 suites, 129
                // through 192 drop them, and anything above 192 also drops 3DES, so 256 keeps only
                // suites without AES_128, RC4 or 3DES.
                if ((minCipherStrength > 128)
                        && (cipherSuiteName.contains("AES_128") || cipherSuiteName.contains("RC4"))) {
                    continue;
                }
                if ((minCipherStrength > 192) && (cipherSuiteName.contains("3DES"))) {
                    continue;
                }
                int cipherSuiteId = JSSEUtil.convertCipher(cipherSuiteName);
                // A zero id means the name has no mapping, so the suite is skipped.
                if (cipherSuiteId != 0) {
                    cipherSuiteIdList.add(cipherSuiteId);
                }
            }
            int[] cipherSuiteIdArray = new int[cipherSuiteIdList.size()];
            for (int i = 0; i < cipherSuiteIdList.size(); ++i) {
                cipherSuiteIdArray[i] = (Integer) cipherSuiteIdList.get(i);
            }
            return cipherSuiteIdArray;
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }
}
