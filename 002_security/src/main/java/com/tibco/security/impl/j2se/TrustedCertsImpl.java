/*
 * Holds a set of trusted certificates as an array of Cert wrappers. The array is filled from a
 * caller's array, by parsing an X.509 stream, or by appending one certificate at a time, and it
 * can be written out as an encoded certificate path. After every change the array is swapped for a
 * new one and invalidate() from the superclass is called. The CertificateFactory is made on first
 * use and reused after that. getUserCertificate returns the first certificate that is valid right
 * now and whose subject name matches exactly.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;
import com.tibco.security.impl.SimpleTrustedCerts;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * TrustedCerts implementation class. Maintains a simple (java.io.Serializable)
 * array of certificates.
 */
public class TrustedCertsImpl extends SimpleTrustedCerts implements TrustedCerts
{
	private static final long serialVersionUID = 4538873724920604701L;
	/**
	 * Starts empty, so lookups, appends and writes work before any init.
	 */
	Cert[] certs=new Cert[0];
    CertificateFactory cf=null;

    public TrustedCertsImpl()
    {}

    public void init(Cert[] certificateChain) throws AXSecurityException
    {
    	ensureCertificateFactory();
        // The caller's array is kept as given, not copied, so later changes to it show up here.
        certs=certificateChain;
		invalidate();
    }

    public void init(InputStream inputStream,String type) throws IOException,AXSecurityException
    {
    	ensureCertificateFactory();
        Collection cc;
        try {
            // Parses every certificate in the stream, in order.
            cc = cf.generateCertificates(new BufferedInputStream(inputStream));
        }
        catch(CertificateException e) {
            throw new AXSecurityException(e);
        }
        int count=0;
        // A first pass only counts, so the array can be sized; the element is consumed in the
        // loop's update clause.
        for(Iterator i=cc.iterator(); i.hasNext(); i.next()) count++;
        certs=new Cert[count];
        int n=0;
        for(Iterator i=cc.iterator(); i.hasNext(); )
        {
        	// The cast holds because the factory was created for X.509.
        	certs[n++]=new CertImpl((X509Certificate)i.next());
        }
		invalidate();
    }

	void ensureCertificateFactory() throws AXSecurityException
	{
		if (cf==null)
			try {
		        cf = CertificateFactory.getInstance("X.509");
			}
	        catch(Exception e) {
	            throw new AXSecurityException(e);
	        }
	}
	
    public void addCertificate(Cert cert) throws AXSecurityException
	{
        // Makes a new array one slot longer and copies into it; for example, 2 existing
        // certificates give 3 slots with the new one at index 2.
        Cert[] cc=new Cert[certs.length+1];
        for (int n=0; n<certs.length; n++)
        {
        	cc[n]=certs[n];
        }
        cc[certs.length]=cert;
        certs=cc;
		invalidate();
	}

    public Cert[] getCertificateList()
	{
        // Returns the internal array itself, not a copy.
        return certs;
	}

    public Cert getUserCertificate(String name) throws AXSecurityException
	{
		// Locks on the array instance current at this moment; the methods that change the set
		// replace the array instead of locking.
		synchronized(certs)
		{
	        for (int n=0; n<certs.length; n++)
	        {
	        	Cert c=certs[n];
	        	String cn;
				cn = c.getSubjectDN().getName();
				if (cn.equals(name))
	        	{
					try
					{
			        	// Checks against the current time; an expired or not-yet-valid match is
			        	// passed over, so a later certificate with the same name can still be
			        	// returned, and null comes back if none is valid.
			        	c.getCertificate().checkValidity();
			        	return c;
					}
					catch(CertificateExpiredException ee)
					{
						// skip to next certificate
					}
					catch(CertificateNotYetValidException ee)
					{
						// skip to next certificate
					}
				}
	        }		
		}
		return null;
	}

    public void toPKCS7(OutputStream outputStream) throws IOException,AXSecurityException
    {
        write(outputStream,"PKCS7");
    }

    public void write(OutputStream outputStream, String type) throws IOException,AXSecurityException
    {
        try {
            ensureCertificateFactory();
            ArrayList certList=new ArrayList(certs.length);
            Cert[] cc=certs;
            for (int n=0; n<cc.length; n++)
            {
                certList.add(cc[n].getCertificate());
            }
            // The encoding name is passed through, for example "PKCS7" from toPKCS7; a name the
            // certificate path does not support raises an exception that is wrapped below.
            byte[] bs=cf.generateCertPath(certList).getEncoded(type);
            outputStream.write(bs);
        }
        catch(IOException e)
        {
        	// An IOException from the output stream is rethrown unchanged so the general catch
        	// does not wrap it.
        	throw e;
        }
        catch(Exception e)
        {
            throw new AXSecurityException(e);
        }
    }

	public void dispose()
	{
		// Only invalidates; the certificate array itself is kept.
		invalidate();
	}

}
