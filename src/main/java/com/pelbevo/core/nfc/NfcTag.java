/*
 * Wraps an IsoDep connection to an NFC card: it records the tag ID on construction and offers
 * connect, close and command exchange without throwing.
 */
package com.pelbevo.core.nfc;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

public class NfcTag {
    
	private IsoDep tag;
	private Iso7816.ID id;
	
	@SuppressLint("NewApi")
	public NfcTag(IsoDep tag) {
	    this.tag = tag;
	    this.id = new Iso7816.ID(tag.getTag().getId());
	}

    public Iso7816.ID getID() {
    	return this.id;
    }

    public void connect() {
    	try {
    		tag.connect();
    	} catch(Exception e) {}
    }
    
    public void close() {
    	try {
    		tag.close();
    	} catch(Exception e) {}
    }
    
    @SuppressLint("NewApi")
	public byte[] transceive(byte[] cmd) {
    	byte[] result = null;
    	try {
    		// Each exchange waits up to 1000 ms, and any failure returns Iso7816.Response.ERROR
    		// instead of throwing, so callers only see a status.
    		tag.setTimeout(1000);
    		result = tag.transceive(cmd);
    	} catch(Exception e) {
    		result = Iso7816.Response.ERROR;
    	}
    	return result;
    }
    
}
