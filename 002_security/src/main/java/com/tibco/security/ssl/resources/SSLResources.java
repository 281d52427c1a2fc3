/*
 * Maps numeric cipher suite codes to cipher suite names through the standard Java resource bundle
 * mechanism. Callers look up a name with ResourceBundle methods such as getString, passing the
 * code as a key. ListResourceBundle calls getContents the first time a lookup needs the table,
 * copies the key/value pairs into its own map, and answers every later lookup from that map. The
 * class holds no other state, and the table is a public static constant that other code can also
 * read directly.
 */
package com.tibco.security.ssl.resources;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle subclass, this class can be loaded by its fully qualified name through
 * ResourceBundle.getBundle, or it can be constructed directly. Both routes give the same lookup
 * behaviour, because all content comes from the single shared table below.
 */
public class SSLResources extends ListResourceBundle {
    @Override
    public Object[][] getContents() {
        // Returns the shared array itself, not a copy. ListResourceBundle reads it once when the
        // bundle first loads, so changes to the array after that first lookup do not show up in
        // that bundle instance.
        return resources;
    }
    
    /**
     * Each key is built with String.valueOf on an int, so it is the decimal text of the code, not
     * hex. For example, 0xC02B is 49152 + 43 = 49195, so getString("49195") returns
     * TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, and 0x1301 becomes "4865". A caller holding a hex
     * string such as "C02B" must convert it to a decimal string first; otherwise getString throws
     * MissingResourceException. The order of the rows does not affect lookups. The one exception
     * is a key listed more than once: entries are loaded into the map in array order, so the later
     * pair replaces the earlier one. For example, key "100" resolves to the name in the second row
     * that uses 0x0064.
     */
    public static final String[][] resources = {
        { String.valueOf(0x0000), "SSL_NULL_WITH_NULL_NULL"},
        { String.valueOf(0x0003), "SSL_RSA_EXPORT_WITH_RC4_40_MD5"},
        { String.valueOf(0x0004), "SSL_RSA_WITH_RC4_128_MD5"},
        { String.valueOf(0x0005), "SSL_RSA_WITH_RC4_128_SHA"},
        { String.valueOf(0x0006), "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5"},
        { String.valueOf(0x0007), "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA"},
        { String.valueOf(0x0008), "SSL_RSA_WITH_DES_CBC_SHA"},
        { String.valueOf(0x0009), "SSL_RSA_WITH_3DES_EDE_CBC_SHA"},

        { String.valueOf(0x0014), "TLS_RSA_WITH_AES_128_CBC_SHA"},
        { String.valueOf(0x0015), "TLS_RSA_WITH_AES_256_CBC_SHA"},

        { String.valueOf(0x0064), "SSL_DSS_EXPORT_WITH_DES_40_CBC_SHA"},
        { String.valueOf(0x0065), "SSL_DHE_DSS_WITH_DES_CBC_SHA"},
        { String.valueOf(0x0066), "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA"},

        { String.valueOf(0x0064), "SSL_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA"},
        { String.valueOf(0x0065), "SSL_DHE_DSS_WITH_DES_CBC_SHA"},       
        { String.valueOf(0x0066), "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA"},

        { String.valueOf(0x0078), "TLS_DHE_DSS_WITH_AES_128_CBC_SHA"},
        { String.valueOf(0x0040), "TLS_DHE_DSS_WITH_AES_128_CBC_SHA256"},
        { String.valueOf(0x0067), "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256"},

        { String.valueOf(0x006A), "TLS_DHE_DSS_WITH_AES_256_CBC_SHA256"},
        { String.valueOf(0x006B), "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256"},

        { String.valueOf(0x003C), "TLS_RSA_WITH_AES_128_CBC_SHA256"},
        { String.valueOf(0x003D), "TLS_RSA_WITH_AES_256_CBC_SHA256"},

        { String.valueOf(0x0079), "TLS_DHE_DSS_WITH_AES_256_CBC_SHA"},

        { String.valueOf(0x00D2), "SSL_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA"},
        { String.valueOf(0x00D3), "SSL_DHE_RSA_WITH_DES_CBC_SHA"},
        { String.valueOf(0x00D4), "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA"},
        { String.valueOf(0x00DC), "TLS_DHE_RSA_WITH_AES_128_CBC_SHA"},
        { String.valueOf(0x00DD), "TLS_DHE_RSA_WITH_AES_256_CBC_SHA"},

        { String.valueOf(0x0001), "SSL_RSA_WITH_NULL_MD5"},
        { String.valueOf(0x0002), "SSL_RSA_WITH_NULL_SHA"},

        { String.valueOf(0xC024), "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384"},
        { String.valueOf(0xC028), "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384"},
        { String.valueOf(0xC026), "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384"},
        { String.valueOf(0xC02A), "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384"},
        { String.valueOf(0xC00A), "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA"},
        { String.valueOf(0xC014), "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA"},
        { String.valueOf(0xC005), "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA"},
        { String.valueOf(0xC00F), "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA"},

        { String.valueOf(0xC023), "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256"},
        { String.valueOf(0xC027), "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"},
        { String.valueOf(0xC025), "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256"},
        { String.valueOf(0xC029), "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256"},
        { String.valueOf(0xC009), "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"},
        { String.valueOf(0xC013), "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"},
        { String.valueOf(0xC004), "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA"},
        { String.valueOf(0xC00E), "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA"},

        { String.valueOf(0xC02C), "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384"},
        { String.valueOf(0xC02B), "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"},
        { String.valueOf(0xC030), "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384"},
        { String.valueOf(0x009D), "TLS_RSA_WITH_AES_256_GCM_SHA384"},
        { String.valueOf(0xC02E), "TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384"},
        { String.valueOf(0xC032), "TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384"},
        { String.valueOf(0x009F), "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384"},
        { String.valueOf(0x00A3), "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384"},

        { String.valueOf(0xC02F), "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"},
        { String.valueOf(0x009C), "TLS_RSA_WITH_AES_128_GCM_SHA256"},
        { String.valueOf(0xC02D), "TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256"},
        { String.valueOf(0xC031), "TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256"},
        { String.valueOf(0x009E), "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256"},
        { String.valueOf(0x00A2), "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256"},

        { String.valueOf(0xC008), "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA"},
        { String.valueOf(0xC012), "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA"},
        { String.valueOf(0xC003), "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA"},
        { String.valueOf(0xC00D), "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA"},
        { String.valueOf(0xC007), "TLS_ECDHE_ECDSA_WITH_RC4_128_SHA"},
        { String.valueOf(0xC011), "TLS_ECDHE_RSA_WITH_RC4_128_SHA"},
        { String.valueOf(0xC002), "TLS_ECDH_ECDSA_WITH_RC4_128_SHA"},
        { String.valueOf(0xC00C), "TLS_ECDH_RSA_WITH_RC4_128_SHA"},

        /*TLS 1.3*/
        { String.valueOf(0x1301), "TLS_AES_128_GCM_SHA256"},
        { String.valueOf(0x1302), "TLS_AES_256_GCM_SHA384"},
        { String.valueOf(0x1304), "TLS_AES_128_CCM_SHA256"},
        { String.valueOf(0x1305), "TLS_AES_128_CCM_8_SHA256"},
        { String.valueOf(0x1303), "TLS_CHACHA20_POLY1305_SHA256"},

        // Secure renegotiation signalling value
        { String.valueOf(0x00FF), "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"},
    };
}
