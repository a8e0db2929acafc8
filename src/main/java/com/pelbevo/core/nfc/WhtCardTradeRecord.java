/*
 * Holds one trade record read from the card: its type, its amount in hundredths of the displayed
 * unit, its time and the raw record as hex text, along with a short display form.
 */
package com.pelbevo.core.nfc;

import java.util.Date;

public class WhtCardTradeRecord {

	private String cardNo; // 卡号
    private String printNo; // 卡印刷号      
	private Integer tradeType; // 交易类型		
	private Integer tradeAmount; // 交易金额
	private Date tradeTime; // 交易时间
    /**
     * Hex text of the whole raw record, exported by WhtCardInfo.getRecordsArray.
     */
    private String srcBytes; 
	
	public WhtCardTradeRecord() {
    }
	
	
	/**
	 * Uses the same offsets as WhtCardParser.parseRecord, but a failure only prints the stack
	 * trace and keeps whatever fields were set before it.
	 */
	public WhtCardTradeRecord(byte[] bytes) {
		try {
			this.srcBytes = CommonUtils.toHexString(bytes);
			this.tradeType = CommonUtils.toInt(bytes, 9, 1);
			this.tradeAmount = CommonUtils.toInt(bytes, 5, 4);	
		    this.tradeTime = CommonUtils.sdf14.parse(CommonUtils.toHexString(bytes, 16, 7));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	public Integer getTradeAmount() {
		return tradeAmount;
	}
	
	public void setTradeAmount(Integer tradeAmount) {
		this.tradeAmount = tradeAmount;
	}
	
	public Integer getTradeType() {
		return tradeType;
	}
	
	public void setTradeType(Integer tradeType) {
		this.tradeType = tradeType;
	}
	
	public Date getTradeTime() {
		return tradeTime;
	}
	
	public void setTradeTime(Date tradeTime) {
		this.tradeTime = tradeTime;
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
	
	public String getSrcBytes() {
		return srcBytes;
	}

	public void setSrcBytes(String srcBytes) {
		this.srcBytes = srcBytes;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Type 2 is shown as a top-up with a plus sign and every other type as spending. The
		// amount is divided by 100, so 1250 is passed to toAmountString as 12.5.
		sb.append(tradeType == 2 ? "充值 +" : "消费 -");
		sb.append(CommonUtils.toAmountString(tradeAmount / 100F) + " 元");
		sb.append("  ");
		sb.append(CommonUtils.sdf_time_zh20.format(tradeTime));
		return sb.toString();
	}

}
