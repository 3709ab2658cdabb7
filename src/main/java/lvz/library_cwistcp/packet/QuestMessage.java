/*
 * Holds the twelve string fields of a request and converts them to and from one line joined by
 * '～', plus a multi-line readable form for display. PackQuestMessage writes the fields in a fixed
 * order, and UnpackQuestMessage reads them back by position in that same order, so the two must
 * change together and Messagenum must equal the field count. A field value that contains the
 * separator changes the split count, which makes unpacking do nothing.
 */
package lvz.library_cwistcp.packet;

public class QuestMessage {
    public static final String SplitFields = "～";		//字段分割
    public static final String SplitInField = ",";//字段内再分割
    public static final String SplitRows = "\r\n";		//行分割
    public static final String SplitGroups = "▓";	//组分割
    /**
     * This must equal the number of fields PackQuestMessage writes, currently 12.
     */
    public static final int Messagenum = 12;		//消息数量
	 //头部信息
	public String  m_questtype;//请求方式
	public String  m_username;//用户名
	public String  m_passwd;//密码
	public String  m_accnum;//校卡号
	public String  m_percode;//工学号
	public String  m_phonenum;//手机号
	public String  m_certcode;//证件号
	public String  m_token;//票据
	//个性化扩展信息
	public String m_extend;
	//宿主机信息(如：设备名称,IP地址,MAC地址,...)
	public String m_hostinfo;
    //版本信息(如：系统版本,软件版本,库版本)
    public String m_version; 
    //其它信息
    public String m_other;  
    
    //用于显示消息
    public String m_messageinfo = "";
    /**
     * Every field starts as "", so packing a fresh instance gives 11 separators with nothing
     * between them.
     */
    public QuestMessage(){
        m_questtype = "";
        m_username = "";
        m_passwd = "";
        m_accnum = "";
        m_percode = "";
        m_phonenum = "";
        m_certcode = "";
        m_token = "";
        m_extend = "";
        m_hostinfo = "";
        m_version = "";
        m_other = "";
        m_messageinfo = "";
    }
    /**
     * Parameters come in packed order, with percode before accnum. Host, version and other receive
     * placeholder text, which QuestPacket.CreateQuestMessage overwrites.
     */
    public QuestMessage(String questtype, String username, String percode, String accnum, String passwd, String phonenum, String certcode,String token)
    {
            m_questtype = questtype;
            m_username = username;
            m_percode = percode;
            m_accnum=accnum;
            m_passwd=passwd;
            m_phonenum=phonenum;
            m_certcode=certcode;
            m_token=token;
            m_extend = "";
            m_hostinfo ="hostinfo";
            m_version = "version";
            m_other = "other";        
    }
    
    /**
     * This is the same as the eight-argument form but also sets the extend field.
     */
    public QuestMessage(String questtype, String username, String percode, String accnum, String passwd,
            String phonenum, String certcode, String token,String extend)
    {
            m_questtype = questtype;
            m_username = username;
            m_percode = percode;
            m_accnum=accnum;
            m_passwd=passwd;
            m_phonenum=phonenum;
            m_certcode=certcode;
            m_token=token;
            m_extend = extend;
            m_hostinfo ="hostinfo";
            m_version = "version";
            m_other = "other";        
    }
    
    /**
     * Sets all twelve fields directly, with no placeholders.
     */
    public QuestMessage(String questtype, String username, String percode, String accnum, 
    		String passwd,String phonenum, String certcode, String token,String extend,
    		String hostinfo,String version,String other)
	{
            m_questtype = questtype;
            m_username = username;
            m_percode = percode;
            m_accnum=accnum;
            m_passwd=passwd;
            m_phonenum=phonenum;
            m_certcode=certcode;
            m_token=token;
            m_extend = extend;
            m_hostinfo =hostinfo;
            m_version = version;
            m_other = other;        
    }
    /**
     * String.split drops trailing empty strings, so a message whose last fields are empty gives
     * fewer than 12 parts and fails this check.
     */
    public static boolean CheckQuestMsg(String questMsg) {
        String[] tmps = questMsg.split(SplitFields);
        if (tmps == null||tmps.length!=Messagenum){
            return false;
        }
        else{
            return  true;
        }
    }
    /**
     * Reads fields in the order questtype, username, percode, accnum, passwd, then the rest. On a
     * wrong field count it returns silently and keeps the current values.
     */
    public void UnpackQuestMessage(String questmsg)
    {
	    // The same count rule as CheckQuestMsg applies: trailing empty fields reduce the split
	    // count below 12.
	    String[] tmps=questmsg.split(SplitFields);
	    if(tmps==null||tmps.length!=Messagenum){
	    	return ;
	    }
        m_questtype = tmps[0];
        m_username = tmps[1];
        m_percode = tmps[2];
        m_accnum = tmps[3];
        m_passwd = tmps[4];
        m_phonenum = tmps[5];
        m_certcode = tmps[6];
        m_token = tmps[7];
        m_extend = tmps[8];
        m_hostinfo = tmps[9];
        m_version= tmps[10];
        m_other = tmps[11];
    }
    /**
     * Writes 11 separators; the last field has none after it, which is what lets split yield
     * exactly 12 parts.
     */
    public String PackQuestMessage(){
    	String questmsg="";
    	questmsg += this.m_questtype + SplitFields;
        questmsg += this.m_username + SplitFields;
        questmsg += this.m_percode+ SplitFields;
        questmsg += this.m_accnum+ SplitFields;
        questmsg += this.m_passwd+ SplitFields;
        questmsg += this.m_phonenum+ SplitFields;
        questmsg += this.m_certcode+ SplitFields;
        questmsg += this.m_token + SplitFields;
        questmsg += this.m_extend + SplitFields;
        questmsg += this.m_hostinfo + SplitFields;
        questmsg += this.m_version + SplitFields;
        questmsg += this.m_other;
        return questmsg;
    }
    /**
     * Not an override of toString. It rebuilds m_messageinfo on each call, replacing the earlier
     * text, with one labeled line per field, each ending in CRLF.
     */
    public String ToString(){
        m_messageinfo="";
        m_messageinfo+="请求类别:"+this.m_questtype+SplitRows;
        m_messageinfo+="用户姓名:"+this.m_username+SplitRows;
        m_messageinfo+="工 学 号:"+this.m_percode+SplitRows;
        m_messageinfo+="校卡账号:"+this.m_accnum+SplitRows;
        m_messageinfo+="用户密钥:"+this.m_passwd+SplitRows;
        m_messageinfo+="手机号码:"+this.m_phonenum+SplitRows;
        m_messageinfo+="证 件 号:"+this.m_certcode+SplitRows;
        m_messageinfo+="验证标识:"+this.m_token+SplitRows;

        m_messageinfo+="扩展信息:"+this.m_extend+SplitRows;
        m_messageinfo+="终端信息:"+this.m_hostinfo+SplitRows;
        m_messageinfo+="版本信息:"+this.m_version+SplitRows;
        m_messageinfo+="其它信息:"+this.m_other+SplitRows;
        return m_messageinfo;
    }

}
