/*
 * Holds the data read from a transit card: card and print numbers, start and expiry dates,
 * balance, maximum balance and trade records. WhtCardReader fills it through the setters as each
 * card file is read and parsed. A field stays null when its step fails, and valid() tells whether
 * every step succeeded.
 */
package com.pelbevo.core.nfc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @Description: 市民卡公共基础类 
 *
 */
public class WhtCardInfo {

	private String cardNo;
	private String printNo;
	private Date startTime;
	private Date validTime;
	private Integer balance;
	private Integer maxBalance;
	/**
	 * Starts as an empty list, so a card whose records were never read still passes the null check
	 * in valid().
	 */
	private List<WhtCardTradeRecord> cardRecords = new ArrayList<WhtCardTradeRecord>();
	
	/**
	 * A card counts as complete only when all fields are set and at most 10 trade records were
	 * read.
	 */
	public boolean valid() {
		return (cardNo != null && printNo != null && startTime != null && validTime != null
				&& balance != null && maxBalance != null && cardRecords != null
				&& cardRecords.size() <= 10);
	}
	
	public void reset() {
		cardNo = null;
		printNo = null;
		startTime = null;
		validTime = null;
		balance = null;
		maxBalance = null;
		// Clears whichever list is currently set in place, keeping the list object itself.
		cardRecords.clear();
	}
	
	public String[] getRecordsArray() {
		String[] records = new String[cardRecords.size()];
		for (int i = 0; i < cardRecords.size(); i++) {
			records[i] = cardRecords.get(i).getSrcBytes();
		} 
		// Returns null rather than an empty array when there are no records; each entry is the
		// full hex text of one record.
		return records.length > 0 ? records : null;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public String getPrintNo() {
		return printNo;
	}
	
	public void setPrintNo(String printNo) {
		this.printNo = printNo;
	}
	
	public Date getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public Date getValidTime() {
		return validTime;
	}
	
	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}
	
	public Integer getBalance() {
		return balance;
	}
	
	public void setBalance(Integer balance) {
		this.balance = balance;
	}
	
	public List<WhtCardTradeRecord> getCardRecords() {
		return cardRecords;
	}
	
	public void setCardRecords(List<WhtCardTradeRecord> cardRecords) {
		this.cardRecords = cardRecords;
	}

	public Integer getMaxBalance() {
		return maxBalance;
	}

	public void setMaxBalance(Integer maxBalance) {
		this.maxBalance = maxBalance;
	}
}
