/*
 * Keeps a byte array in memory in a protected form and returns the plain bytes on request. The
 * sensitivity value picks one of three modes: 1 stores the bytes XORed with a random mask of the
 * same length, 2 passes them to a subclass cipher through generateSecretKey and
 * performCipherImplFunction, and 0 keeps a plain copy. Each init clears the old data, sets the
 * mode, and then storeData encodes the input and hands it to TibcryptUtil.wipe. getByteArray
 * reverses the encoding through readData. Subclasses supply the cipher and clone.
 */
package com.tibco.security.impl.super_;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.util.HashCodeUtil;
import com.tibco.security.util.TibcryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEncryptedByteArray
{
	protected static final Logger logger = LoggerFactory.getLogger(EncryptedByteArray.class);
	/**
	 * Source of the mode-1 mask; transient, so Java serialization does not carry it.
	 */
	protected transient SecureRandom mySecureRandom;
	/**
	 * Used only in mode 1, and always the same length as data.
	 */
	private byte[]     mask;
	private int        mode;
	private byte[] 	   data=null;
	
	protected static final int ENCRYPT = 1;
	protected static final int DECRYPT = 2;

	/****************************************************************************
	 *  Constructors
	 ****************************************************************************/
	public AbstractEncryptedByteArray(SecureRandom sr)
		throws AXSecurityException
	{
		// Mode 1 needs the random source in storeData to draw the mask. The constructors that
		// take no random source use the vendor's.
		mySecureRandom=sr;
	}
	
	public AbstractEncryptedByteArray(byte[] byteArray)
		throws AXSecurityException
	{
		// Sensitivity 1, the XOR-mask mode, is the default.
		this(byteArray, 1);
	}
	
	public AbstractEncryptedByteArray(byte[] byteArray, int sensitivity)
		throws AXSecurityException
	{
		mySecureRandom=SecurityVendor.getInstance().getSecureRandom();
		init(byteArray, sensitivity);
	}
	
	public AbstractEncryptedByteArray(InputStream inStream)
		throws IOException, AXSecurityException
	{
		this(inStream, 1);
	}
	
	public AbstractEncryptedByteArray(InputStream inStream, int sensitivity)
		throws IOException, AXSecurityException
	{
		mySecureRandom=SecurityVendor.getInstance().getSecureRandom();
		init(inStream, sensitivity);
	}
	
	public AbstractEncryptedByteArray(EncryptedByteArray encryptedByteArray)
		throws AXSecurityException
	{
		mySecureRandom=SecurityVendor.getInstance().getSecureRandom();
		init(encryptedByteArray);
	}
	
	public void init(byte[] byteArray) throws AXSecurityException
	{
		init(byteArray, 1);
	}
	
	public void init(byte[] byteArray, int sensitivity) throws AXSecurityException
	{
	    byte [] internalArray = null;
	    
	    data=null;
	    // Resets the mode before setMode picks the real one.
	    mode=1;
	    
		if (byteArray == null)
			throw new IllegalArgumentException("byteArray = null is not acceptable");
		setMode(sensitivity);
		storeData(byteArray);
		internalArray=null;
	}
	
	public void init(InputStream inStream) throws IOException, AXSecurityException
	{
		init(inStream, 1);
	}
	
	public void init(InputStream inStream, int sensitivity) throws IOException, AXSecurityException
	{
	    byte [] internalArray = null;
	    data=null;
	    mode=1;
	    
		byte[] byteArray = new byte[0];
		if (inStream == null)
			throw new IllegalArgumentException("inputstream = null is not acceptable");
		// Reads only as much as available() reports and stops once it reports 0; each chunk is
		// trimmed to the count actually read before it is appended.
		while(inStream.available()>0)
		{
			byte[] tmpByteArray = new byte[inStream.available()];
			int count = inStream.read(tmpByteArray);
			byteArray = HashCodeUtil.append(byteArray, Arrays.copyOf(tmpByteArray, count));
		}
		setMode(sensitivity);
		storeData(byteArray);
		byteArray = internalArray = null;
	}
	
	public void init(EncryptedByteArray encryptedByteArray)
		throws AXSecurityException
	{
	    byte [] internalArray = null;

	    data=null;
	    mode=1;
		if (encryptedByteArray == null)
			throw new IllegalArgumentException("encryptedBytearray = null is not acceptable");

		try {
			// Takes the source's decoded bytes, so they are stored again here under a new mask or
			// key.
			setMode(encryptedByteArray.getSensitivity());
			storeData(encryptedByteArray.getByteArray());
			internalArray=null;
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}
		
	/****************************************************************************
	 * Abstract Methods
	 ****************************************************************************/
	abstract public Object clone();

	/**
	 * Performs the actual cipher function of the data.
	 * If operation is ENCRYPT then the cipher will be performed, 
	 * if operation is DECRYPT then a decipher will be performed.
	 * 
	 * @param buf
	 * @param operation
	 * @return the result of encryption or decryption
	 * @throws AXSecurityException
	 */
	protected abstract byte[] performCipherImplFunction(
			byte[]buf,
			int operation) throws AXSecurityException;

	/**
	 * Helper method to generate the secret key for an implementing cipher.
	 * 
	 * @throws GeneralSecurityException
	 */
	protected abstract void generateSecretKey() throws GeneralSecurityException;

	/****************************************************************************
	 * private Methods
	 ****************************************************************************/
	
	private byte[] readData() throws AXSecurityException
	{
		byte[] byteArray = null;
		switch(mode)
		{
			case 1:
				byteArray = new byte[data.length];
				// XOR with the same mask restores the input because (b^m)^m = b; for example, 0x5A
				// with mask 0x0F was stored as 0x55, and 0x55^0x0F gives 0x5A again.
				TibcryptUtil.xorBlock(data, mask, byteArray);
				break;
			case 2:
				byteArray = performCipherImplFunction(data, DECRYPT);
				break;
			default:
				// Mode 0 returns a copy, so callers cannot change the stored array.
				byteArray = data.clone();
		}

		return byteArray;
	}
	
	private void storeData(byte[] byteArray) throws AXSecurityException {
		switch(mode)
		{
			case 1:
				mask = new byte[byteArray.length];
				// A fresh mask is drawn on every store, so the same input is held differently each
				// time.
				mySecureRandom.nextBytes(mask);
				data = new byte[byteArray.length];
				TibcryptUtil.xorBlock(byteArray, mask, data);
				break;
			case 2:
				try {
					// The key must exist before encryption, and each store makes a new one.
					generateSecretKey();
				}catch(GeneralSecurityException e){
		 			throw new AXSecurityException("Unable to generate protection key/parameters - Please ensure all required Providers are installed", e);
				}
		 		try {
		 			data = performCipherImplFunction(byteArray,ENCRYPT);
		 			break;
		 		} catch(GeneralSecurityException e) {
		 			throw new AXSecurityException("Unable to generate protection key/parameters, or encrypt the buffer - Please ensure all required Providers are installed", e);
		 		}
			default:
				// A copy is kept because the input array is handed to wipe just below.
				data = byteArray.clone();
		}
		// The caller's input array goes to wipe in every mode, so callers should not rely on its
		// contents afterwards.
		TibcryptUtil.wipe(byteArray);
		byteArray = null;
	}
	            			
	private void setMode(int mode) {
		// Out-of-range values fall back to 1; for example, 5 and -1 both become 1, while 0 stays 0
		// and gives a plain copy.
		if (mode < 0 || mode > 2)
			this.mode = 1;
		else
			this.mode = mode;		
	}
	
	public void wipe(){
		TibcryptUtil.wipe(this.data);
		// Afterwards data is empty rather than null, so getByteArray returns an empty array.
		this.data = new byte[0];
	}
	
	/****************************************************************************
	 * Public Methods
	 ****************************************************************************/
	public boolean equals(Object obj) {
		byte[] thisByteArray = null;
		byte[] paramByteArray= null;
		if(this == obj) return true;
		
		// Both objects must have the same runtime class; after that they are equal when their
		// decoded bytes match, whatever their masks or keys.
		if((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		
		EncryptedByteArray testObj = (EncryptedByteArray)obj;
		try {
			thisByteArray = this.getByteArray();
			paramByteArray = testObj.getByteArray();
			// Compares using MessageDigest.isEqual.
			return MessageDigest.isEqual(thisByteArray, paramByteArray);
		} catch (AXSecurityException e) {
			// A decoding failure is logged and counted as not equal.
			logger.error(e.toString(), e);
			return false;
		} finally {
			// Both decoded copies are handed to wipe whether the comparison succeeded or failed.
			TibcryptUtil.wipe(thisByteArray);
			thisByteArray = null;
			TibcryptUtil.wipe(paramByteArray);
			paramByteArray = null;
		}
	}
	
	public byte[] getByteArray() throws AXSecurityException{
		// data is null until an init runs, for example after the constructor that only takes a
		// SecureRandom.
		if (data == null)
			return null;
		
		// Empty data skips readData and gives a new empty array.
		if(data.length > 0)
		{
			return readData();
		}
		
		return new byte[0];
	}
	
	public int getSensitivity(){
		// Returns the mode in effect after setMode's fallback, not the sensitivity that was
		// requested.
		return mode;
	}
}
