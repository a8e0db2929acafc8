/*
 * Builds the encrypted path for a live bus request and decodes the reply. getLiveUrl RSA-encrypts
 * a timestamp/flag/line string, Base64-encodes it, then scrambles it and substitutes characters.
 * decodeBus maps characters back at positions keyed on the reply timestamp, then Base64-decodes
 * with a custom table.
 */
package com.pelbevo.encrypt;

import java.util.Random;

/**
 * 实时公交加密
 */
public class BusEncrypt {
	
	/**
	 * This 64-character table is passed to Base64x in decodeBus and is also indexed by the
	 * character substitution there.
	 */
	private static final String ENCODING_TABLES="8AjEGHqW5nYZ+aObTDCcIdfJKLpNoPQmRSFghik01X7e9/lzrBs2M34tuvVwxU6y";
	
	// 静态Key,在接口平台上加密实时公交要用到这个Key
	private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKvd4AREFCzJhbaCDoQBoWHskTB68C3CdGsB8VuEDUW8Q42JVWSzjIYnY1cwD0Pl4wBcaNnqj7IaBVGLRhFFGVDd0RWlsYueeYxyaVSaVVp7sBnzS+qU9LUEs6f2OXbJaI1mN7ddWZHDbxWd+GAJ1tXBubKM9bVNgdEqerdkyomwIDAQAB";
	
	// 返回数据中被替换的字符，按下标映射回ENCODING_TABLES中的字符
	private static final String ENCODING = new String(new byte[]{22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35,
			36, 124, 127, 39, 40, 41, 125, 94, 44, 123, 46, 95, 91, 93});
	
	/**
	 * 获取实时公交链接
	 * @param lineId 线路ID
	 * @param currentTimeSecond 时间戳
	 * @param stopFlag
	 * @return 实时公交的链接
	 */
	public static String getLiveUrl(String lineId,String currentTimeSecond,int stopFlag) {
		// The plain text is currentTimeSecond/stopFlag/lineId, for example "100/1/42".
		StringBuilder encryptCode = new StringBuilder();
		encryptCode.append(currentTimeSecond)
				   .append("/").append(stopFlag)
				   .append("/")
				   .append(lineId);

		String result = null;
		try {
			byte[] encodedData = RSACoder.encryptByPublicKey(encryptCode
					.toString().getBytes(), publicKey);
			Base64x base64x=new Base64x(0);
			String encode = base64x.encode(encodedData);
			result = selfDefinedProtocol(encode);
			result = replaceSpecialChar(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of throwing, including a Base64 result under 20
			// characters, which makes the substring calls in selfDefinedProtocol fail.
			result = null;
		}
		return result;
	}

	/**
	 * 自定义协议格式化加密后的字串
	 * 
	 * @param encryptCode
	 *            公钥加密后的字符串
	 * @return 新的公钥加密后的字符串
	 */
	private static String selfDefinedProtocol(String encryptCode) {
		char[] codeChar = encryptCode.toCharArray();
		// Swaps each adjacent pair, so "abcde" becomes "badce" and an odd last character stays in
		// place.
		for(int i=0;i<codeChar.length/2;i++){//两两互换
			char temp=codeChar[i*2];
			codeChar[i*2]=codeChar[i*2+1];
			codeChar[i*2+1]=temp;
		}
		encryptCode=new String(codeChar);
		encryptCode = encryptCode.substring(10, 20)
				+ encryptCode.substring(0, 10) + encryptCode.substring(20);// 前後剪枝重組
		StringBuilder last = new StringBuilder();
		int len = encryptCode.length();
		// A random digit from 0 to 9 follows every full 50-character chunk, so the output differs
		// on each call. For example, 120 characters become 50+d+50+d+20.
		for (int i = 0; i < len / 50; i++) {
			last.append(encryptCode.substring(i * 50, (i + 1) * 50)).append(
					(new Random()).nextInt(10));
		}
		// 最後剩下的長度
		if (len % 50 > 0) {
			last.append(encryptCode.substring(len / 50 * 50, len));
		}
		return last.toString();
	}
	
	/**
	 * 将+替换成-,/替换成*
	 * @param encode64
	 */
	private static String replaceSpecialChar( String encode64) {
	   encode64 = encode64.replace("+", "-");
	   encode64 = encode64.replace("/", "*");
	   return encode64;
	}
	
	
	/**
	 * 解析实时公交返回的数据
	 * 
	 * @param timestamp
	 *            一个UNIX时间戳
	 */
	public static String decodeBus(String timestamp,
			String busData) throws Exception {
		// The step is always between 1 and 9. For example, "4" gives sqrt 2, and 2e8 % 9 = 2. A
		// result of 0 becomes 9.
		int len = (int) (Math.sqrt(Double.parseDouble(timestamp)) * 1E08 % 9);
		if(len==0){
			len=9;
		}
		char[] encode = busData.toCharArray();
		
		int modeCount = encode.length / len;
		for (int i = 0; i < modeCount; i++) {
			// Only the characters at positions 0, len, 2len and so on are looked up in ENCODING
			// and replaced by the ENCODING_TABLES character at the same index.
			int iIndex = ENCODING.indexOf(encode[len * i]);
			if (iIndex > 0) {
				encode[len * i] = ENCODING_TABLES.charAt(iIndex);
			}
		}
		Base64x b64 = new Base64x(ENCODING_TABLES,len);
		byte[] decode = b64.decode(new String(encode));
		return new String(decode);
	}
}
