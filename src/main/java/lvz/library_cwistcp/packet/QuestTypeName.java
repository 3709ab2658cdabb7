package lvz.library_cwistcp.packet;

/**
 * 连接协议类型
 */
public enum QuestTypeName {
    /// 功能型------------------------
    /// 常用的
    TYNormalQuery,// 通用查询
    /**
     * Ordinals follow declaration order, so TYNormalQuery is 0 and this is 1. Inserting, removing
     * or moving a constant shifts the ordinal of every constant after it. New values therefore
     * belong at the end if ordinals are stored or sent.
     */
    TYSqlExecute,// 直接执行SQL
    TYValidation,//验证密码
    TYQueryCWBS,//余额查询
    TYQueryFD,//负担查询
    TYQueryFDSF,//负担身份
    TYQueryGZ1,//工资查询
    TYQueryPasswd,//chaxunma
    TYModifyPasswd,//xiugaima
    TYQueryMonthSalary,//工资一个月全部明细
    TYQueryYearSalary,//工资一年汇总
    TYQueryPrjbudget,//查询课题预算，全部
    TYQueryPrjinfo,//查询课题信息，全部
    TYQueryPrjAmtDetail,////查询课题金额详细，全部
    ///学费查询
    TYQueryXuefei,
    TYCheckGraduatus,//检查毕业
    TYCheckGraduatusCreditHourFee,//检查毕业生的应交学费
    /**
     * This is spelled Ty with a lowercase y, unlike the TY constants around it. valueOf and name()
     * use the exact identifier, so valueOf("TYCheckAllArrearage") throws IllegalArgumentException.
     */
    TyCheckAllArrearage,// 检查欠费信息
    TYCheckAllGraduatusCreditHourFee,//检查所属毕业生的应交学费
    TYSalarySubtotalByMonth,//按月工资小计
    TYSalarySubtotaGatherByYear,//按年工资汇总
    TYSalarySubtotaAverageByYear,//按年平均数
    TYSalarySubsectionStatisticByYear,//按年分段统计
    TYSalaryAllMemberByYear,//按年人员名单
    TYFinanceThreePublicSubsectionByYear,// 按年三公经费分段统计
    TYFinanceThreePublicSubsectionByMonth,// 按月三公经费分段统计
    TYFinanceThreePublicByDepart,// 各部门三公经费统计
    TYFinanceThreePublicBySubsection,// 按小节统计各部门三公经费
    TYFinanceThreePublicByMonth,// 各部门三公经费月统计
    TYStudentAttrsList,//学生属性列表
    TYStudentCountByAttrName,//学生属性个数
    TYStudentAttrCountByYear,//年学生数量
    TYStudentCountAmtByYear,//年学生数量及账单总额
    TYTeacherLoanValueByDate,
    /// < 教师按指定日期贷款情况统计
    TYIntradayExpenses,  // 显示全校当天实时消费总额

    ///消费系统
    CardValidation,//验证密码
    CardNormalQuery,// 通用查询
    CardSqlExecute,// 直接执行SQL
    CardLost,//挂失
    CardActive,//重新激活
    CardQueryPasswd,////查询卡密码
    CardPayPasswd,////修改支付密码
    CardInitQuerypasswd,////为用户初始化卡密码
    CardVoucherStatistics,// 卡务类型统计
    CardDealerGroupReport,// 商户分组统计
    CardDealerReport,// 商户统计
    CardUserSimpleInfo,// 学生信息（减少）
    CardUserBaseInfo,// 学生信息（部分）
    CardUserPicture,// 学生照片
    CardUserPayment,// 学生账单（部分）
    CardUserPayment2,// 学生后半个账单
    CardQueryInfoByname,///根据身份证号或名字获取用户信息
    CardQueryBirthinfo,//根据时间段生成单日生日信息
    CardCheckGraduatus,///检查毕业生
    CardCheckAllArrearage,///检查欠费情况
    CardDealerName,///取得商户名称
    CardXYAndDepnames,///取得单位与部门列表
    CardVouchersByDepname,//根据院系部门获取指定类别卡片列表
    CardUsersCountByClsname,//根据班级名称获取用户列表与数量
    CardOperateCountByHour,//根据时间段按小时显示消费信息
    CardOperateCountByDay,//根据时间段按天显示消费信息
    CardTimesSumCount,
    CardCardFeenums,//根据卡类获取各种的收费信息
    CardIntradayExpenses,  ///< 显示当天全校消费总额

    ///图书馆借阅系统
    TsgNormalQuery,// 通用查询
    TsgSqlExecute,// 直接执行SQL
    TsgRenewBook,//借书续借
    TsgUserLibrarys,//借阅情况
    TsgQueryPasswd,//查询密码
    TsgModifyPasswd,//修改密码
    TsgQueryBooks,///查询书
    TsgCheckGraduatus,///检查毕业
    TsgCheckAllArrearage,///检查罚单信息
    TsgQueryXinshu,///查询新书列表

    ///正方教务系统
    ZFNormalQuery,// 通用查询
    ZFSqlExecute,// 直接执行SQL
    ZFQueryKebiao, ///< 查课表
    ZFQueryJiaoshiRenke,  ///< 查教师任课
    ZFQueryJiaoshiKebiaoByname,///教师个人课程表
    ZFQueryXueshengChengji,///学生成绩
    ZFQueryPasswd,///读取正方的教务登录密码（老的）
    ZFInitQuerypasswd, ///< 强制初始化查询密码
    ZFXsAverageCjByXnxq,   ///<  学生成绩根据学年学期获取加权分

    ZFXsAverageCjByXn,   ///<  学生成绩根据学年获取加权分
    ZFXsAverageCjByPm,  ///< 根据班级获取加权分（当前学期）
    ZFAllClassnames,   ///< 获取教务最新的班级一览表
    ZFStudentsInClass, ///< 获取选定班级的学生列表
    ZFAverageListByClass, ///< 获取教务最新学生成绩加权分
    ZFXsAllScores, ///< 获取教务某个学生所有的成绩
    ZFQxxsGradeAverage, ///< 获取抽班级内学生与抽班级内全部的成绩概览
    ZFQueryKebiaoByXnxq, ///< 查询指定学年学期课表
    ZFQueryXsxxByCourseXhhk,///学生编号登记簿

    ZFCreateQiandaocode,///生成签到码
    ZFQueryUserBaseInfos,//获取用户基本信息
    ZFQueryCengkeXYMC, // 获取所有可以蹭课的系列名称
    ZFQueryCengkeXYKC,///根据系列ID 课程名称获取课程（支持模糊，id为空为全部）
    ZFQueryCengkeXYKCXX, ///< 获取选定课程的详细资料
    ZFQueryCengkeToday, ///< 获得当前日期时间可以蹭课的内容
    ZFQueryBjmcByXY, ///< 获取班级学院名称
    ZFQueryKcmcByXn, ///< 获取课程名称
    ZFQueryKcmcByBjmc, ///< 从教务获取班级课程名称对应
    ZFQueryStudentMultichart,


    ///精天签到系统
    JtqdQueryWifiByCourse,// 根据课程查询wifi信息
    JtqdQueryCourseByWifi, // 根据wifi获取课程/
    JtqdWifiCourse,///添加wifi签到
    JtqdCountTimeWifiCourse,///时间点时统计wifi点名签到
    JtqdQueryWifiLinks,//获取时间段wifi链接信息
    JtqdAddWifiCourse, ///< 创建wifi课程
    JtqdUpdateWifiCourse,///< 更新wifi课程
    JtqdQueryWifiCoursesUn,///< 获取无用的wifi课程
    JtqdQueryJsmc,///< 查询教师工号与名称
    JtqdQueryKctype, ///< 查询课程性质
    JtqdQueryWifiCourses,///< 查询正在应用的wifi系统
    JtqdQuerySigninByWificourse, ///< 根据wifi课程查询签到明细
    JtqdQueryWificourseByuser, ///< 根据用户权限获取wifi课程信息


    ///课程签到系统
    KcqdQueryJsCoursesByjwh,// 根据教师工号获取当前课程信息
    KcqdQueryJsCoursesByname,  ///< 根据教师姓名获取当前课程信息
    KcqdQueryXsinfoInCourse,//课程内所有同学姓名
    KcqdAddQdCourse,  ///< 添加签到课程
    KcqdStartXsQd,//开始签到,修改数据库信息,并通知地址表考勤
    KcqdCloseXsQd,//结束签到,，更新数据库，并通知地址表考勤结束
    KcqdQueryXsCourses,///查询学生可以签到的课程信息
    KcqdQueryXsQdm,///获取学生的签到码
    KcqdFlashXsQdm,///更新学生的签到码
    KcqdOperateXsQd,///系统，学生签到与退签的实现
    KcqdOperateJsQd,///系统，老师签到与退签的实现
    /**
     * Both constants here spell Histroy this way, and lookups by name must use it as written.
     */
    KcqdQueryXsQdHistroyByCourse,///取得某课程全部签到记录
    KcqdQueryHistroyCoursesByname, ///< 按给出姓名获取历史签到课程

    ///编辑新闻与相关
    NewsRecordFull,//数据库内容，最重要的内容
    NewsRecordPics,///数据库，照片内容打包获取图片
    NewsRecordSimple,//数据库独立内容 A4P  复合
    NewsRecordTextBlob,///取得后台新闻的全文内容，手机端再次生成html
    NewsRecordByMine, ///< 自己编辑中的新闻
    NewsRecordByClass, ///< 按班级集合获取新闻
    NewsRecordByDepart,

    VedioRecordList,  ///< 获取视频列表
    ///系统方法
    SendFile,  /// 以文件的形式传送数据包
    SendString,  ///< 用户消息发送接口
    CanStartSendFile,  ///< 开始发送多个文件
    ExtendPostYijian,  ///< 上传意见
    QueryYijian,  ///< 查询建议
    PubAppConfigValue,  ///< APP自定义配置数据


    /**
     * These unprefixed constants are separate values from TYNormalQuery, CardNormalQuery,
     * TsgNormalQuery and ZFNormalQuery. valueOf matches the whole name, so the prefix must be
     * kept.
     */
    NormalQuery,/// < 通用SQL查询
    SqlExecute,///< 直接执行Sql语句
    RunProcedure,///< 执行存储过程
    Picture,///< 专门用于处理【图片】传送请求的处理
    ReturnBytes,  ///< * 返回二进制数据

    PermissionByFunctionPercode,// 通过功能获取对应权限
    PermissionByPercode,// 通过权限获取对应功能
    TestGzipExample,// 测试Gzip的服务器端下载堆叠信息
    SystemTimeMillisecond,///返回自1970年1月1日开始到当前时间跨度的毫秒数


    /// < ***特定处理（不用检查权限）***
    BaseInfo, ///< 为前端提供基本信息展示的信息
    Version,///< 返回版本号码
    VersionNumber,  ///< 仅仅取版本号码
    DownLoadNewVersion, ///< 下载新版本信息

    /// 账号部分----------------------
    Validation,///< 验证
    ChangePassword,///< 修改密码

    /// 总后台
    QueryCwisPasswd,//获取用户登录密码，要求最高权限
    CwisQuestLogCount,//用户登录、查询、共计记录，阈值
    CwisQuestCountToday,///今日用户请求次数
    /// < ***特定处理（不用检查权限）***结束***

    GraduatorAdviceNotify,//毕业生请求离校？
}
