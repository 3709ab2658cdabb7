-- Stand-in for the campus servers' data: the seed rows of the chart screens (issue 11). Dates and
-- years are relative to today, so every screen finds its current year. No value contains "false",
-- "～", "▓" or a line break.

-- 当前学年起始年份 (8月起为新学年) 与工资/三公的当前年份 (1月8日前算上一年)
SET @CHART_Y = YEAR(CURRENT_DATE) - CASE WHEN MONTH(CURRENT_DATE) < 8 THEN 1 ELSE 0 END;
SET @CHART_CY = YEAR(CURRENT_DATE) - CASE WHEN MONTH(CURRENT_DATE) = 1 AND DAY_OF_MONTH(CURRENT_DATE) < 8 THEN 1 ELSE 0 END;
SET @CHART_XN = CAST(@CHART_Y AS VARCHAR) || '-' || CAST(@CHART_Y + 1 AS VARCHAR);
SET @CHART_XN1 = CAST(@CHART_Y - 1 AS VARCHAR) || '-' || CAST(@CHART_Y AS VARCHAR);
SET @CHART_T0 = CAST(CURRENT_DATE AS TIMESTAMP);

-- 001101 teacher with the grants of every chart screen (and the dealer screens its menu opens)
INSERT INTO users (percode, accname, passwd, accnum, certcode, phonenum, token) VALUES
    ('001101', '陈老师', '123456', '101101', '330902198206060066', '13800001101', 'TOKEN001101');

INSERT INTO grants (percode, p_name, granted) VALUES
    ('001101', 'CardOperateMultichart', '1'),
    ('001101', 'CardFeeTimesCountMultichart', '1'),
    ('001101', 'functions_card_dealersales_report', '1'),
    ('001101', 'functions_card_dealersales_compare', '1'),
    ('001101', 'FinanceThreePublicMultichart', '1'),
    ('001101', 'SalarySubsectionMultichart', '1'),
    ('001101', 'SalaryPersonalMultichart', '1'),
    ('001101', 'TysfStudentsMultichart', '1'),
    ('001101', 'ZfjwStudentsMultichart', '1');

-- 今天3次连接2人, 昨天2次2人, 前天1次1人
INSERT INTO chart_questlog (qtime, percode, questtype) VALUES
    (DATEADD(HOUR, 8, @CHART_T0), '000001', 'Validation'),
    (DATEADD(MINUTE, 1, @CHART_T0), '000001', 'PermissionByPercode'),
    (DATEADD(MINUTE, 2, @CHART_T0), '201501010101', 'Validation'),
    (DATEADD(HOUR, -10, @CHART_T0), '000002', 'Validation'),
    (DATEADD(HOUR, -11, @CHART_T0), '000001', 'Validation'),
    (DATEADD(HOUR, -30, @CHART_T0), '000001', 'Validation');

INSERT INTO chart_card_holder (accnum, name, clsname, xueyuan, banji, depnum) VALUES
    ('100001', '张老师', '教职工', '', '', ''),
    ('100002', '李老师', '教职工', '', '', ''),
    ('300001', '周一', '本科生', '计算机学院', '计算机1901', 'CS1901'),
    ('300002', '吴二', '本科生', '计算机学院', '计算机1901', 'CS1901'),
    ('300003', '郑三', '本科生', '计算机学院', '计算机2001', 'CS2001'),
    ('300004', '冯四', '本科生', '海洋学院', '海洋1901', 'OC1901'),
    ('300005', '陈五', '研究生', '海洋学院', '海洋研2001', 'OC2001');

INSERT INTO chart_card_feetype (feenum, name, recharge) VALUES
    (1, '银行转帐', 1),
    (21, '现金充值', 1),
    (45, '自助转帐', 1),
    (49, '背包充值', 1),
    (37, '开户', 0),
    (99, '商户消费', 0),
    (100, '商户退款', 0);

INSERT INTO chart_card_trade (ttime, accnum, feenum, dealernum, amount) VALUES
    (DATEADD(HOUR, 9, DATEADD(DAY, -2, @CHART_T0)), '300001', 21, '', 50.00),
    (DATEADD(HOUR, 9, DATEADD(DAY, -1, @CHART_T0)), '300001', 21, '', 100.00),
    (DATEADD(HOUR, 11, DATEADD(DAY, -1, @CHART_T0)), '300002', 21, '', 200.00),
    (DATEADD(HOUR, 13, DATEADD(DAY, -1, @CHART_T0)), '300001', 45, '', 30.00),
    (DATEADD(HOUR, 8, @CHART_T0), '300002', 45, '', 100.00),
    (DATEADD(HOUR, 12, DATEADD(MINUTE, -30, @CHART_T0)), '300004', 45, '', 60.00),
    (DATEADD(HOUR, 7, @CHART_T0), '300003', 21, '', 80.00),
    (DATEADD(HOUR, 7, DATEADD(DAY, -1, @CHART_T0)), '300001', 99, '1001', 8.50),
    (DATEADD(HOUR, 12, DATEADD(DAY, -1, @CHART_T0)), '300002', 99, '1001', 12.00),
    (DATEADD(HOUR, 12, @CHART_T0), '300003', 99, '1001', 10.00),
    (DATEADD(HOUR, 18, DATEADD(DAY, -1, @CHART_T0)), '300004', 99, '1003', 25.00);

-- 三公支出: 本年与上年
INSERT INTO chart_sangong (pyear, pmonth, depart, name, sub, amount) VALUES
    (@CHART_CY, 1, '办公室', '公务接待', '餐费', 12000.00),
    (@CHART_CY, 1, '办公室', '公务用车', '燃油费', 8000.00),
    (@CHART_CY, 2, '计算机学院', '公务接待', '餐费', 6000.00),
    (@CHART_CY, 2, '海洋学院', '因公出国', '差旅费', 30000.00),
    (@CHART_CY, 3, '办公室', '公务用车', '维修费', 5000.00),
    (@CHART_CY - 1, 5, '办公室', '公务接待', '餐费', 9000.00),
    (@CHART_CY - 1, 6, '海洋学院', '公务用车', '燃油费', 7000.00);

-- 工资: 本年与上年的1、2月
INSERT INTO chart_salary (percode, accname, syear, smonth, jiben, jixiao, gjj, koushui) VALUES
    ('001101', '陈老师', @CHART_CY, 1, 5000, 3000, 1000, 300),
    ('001101', '陈老师', @CHART_CY, 2, 5000, 4000, 1000, 300),
    ('000001', '张老师', @CHART_CY, 1, 4000, 2000, 800, 100),
    ('000001', '张老师', @CHART_CY, 2, 4000, 2000, 800, 100),
    ('000002', '李老师', @CHART_CY, 1, 6000, 8000, 1200, 900),
    ('000002', '李老师', @CHART_CY, 2, 6000, 8000, 1200, 900),
    ('001101', '陈老师', @CHART_CY - 1, 1, 4800, 3000, 960, 280),
    ('000001', '张老师', @CHART_CY - 1, 1, 3800, 2000, 760, 90);

INSERT INTO chart_salary_band (item, mode, band_size) VALUES
    ('0', 'sum', 10000), ('0', 'average', 1000),
    ('1', 'sum', 10000), ('1', 'average', 1000),
    ('2', 'sum', 1000), ('2', 'average', 100),
    ('3', 'sum', 1000), ('3', 'average', 100),
    ('4', 'sum', 1000), ('4', 'average', 100),
    ('5', 'sum', 10000), ('5', 'average', 1000),
    ('6', 'sum', 1000), ('6', 'average', 100);

-- 收费系统学生: 本学年与上学年
INSERT INTO chart_tysf_student (xh, syear, attr, due, paid) VALUES
    ('T001', @CHART_Y, '本科生', 30000, 30000),
    ('T002', @CHART_Y, '本科生', 30000, 20000),
    ('T003', @CHART_Y, '专科生', 20000, 20000),
    ('T004', @CHART_Y, '研究生', 40000, 30000),
    ('T001', @CHART_Y - 1, '本科生', 30000, 30000),
    ('T002', @CHART_Y - 1, '本科生', 30000, 30000),
    ('T003', @CHART_Y - 1, '专科生', 20000, 10000);

-- 教务: 海洋一班(上学年入学)、海洋二班(本学年入学)、计算机一班(上学年入学)
INSERT INTO chart_jw_student (xh, xm, xy, bj, nj) VALUES
    ('J001', '赵一', '海洋学院', '海洋一班', CAST(@CHART_Y - 1 AS VARCHAR)),
    ('J002', '钱二', '海洋学院', '海洋一班', CAST(@CHART_Y - 1 AS VARCHAR)),
    ('J003', '孙三', '海洋学院', '海洋一班', CAST(@CHART_Y - 1 AS VARCHAR)),
    ('J004', '李四', '海洋学院', '海洋二班', CAST(@CHART_Y AS VARCHAR)),
    ('J005', '周五', '海洋学院', '海洋二班', CAST(@CHART_Y AS VARCHAR)),
    ('J006', '吴六', '计算机学院', '计算机一班', CAST(@CHART_Y - 1 AS VARCHAR)),
    ('J007', '郑七', '计算机学院', '计算机一班', CAST(@CHART_Y - 1 AS VARCHAR));

-- 开课 (jw_courses, 教务的课程表; 选课课号 = 学年数字 + 序号). 这些学年不在 jw_terms 中, 故不算教务的"本学期"
INSERT INTO jw_courses (xkkh, xn, xq, kcmc, credit, xymc, jszgh, jsxm, sksj, skdd, jcmc, bjmc) VALUES
    (REPLACE(@CHART_XN1, '-', '') || '01', @CHART_XN1, '1', '海洋学', 3, '海洋学院', 'JS01', '刘老师', '周一第1,2节{1-16周}', 'C101', '海洋学导论', '海洋一班'),
    (REPLACE(@CHART_XN1, '-', '') || '02', @CHART_XN1, '2', '海洋生物', 2, '海洋学院', 'JS04', '张老师', '周三第3,4节{1-16周}', 'C102', '海洋生物学', '海洋一班'),
    (REPLACE(@CHART_XN, '-', '') || '01', @CHART_XN, '1', '海洋学', 3, '海洋学院', 'JS01', '刘老师', '周一第1,2节{1-16周}', 'C101', '海洋学导论', '海洋二班'),
    (REPLACE(@CHART_XN, '-', '') || '02', @CHART_XN, '1', '高等数学', 4, '海洋学院', 'JS02', '王老师', '周二第1,2节{1-16周}', 'C201', '高等数学(第七版)', '海洋一班,海洋二班'),
    (REPLACE(@CHART_XN, '-', '') || '03', @CHART_XN, '1', '海洋生物', 2, '海洋学院', 'JS04', '张老师', '周三第3,4节{1-16周}', 'C102', '海洋生物学', '海洋二班'),
    (REPLACE(@CHART_XN1, '-', '') || '03', @CHART_XN1, '2', '程序设计', 4, '计算机学院', 'JS03', '陈老师', '周四第1,2节{1-16周}', 'D201', 'C程序设计', '计算机一班'),
    (REPLACE(@CHART_XN, '-', '') || '04', @CHART_XN, '1', '高等数学', 4, '计算机学院', 'JS02', '王老师', '周五第1,2节{1-16周}', 'D101', '高等数学(第七版)', '计算机一班');

INSERT INTO chart_jw_score (xh, kcmc, jsxm, xn, xq, cj, kind) VALUES
    ('J001', '海洋学', '刘老师', @CHART_XN1, '1', 85, '正常'),
    ('J002', '海洋学', '刘老师', @CHART_XN1, '1', 55, '正常'),
    ('J003', '海洋学', '刘老师', @CHART_XN1, '1', 72, '正常'),
    ('J002', '海洋学', '刘老师', @CHART_XN1, '2', 60, '补考'),
    ('J003', '海洋生物', '张老师', @CHART_XN1, '2', 50, '正常'),
    ('J002', '海洋学', '刘老师', @CHART_XN, '1', 65, '重修'),
    ('J001', '高等数学', '王老师', @CHART_XN, '1', 92, '正常'),
    ('J002', '高等数学', '王老师', @CHART_XN, '1', 58, '正常'),
    ('J003', '高等数学', '王老师', @CHART_XN, '1', 76, '正常'),
    ('J002', '高等数学', '王老师', @CHART_XN, '2', 70, '重修'),
    ('J004', '海洋学', '刘老师', @CHART_XN, '1', 68, '正常'),
    ('J005', '海洋学', '刘老师', @CHART_XN, '1', 95, '正常'),
    ('J004', '高等数学', '王老师', @CHART_XN, '1', 81, '正常'),
    ('J005', '高等数学', '王老师', @CHART_XN, '1', 47, '正常'),
    ('J005', '高等数学', '王老师', @CHART_XN, '2', 62, '补考'),
    ('J004', '海洋生物', '张老师', @CHART_XN, '1', 40, '正常'),
    ('J006', '程序设计', '陈老师', @CHART_XN1, '2', 88, '正常'),
    ('J007', '程序设计', '陈老师', @CHART_XN1, '2', 61, '正常'),
    ('J006', '高等数学', '王老师', @CHART_XN, '1', 90, '正常'),
    ('J007', '高等数学', '王老师', @CHART_XN, '1', 70, '正常');

-- 英语等级考试: 425分及以上为通过
INSERT INTO chart_jw_exam (xh, exam, xn, xq, score) VALUES
    ('J001', '英语四级', @CHART_XN1, '2', 480),
    ('J002', '英语四级', @CHART_XN1, '2', 400),
    ('J006', '英语四级', @CHART_XN1, '2', 500),
    ('J002', '英语四级', @CHART_XN, '1', 430),
    ('J004', '英语四级', @CHART_XN, '1', 410),
    ('J001', '英语六级', @CHART_XN, '1', 450);
