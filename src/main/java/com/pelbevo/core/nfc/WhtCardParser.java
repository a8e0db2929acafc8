/*
 * Decodes raw card file replies into WhtCardInfo fields and trade records. Each method first
 * requires an OK status and a minimum length that covers every byte it reads. Failure is reported
 * by a false or null return, and exceptions from the conversions are swallowed.
 */
package com.pelbevo.core.nfc;

public class WhtCardParser {
        
	public static boolean parseIssueInfo(Iso7816.Response data, WhtCardInfo cardInfo) {
		boolean result = false;
		if (data.isOkey() && data.size() >= 27) {
			byte[] bytes = data.getBytes();							
			try {
				// The validity date comes from the 4 bytes at offset 16 and the start date from
				// the 4 at offset 20. If the second parse fails, the first date stays set but
				// false is returned.
				cardInfo.setValidTime(CommonUtils.sdf_date_8.parse(CommonUtils.toHexString(bytes, 16, 4)));
				cardInfo.setStartTime(CommonUtils.sdf_date_8.parse(CommonUtils.toHexString(bytes, 20, 4)));
				result = true;
			} catch (Exception e) {}
	    }
	    return result;
	}
	
	public static Integer getBalance(Iso7816.Response data) {
		Integer balance = null;
		if (data.isOkey() && data.size() >= 4) {
		    balance = CommonUtils.toInt(data.getBytes(), 0, 4);
		    // A value outside ±100000 has its sign bit flipped, because subtracting
		    // Integer.MIN_VALUE wraps modulo 2^32: -2147483548 becomes 100.
		    if(balance > 100000 || balance < -100000) {
		        balance = balance - Integer.MIN_VALUE;
		    }
		}
		return balance;
	}
	
	public static boolean parseBalance(Iso7816.Response data, WhtCardInfo cardInfo) {
		boolean result = false;
		Integer balance = getBalance(data);
		if (balance != null) {
			cardInfo.setBalance(balance);
			result = true;
		}					 
		return result;
	}
	
	public static boolean parseUserInfo(Iso7816.Response data, WhtCardInfo cardInfo) {
		boolean result = false;
		if (data.isOkey() && data.size() >= 32) {
			byte[] bytes = data.getBytes();						
			try {
				cardInfo.setPrintNo(CommonUtils.toHexString(bytes, 0, 5));
				result = true;
			} catch (Exception e) {}
		}		
		return result;
	}
	
	public static boolean parseAppInfo(Iso7816.Response data, WhtCardInfo cardInfo) {
		boolean result = false;
		if (data.isOkey() && data.size() >= 31) {
			byte[] bytes = data.getBytes();					
			try {
				// The card number is the 8 bytes at offset 12, and the maximum balance is the 3
				// bytes at offset 28.
				cardInfo.setCardNo(CommonUtils.toHexString(bytes, 12, 8));
				cardInfo.setMaxBalance(CommonUtils.toInt(bytes, 28, 3));
				result = true;
			} catch (Exception e) {}
		}		
		return result;
	}
	
	public static WhtCardTradeRecord parseRecord(Iso7816.Response data) {
		WhtCardTradeRecord record = null;
		if (data.isOkey() && data.size() >= 23) {						
			record = new WhtCardTradeRecord();
			byte[] bytes = data.getBytes();			
			try {	
				record.setSrcBytes(CommonUtils.toHexString(bytes));
				record.setTradeType(CommonUtils.toInt(bytes, 9, 1));
				record.setTradeAmount(CommonUtils.toInt(bytes, 5, 4));
				// Any conversion failure discards the whole record, so the caller never gets a
				// partly filled one.
				record.setTradeTime(CommonUtils.sdf14.parse(CommonUtils.toHexString(bytes, 16, 7)));
			} catch (Exception e) {
				record = null;
			}
		} 		
		return record;		
	}
	
}
