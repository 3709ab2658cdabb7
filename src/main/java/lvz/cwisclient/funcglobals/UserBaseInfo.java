/*
 * Plain mutable holder for the user's account fields and validation flags; strings start empty and
 * both flags start false until assigned.
 */
package lvz.cwisclient.funcglobals;

public class UserBaseInfo {
	// 系统使用的用户信息的各个字段
	public String Accname = ""; // 用户名字
	public String Percode = ""; // 校园一卡通号
	public String Accnum = ""; // 登录的帐号
	public String Passwd = ""; // 登录密码
	public String Phonenum = ""; // 用户注册验证手机号
	public String Certcode = ""; // 用户校验码
	public String Token = ""; // 每次登录生成的校验令牌

	public String isValidationString = "";
	public boolean isAdminValidationPass = false;
	public boolean isValidationPass = false;
}
