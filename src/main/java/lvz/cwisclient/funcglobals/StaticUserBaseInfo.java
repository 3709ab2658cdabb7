/*
 * Keeps the signed-in user's details in one shared UserBaseInfo, stores them in an encoded text
 * file and builds the QuestMessage request header from them. Saving joins eight fields with "～",
 * encodes them with MyBase64, writes the file and reads it straight back. Reading decodes and
 * splits the text, copies the fields into userBaseInfo and sets the CheckPermission validation
 * pass from the eighth field. Everything is static, so all callers share one user record and one
 * QuestMessage.
 */
package lvz.cwisclient.funcglobals;

import android.content.Context;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.library_cwistcp.packet.MyBase64;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestPacket;

public class StaticUserBaseInfo {

	//用户基本信息
	/*************************************************************/
    public static String userinfo_filename = MainActivity.workpath+"/userinfo.dat";
    public static UserBaseInfo userBaseInfo = new UserBaseInfo();
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static QuestMessage qMessage = new QuestMessage("",
    		userBaseInfo.Accname,userBaseInfo.Percode,userBaseInfo.Accnum,userBaseInfo.Passwd,
    		userBaseInfo.Phonenum,userBaseInfo.Certcode,userBaseInfo.Token);
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
    ///根据保存的用户信息创建一个数据帧报头/////////////////////////////////////////////////////////////////////////////////////////
    public static QuestMessage CreateQuestMessageFromBaseInfo()
    {
    	Context context = MainActivity.getMainActivtyContext();
    	qMessage.m_username = userBaseInfo.Accname;
    	qMessage.m_percode = userBaseInfo.Percode;
    	qMessage.m_accnum = userBaseInfo.Accnum;
    	qMessage.m_passwd = userBaseInfo.Passwd;
    	qMessage.m_phonenum = userBaseInfo.Phonenum;
    	qMessage.m_certcode = userBaseInfo.Certcode;
    	qMessage.m_token = userBaseInfo.Token;
    	
    	qMessage = QuestPacket.CreateQuestMessage(context, qMessage);
    	return qMessage;
    }

    public static QuestMessage CreateQuestMessageFromBaseInfoFile()
    {
    	// If the file is missing or too short, userBaseInfo keeps its current values and the
    	// message is still built from them.
    	GetBaseInfoFromFile();
		return CreateQuestMessageFromBaseInfo();
    }
	
	
    /*用户信息读取*************************************************************************************/
    public static String[] GetBaseInfoFromFile(){
    	
    	String[] infos = null;
    	
    	if (!FilePathHelper.isFileExist(userinfo_filename)) return null;
   	
    	String infoString = FilePathHelper.ReadStringInfo(userinfo_filename);
    	try {
			// If decoding fails, the raw file text is split as it is.
			infoString = MyBase64.FromMyBase64String(infoString);
		} catch (Exception e) {
			e.printStackTrace();  
		}
            		
    	infos = infoString.split("～");
    	if (infos!=null )
    	{
    		// Fewer than eight fields returns null without touching userBaseInfo; split drops
    		// trailing empty strings, so a saved record with an empty Token and isValidationString
    		// ends in "～～～", reads back as 6 fields and gives null.
    		if (infos.length<8) return null;
    		
    		userBaseInfo.Accname = infos[0] ;
    		userBaseInfo.Percode = infos[1] ;
    		userBaseInfo.Accnum = infos[2] ;
    		userBaseInfo.Passwd = infos[3] ;
        	userBaseInfo.Phonenum = infos[4]  ;
    		userBaseInfo.Certcode = infos[5] ;
    		userBaseInfo.Token = infos[6] ;
    		userBaseInfo.isValidationString = infos[7] ;
        	
        	// Only the exact text "true" grants the validation pass; anything else, including
        	// "True", clears it.
        	if("true".equals(infos[7])) 
        		{CheckPermission.checkPermission.SetValidationPass(true);}
        	else  
        		{CheckPermission.checkPermission.SetValidationPass(false);}
    	}
		return infos;
	}    


    public static UserBaseInfo SaveBaseInfoToFile()
    {
    	String infoString = "";
    	// A field that itself contains this separator shifts every later field when the record is
    	// read back.
    	String FIELD_SPLITCSTR = "～";
    	
    	infoString += userBaseInfo.Accname + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.Percode + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.Accnum + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.Passwd + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.Phonenum + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.Certcode + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.Token + FIELD_SPLITCSTR;
    	infoString += userBaseInfo.isValidationString + FIELD_SPLITCSTR;
    	
        infoString = MyBase64.ToMyBase64String(infoString);
        
    	FilePathHelper.WriteStringInfo(userinfo_filename, infoString);
    	
    	// Reading back makes userBaseInfo and the CheckPermission validation pass match exactly
    	// what was stored.
    	GetBaseInfoFromFile();
		return userBaseInfo;
    }
    
}
