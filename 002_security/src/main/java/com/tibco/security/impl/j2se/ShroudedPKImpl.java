/*
 * Wraps a private key in a password-protected JCEKS keystore held only as a byte array, so the key
 * can be kept or passed around as opaque bytes and recovered later with the same password. The
 * bytes come from initKeyStore, reached through the three-argument constructor or init(PK, char[],
 * int), which builds a one-entry keystore under the alias "key". They can also come from
 * init(InputStream), which takes raw keystore bytes as they are. getPrivateKey loads the bytes
 * into a fresh keystore and pulls the entry back out. A certificate parsed once when the class
 * loads serves as the chain when the caller gives none.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Crypto;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Shrouded key implementation that uses an in-memory keystore.
 */
public class ShroudedPKImpl implements ShroudedPK
{
	private static final long serialVersionUID = 1L;
    private byte[] bytes;
    /**
     * Used as the one-element chain by init(PK, char[], int); KeyStore.setKeyEntry needs a chain
     * when the key is a PrivateKey.
     */
    private static transient Certificate dummy=null;
    
    static
    {
    	String x5098certStr="MIICPDCCAaUCEHC65B0Q2Sk0tjjKewPMur8wDQYJKoZIhvcNAQECBQAwXzELMAkG"+
    	"A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5D"+
    	"bGFzcyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5"+
    	"MB4XDTk2MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMC"+
    	"VVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAz"+
    	"IFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0G"+
    	"CSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJXFme8huKARS0EN8EQNvjV69qRUCP"+
    	"hAwL0TPZ2RHP7gJYHyX3KqhEBarsAx94f56TuZoAqiN91qyFomNFx3InzPRM"+
    	"xnVx0jnvT0Lwdd8KkMaOIG+YD/isI19wKTakyYbnsZogy1Olhec9vn2a/iRF"+
    	"M9x2Fe0PonFkTGUugWhFpwIDAQABMA0GCSqGSIb3DQEBAgUAA4GBALtMEivP"+
    	"LCYATxQT3ab7/AoRhIzzKBxnki98tsX63/Dolbwdj2wsqFHMc9ikwFPwTtYm"+
    	"wHYBV4GSXiHx0bH/59AhWM1pF+NEHJwZRDmJXNycAA9WjQKZ7aKQRUzkuxCk"+
    	"PfAyAw7xzvjoyVGM5mKf5p/AfbdynMk2OmufTqj/ZA1k";
    	
    // create X.509 certificate 
    try {
    	// A parse failure is rethrown unchecked, so the class fails to initialize rather than
    	// running with a null chain.
    	dummy=CertificateFactory.getInstance("X509").generateCertificate(
    	           new ByteArrayInputStream(Crypto.base64decode(x5098certStr)));
    }
    catch(Exception e)
    {
    	throw new RuntimeException(e);
    }
    }
    
    
    public ShroudedPKImpl(PKImpl key, char[] pwd,Certificate cert2Use) throws AXSecurityException
    {
    	// Because initKeyStore runs only while bytes is null, an instance built this way cannot be
    	// given a key again.
    	this.initKeyStore(key, pwd,cert2Use);
    }	
   
    
    public ShroudedPKImpl()
    {    	
    }
    
    public byte[] getBytes() throws AXSecurityException
    {
        // Returns a copy, so callers cannot alter the stored keystore bytes.
        return bytes.clone();
    }
    
    public com.tibco.security.PK getPrivateKey(char[] password) throws AXSecurityException
    {
    	if(bytes!=null)
    	{
	        try {
	        	PrivateKey pk;
	            KeyStore ks = KeyStore.getInstance("JCEKS");
	            // The same password opens the store and unlocks the entry, so it must match the
	            // one given to initKeyStore; a wrong one makes load or getKey throw, which is
	            // wrapped below.
	            ks.load(new ByteArrayInputStream(bytes), password);
	            pk=(PrivateKey)ks.getKey("key", password);
	            return new PKImpl(pk);
	        }
	        catch(Exception e)
	        {
	            throw new AXSecurityException(e);
	        }
    	}
    	else throw new IllegalStateException("not initialized");
    }
    
    public void init(InputStream inStream) throws IOException,AXSecurityException
    {
        BufferedInputStream bs=null;
        int curByte;
        
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		bs = new BufferedInputStream(inStream);
    		
    		// Reads byte by byte up to end of stream; the stream is left open for the caller.
    		// Unlike initKeyStore, this replaces any bytes already held.
    		while ((curByte = bs.read()) != -1) {
    			bos.write(curByte);
    		}
    		
    		bytes = bos.toByteArray();
    }

    public void init(com.tibco.security.PK key, char[] password,int privateKeyType)
		throws AXSecurityException
    {
    	// Uses the static certificate as the chain.
    	this.initKeyStore(key, password,dummy);
    }

    private void initKeyStore(com.tibco.security.PK key,char[] password,Certificate cert2use)
    throws AXSecurityException
    {
		// Only a first call may build the store; any later call reaches the IllegalStateException
		// below.
		if(bytes==null)
		{
			try {
				
	            KeyStore ks = KeyStore.getInstance("JCEKS");
				// Loading from a null stream creates an empty keystore that can then be filled.
				ks.load(null, null);
				Certificate[] c=new Certificate[1];
				c[0]=cert2use;
				// The alias "key" must match the one getPrivateKey looks up.
				ks.setKeyEntry("key", key.getPrivateKey(),password,c);
	    		ByteArrayOutputStream bos=new ByteArrayOutputStream();
				ks.store(bos, password);
				bytes=bos.toByteArray();
			} catch (Exception e) {
				
	            throw new AXSecurityException(e);
			}	
			return;
		}
		throw new IllegalStateException("already initialized?");
    }

	public void init(Object source) throws AXSecurityException
	{
		// Always throws, naming the class of the source or "null".
		throw new AXSecurityException("Unsupported object type: " + ((source==null)?"null":source.getClass().getName()));
	}
	
}
