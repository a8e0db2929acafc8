/*
 * Identifiers for the card's file tree: the MF ID, the ADF01 ID and short file identifiers, each
 * paired with a two-byte file ID made of 0x00 followed by the SFI, so SFI 21 gives {0x00, 0x15}.
 */
package com.pelbevo.core.nfc;

public class WhtConstants {
	public static final byte[] WHT_MF = {0x3f, 0x00};			///< MF文件的标识符
	
	public static final int WHT_ISSUEINFO_SFI = 5;			///< 发行信息文件SFI
	public static final byte[] WHT_ISSUEINFO_EFID = {0x00, WHT_ISSUEINFO_SFI};	///< 发行信息文件的FID
	
	public static final int WHT_USERINFO_SFI = 10;				///< 用户信息文件的SFI
	public static final byte[] WHT_USERINFO_EFID = {0x00, WHT_USERINFO_SFI};		///< 用户信息文件的FID
	
	public static final byte[] WHT_ADF01_AID={0x10, 0x01};		///< ADF01的标识符

	public static final int WHT_ADF01_PUBLICINFO_SFI = 21;								///< ADF01公共信息文件的SFI
	public static final byte[] WHT_ADF01_PUBLICINFO_EFID = {0x00, WHT_ADF01_PUBLICINFO_SFI};	///< ADF01公共信息文件的FID
	
	public static final int WHT_ADF01_RECORD_SFI = 24;
	public static final byte[] WHT_ADF01_RECORD_EFID = {(byte)0x00, (byte)WHT_ADF01_RECORD_SFI};
}
