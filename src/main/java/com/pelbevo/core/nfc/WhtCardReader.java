/*
 * Reads a transit card over NFC by sending select, read and balance commands in a fixed order and
 * handing each reply to WhtCardParser. Short file identifiers refer to the currently selected
 * directory. That is why the issue and user files are read after selecting the master file, and
 * the balance, public info and records after selecting ADF01. A failed step only leaves its fields
 * unset, and readCard still returns the partly filled WhtCardInfo.
 */
package com.pelbevo.core.nfc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WhtCardReader {

    private NfcTag nfcTag;

    public WhtCardReader(NfcTag nfcTag) {
        this.nfcTag = nfcTag;
    }

    public Integer readBalance() throws IOException {
        // Balance alone: select ADF01, then read the balance; the result is null if either status
        // fails or the value cannot be decoded.
        Iso7816.Response adf01 = WhtCardUtils.selectByID(nfcTag, WhtConstants.WHT_ADF01_AID);
        Integer balance = null;
        if (adf01.isOkey()) {
            Iso7816.Response balanceData = WhtCardUtils.getBalance(nfcTag, true);
            if (balanceData.isOkey()) {
                balance = WhtCardParser.getBalance(balanceData);
            }
        }
        return balance;
    }

    /**
     * 读取武汉通卡信息
     * 
     * @return 卡信息，含交易记录(最多10条)
     * @throws IOException
     */
    public WhtCardInfo readCard() throws IOException {
        WhtCardInfo cardInfo = new WhtCardInfo();

        // select主目录，为了读取发行日期、有效期
        WhtCardUtils.selectByID(nfcTag, WhtConstants.WHT_MF);
        // The status from selecting the master file is not checked; this read's own status decides
        // whether the issue info is parsed.
        Iso7816.Response issueInfoData = WhtCardUtils.readBinary(nfcTag, WhtConstants.WHT_ISSUEINFO_SFI);
        if (issueInfoData.isOkey())
            WhtCardParser.parseIssueInfo(issueInfoData, cardInfo);

        // 读取0x0A文件，获取卡印刷号
        Iso7816.Response userInfoData = WhtCardUtils.readBinary(nfcTag, WhtConstants.WHT_USERINFO_SFI);
        if (userInfoData.isOkey())
            WhtCardParser.parseUserInfo(userInfoData, cardInfo);

        // select ADF01应用，读取卡额，并用子密钥做交易
        Iso7816.Response adf01Data = WhtCardUtils.selectByID(nfcTag, WhtConstants.WHT_ADF01_AID);
        if (adf01Data.isOkey()) {

            // 读卡额
            Iso7816.Response balanceData = WhtCardUtils.getBalance(nfcTag, true);
            if (balanceData.isOkey())
                WhtCardParser.parseBalance(balanceData, cardInfo);

            // 用交易子密钥做交易
            Iso7816.Response subPidData = WhtCardUtils.subPid(nfcTag);

            // 如果交易成功，再读取卡号等信息
            if (subPidData.isOkey()) {

                // 读记录0x15文件
                Iso7816.Response appInfoData = WhtCardUtils.readBinary(nfcTag, WhtConstants.WHT_ADF01_PUBLICINFO_SFI);
                if (appInfoData.isOkey())
                    WhtCardParser.parseAppInfo(appInfoData, cardInfo);

                // The card number and records are read only after subPid succeeds. Otherwise the
                // card keeps a null card number and its empty record list, so valid() returns
                // false.
                List<WhtCardTradeRecord> recordList = new ArrayList<WhtCardTradeRecord>();
                // 读交易记录0x18文件，一共10条记录
                for (int i = 1; i <= 10; i++) {
                    // Record numbers run from 1 to 10, and a failed or unparsable record is
                    // skipped, so the list holds up to 10 entries in card order.
                    Iso7816.Response recordData = WhtCardUtils.readRecord(nfcTag, WhtConstants.WHT_ADF01_RECORD_SFI, i);
                    if (recordData.isOkey()) {
                        WhtCardTradeRecord record = WhtCardParser.parseRecord(recordData);
                        if (record != null)
                            recordList.add(record);
                    }
                }
                cardInfo.setCardRecords(recordList);
            }
        }
        return cardInfo;
    }

}
