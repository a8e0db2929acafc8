/*
 * Builds ISO 7816 command APDUs for an IsoDep card, sends them through NfcTag and wraps each reply
 * in Iso7816.Response. scanCard connects to a discovered Tag, lets WhtCardReader read the card and
 * closes the connection in finally. readCardBalance and readCardInfo work on an NfcTag the caller
 * already holds. Read failures come back as null rather than as exceptions.
 */
package com.pelbevo.core.nfc;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class WhtCardUtils {

	public static String[][] TECHLISTS;
	public static IntentFilter[] FILTERS;

	static {
		try {

			TECHLISTS = new String[][] { new String[] { IsoDep.class.getName() } };
			// The IntentFilter constructor that takes a MIME type declares a checked
			// MalformedMimeTypeException, hence the catch. If that exception fired, FILTERS would
			// stay null while TECHLISTS is set.
			FILTERS = new IntentFilter[] { new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED, "*/*") };

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static byte[] transmit(NfcTag nfcTag, byte... cmd) {
		byte[] resp = nfcTag.transceive(cmd);
		return resp;
	}
	
	public static WhtCardInfo scanCard(Parcelable p) {
		WhtCardInfo ci = null;
		NfcTag nfcTag = null;
		try {
			// A Parcelable that is not a Tag, or any failure while connecting or reading, falls
			// into the empty catch and leaves ci null.
			Tag tag = (Tag) p;
			IsoDep isodep =  IsoDep.get(tag);
			nfcTag = new NfcTag(isodep);
			nfcTag.connect();			
			ci = new WhtCardReader(nfcTag).readCard();						
		}catch (Exception e) {
		}finally{
			if (nfcTag!=null) {
				nfcTag.close();
			}
		}		
		// Card info is returned only when valid() accepts it.
		return ci!=null&& ci.valid()?ci:null;		
		
	}

	public static Integer readCardBalance(NfcTag nfcTag){
		WhtCardReader cardReader = new WhtCardReader(nfcTag);
		Integer balance=null;
		try {
			balance = cardReader.readBalance();
		} catch (IOException e) {
		}
		return balance;
	}
	
	public static WhtCardInfo readCardInfo(NfcTag nfcTag) {
		WhtCardReader cardReader = new WhtCardReader(nfcTag);
		WhtCardInfo ci = null;
		try {
			WhtCardInfo cardInfo = cardReader.readCard();
			ci = cardInfo != null ? cardInfo : null;
		} catch (IOException e) {
		}
		return ci;
	}


	
	public static Iso7816.Response getBalance(NfcTag nfcTag,boolean isEP){
	
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0x80;
		cmd[1] = 0x5C;			
		cmd[2] = 0x00;	
		// P2 is 0x02 when isEP is true and 0x01 otherwise; Le 0x04 asks for four bytes.
		cmd[3] = (byte) (isEP?0x02:0x01);
		cmd[4] = (byte) 0x04;		
		return new Iso7816.Response(transmit(nfcTag, cmd));
	}

	public static Iso7816.Response subPid(NfcTag nfcTag) {

		return new Iso7816.Response(transmit(nfcTag, (byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x12, (byte) 0x34, (byte) 0x56));
	}
	
	public static Iso7816.Response readRecord(NfcTag nfcTag, int sfi, int idx) {
		// P2 packs the SFI into its upper five bits, and 0x04 marks P1 as a record number; sfi 24
		// gives 0xC0|0x04 = 0xC4. Le 0 asks for the whole record.
		byte[] cmd = new byte[] { 0x00, (byte) 0xB2, (byte) idx, (byte) (sfi << 3 | 0x04), 0 };
		return new Iso7816.Response(transmit(nfcTag, cmd));
	}

	public static Iso7816.Response selectByID(NfcTag nfcTag, byte... name) {
		// The command is 4 header bytes plus Lc, the name and a trailing Le, so a 2-byte file ID
		// makes 8 bytes.
		ByteBuffer buff = ByteBuffer.allocate(6 + name.length);
		buff.put((byte) 0x00)
				.put((byte) 0xA4)
				.put((byte) 0x00)
				.put((byte) 0x00)
				.put((byte) name.length)
				.put(name)
				.put((byte) 0x00);
		return new Iso7816.Response(transmit(nfcTag, buff.array()));
	}

	public static Iso7816.Response selectByName(NfcTag nfcTag, byte... name) {
		ByteBuffer buff = ByteBuffer.allocate(6 + name.length);
		// P1 0x04 selects by DF name, whereas selectByID uses 0x00 to select by file identifier.
		buff.put((byte) 0x00)
				.put((byte) 0xA4)
				.put((byte) 0x04)
				.put((byte) 0x00)
				.put((byte) name.length)
				.put(name)
				.put((byte) 0x00);
		return new Iso7816.Response(transmit(nfcTag, buff.array()));
	}

	public static Iso7816.Response readBinary(NfcTag nfcTag, int sfi) {
		// Bit 0x80 in P1 marks the low five bits as an SFI, and only those five bits of sfi are
		// kept; sfi 21 gives 0x95.
		byte[] cmd = new byte[] { 0x00, (byte) 0xB0, (byte) ((sfi & 0x1f) | 0x80),
				                  0x00, 0x00 };
		return new Iso7816.Response(transmit(nfcTag, cmd));
	}



}
