/*
 * Encodes and decodes Base64 using a 65-entry alphabet whose last entry, '=', serves as padding.
 * Byte-oriented callers first widen each byte to an unsigned char from 0 to 255, then pass the
 * array to ToBase64String, which turns every 3 units into 4 alphabet characters. Decoding strips
 * whitespace, checks the text against the alphabet pattern and length, and then maps each group of
 * 4 back to 3 bytes. Text conversions on both sides use the charset named by the file.encoding
 * system property, so encoder and decoder must run with matching charsets for text to round-trip.
 */
package lvz.library_cwistcp.packet;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyBase64 {
	/**
	 * Index 64 ('=') is where the encoder's padding value 64 lands, and indexOf maps '=' back to
	 * 64 when decoding.
	 */
	static String Base64Code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	static char[] baseCodes = Base64Code.toCharArray();
	/**
	 * This pattern accepts alphabet characters only, including '=' at any position; length and
	 * padding are checked separately in FromBase64String.
	 */
	static String regex="^[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=]*$";

	/**
	 * Each char must hold a byte value from 0 to 255. The input is padded with '\0' to a multiple
	 * of 3, and a '\0' in the second or third slot of a group becomes '=' in the output. Worked
	 * example: "Man" (77, 97, 110) gives the indexes 19, 22, 5, 46, which is "TWFu".
	 */
	public static char[] ToBase64String(char[] CharsMessage) {
		int oldStrLen = CharsMessage.length;
		//初始化变量
		int page = oldStrLen / 3;
		int plusLen = 0;
		// A length of 4 gives page 2, plusLen 2 and a padded length of 6, so the output has 8
		// characters.
		if (oldStrLen % 3 > 0) {
			page = page + 1;
			plusLen = 3 - oldStrLen % 3;
		}
		//原字符串
		char[] oldStr = CharsMessage;
		int oldStrheadLen = oldStrLen + plusLen;
		char[] oldStrhead = new char[oldStrheadLen];
		for (int i = 0; i < oldStrheadLen; i++) {
			if (i < oldStrLen) {
				oldStrhead[i] = oldStr[i];
			} else {
				oldStrhead[i] = '\0';
			}
		}
		//分割后，新旧字符串
		char[] instr = new char[3];
		char[] newStr = new char[page * 4];
		byte[] outstr = new byte[page * 4];
		//每3个字符，转化为4个字符
		for (int i = 0; i < page; i++) {
			instr[0] = oldStrhead[i * 3];
			instr[1] = oldStrhead[i * 3 + 1];
			instr[2] = oldStrhead[i * 3 + 2];
			// These two lines split the first 12 bits into two 6-bit indexes. For 'M' (77), 77>>2
			// gives 19; then (77&3)<<4 gives 16, and 'a'>>4 gives 6, so the second index is 16^6,
			// which is 22.
			outstr[i * 4 + 0] = (byte) (instr[0] >> 2);
			outstr[i * 4 + 1] = (byte) (((instr[0] & 3) << 4) ^ (instr[1] >> 4));
			if (instr[1] != '\0') {
				outstr[i * 4 + 2] = (byte) (((instr[1] & 0xf) << 2) ^ (instr[2] >> 6));
			} else {
				outstr[i * 4 + 2] = 64;
			}
			if (instr[2] != '\0') {
				outstr[i * 4 + 3] = (byte) (instr[2] & 0x3f);
			} else {
				outstr[i * 4 + 3] = 64;
			}
		}
		//取值范围做了转变
		for (int i = 0; i < page * 4; i++) {
			// Every value is from 0 to 64, so the index stays inside the 65-entry table as long as
			// inputs do not exceed 255.
			newStr[i] = baseCodes[(int) outstr[i]];
		}
		return newStr;
	}

	public static String ToMyBase64String(String StringMessage) {
		String ans = null;
		try {
			// The raw bytes come from the default charset. A negative byte is shifted into the
			// range 0 to 255, so -1 becomes 255.
			byte[] temp = StringMessage.getBytes(System.getProperty("file.encoding"));
			int oldStrbyteLen = temp.length;
			char[] oldStrbyte = new char[oldStrbyteLen];
			char hh = '\0';
			for (int i = 0; i < oldStrbyte.length; i++) {
				hh = (char) temp[i];
				if (temp[i] < 0) {
					hh = (char) (temp[i] + 256);
				}
				oldStrbyte[i] = hh;
			}

			char[] ansChars = ToBase64String(oldStrbyte);
			ans = new String(ansChars);
		} catch (UnsupportedEncodingException e) {
			// If the charset is unsupported, the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return ans;
	}

	/**
	 * The bytes are decoded and re-encoded through a String in the default charset before
	 * encoding. The Base64 text is returned as bytes in that same charset.
	 */
	public static byte[] ToMyBase64String(byte[] BytesMessage) {
		byte[] ans = null;
		try {
			String temp = new String(BytesMessage, System.getProperty("file.encoding"));
			byte[] temp1 = temp.getBytes(System.getProperty("file.encoding"));
			int oldStrbyteLen = temp1.length;
			char[] oldStrbyte = new char[oldStrbyteLen];
			char hh = '\0';
			for (int i = 0; i < oldStrbyte.length; i++) {
				hh = (char) temp1[i];
				if (temp1[i] < 0) {
					hh = (char) (temp1[i] + 256);
				}
				oldStrbyte[i] = hh;
			}

			char[] ansChars = ToBase64String(oldStrbyte);
			temp = new String(ansChars);
			ans = temp.getBytes(System.getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ans;
	}
	/**
	 * This is an instance method, unlike the rest of the class; it returns null on charset
	 * failure.
	 */
	public String GetBase64String(byte[] BytesMessage){
		String s=null;
		try {
			byte[] BytesBase64=ToMyBase64String(BytesMessage);
			s=new String(BytesBase64,System.getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return s;
	}
	/**
	 * Throws when the input has a non-alphabet character, or when its length without whitespace is
	 * not a multiple of 4.
	 */
	public static byte[] FromBase64String(String Base64Message) throws Exception {
		int total=0;
		for(int i=0;i<Base64Message.length();i++){
			byte x=(byte)Base64Message.charAt(i);
			// Codes 10, 13, 9 and 32 are LF, CR, tab and space; they are counted here so the
			// compacted array can be sized.
			if(x==10||x==13||x==9||x==32){
				total++;
			}
		}
		//初始化
		char[] message=new char[Base64Message.length()-total];
		int index=0;
		for(int i=0;i<Base64Message.length();i++){
			byte x=(byte)Base64Message.charAt(i);
			if(x==10||x==13||x==9||x==32){
				index++;
				continue;
			}
			// Subtracting the number of skipped characters so far keeps the copy compacted.
			message[i-index]=Base64Message.charAt(i);
		}
		String Message=new String(message);
		int flag = Pattern.CASE_INSENSITIVE;    
		Pattern p = Pattern.compile(regex, flag);      
		Matcher m = p.matcher(Message);  
		int matchStartIndex=-1;  
		int matchEndIndex=-1;  
		if(m.find()){  
			matchStartIndex=m.start();  
			matchEndIndex=m.end();  
		}  
		// Because the pattern is anchored with ^...*$, a find either spans the whole string or
		// fails. On failure, start stays at -1, which leads to the first exception.
		if(matchStartIndex!=0||matchEndIndex!=Message.length()){
			throw new Exception("含有非法的字符在编码中，请检查！");
		} else if (Message.length() % 4 != 0) {
			throw new Exception("不是正确的BASE64编码，请检查。");
		}
		int page = Message.length() / 4;
		byte[] outstr = new byte[page * 3];
		int temp=0;
		//判断补了几个=号
		for(int i=0;i<2;i++){
			if(message[Message.length()-i-1]=='='){
				temp++;
			}
		}
		byte[] newStr = new byte[outstr.length-temp];
		byte[] instr=null;
		for (int i = 0; i < page; i++) {
			instr=new byte[4];
			// For text that passed validation, indexOf yields a value from 0 to 64.
			instr[0]=(byte) Base64Code.indexOf(message[i * 4]);
			instr[1]=(byte) Base64Code.indexOf(message[i * 4 + 1]);
			instr[2]=(byte) Base64Code.indexOf(message[i * 4 + 2]);
			instr[3]=(byte) Base64Code.indexOf(message[i * 4 + 3]);
			// This reverses the encoder's first split: 'T' (19) and 'W' (22) give (19<<2) ^
			// ((22&0x30)>>4), which is 76^1, or 77 ('M').
			outstr[i * 3 + 0] = (byte) ((instr[0] << 2) ^ ((instr[1] & 0x30) >> 4));
			if (instr[2] != 64) {
				outstr[i * 3 + 1] = (byte) ((instr[1] << 4) ^ ((instr[2] & 0x3c) >> 2));
			} else {
				outstr[i * 3 + 2] = 0;
			}
			if (instr[3] != 64) {
				outstr[i * 3 + 2] = (byte) ((instr[2] << 6) ^ instr[3]);
			} else {
				outstr[i * 3 + 2] = 0;
			}
		}
		// Copies only the bytes not produced by padding.
		for(int o=0;o<newStr.length;o++){
			newStr[o]=outstr[o];
		}
		return newStr;
	}
	/**
	 * On any failure, including validation errors, this prints the stack trace and returns "".
	 */
	public static String FromMyBase64String(String Base64Message) {
		String ans = "";
		try {
			byte[] ansBytes = FromBase64String(Base64Message);
			ans = new String(ansBytes, System.getProperty("file.encoding"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ans;
	}
}
