-- Stand-in for the campus servers' data: the tables of the chart screens (issue 11: data analysis;
-- QuestsCharts). Filled by data-charts.sql.

-- Cwis服务器访问日志: 一次连接一行
CREATE TABLE chart_questlog (
    id        INT AUTO_INCREMENT PRIMARY KEY,
    qtime     TIMESTAMP NOT NULL,
    percode   VARCHAR(20) NOT NULL,
    questtype VARCHAR(60) NOT NULL
);

-- 校卡持卡人: 类别(教职工/本科生/研究生), 学院, 班级, 部门号 (教职工无学院班级)
CREATE TABLE chart_card_holder (
    accnum  VARCHAR(20) PRIMARY KEY,
    name    VARCHAR(40) NOT NULL,
    clsname VARCHAR(20) NOT NULL,
    xueyuan VARCHAR(40) NOT NULL,
    banji   VARCHAR(40) NOT NULL,
    depnum  VARCHAR(20) NOT NULL
);

-- 交易类型 (feenum 即操作代码); recharge = 1 为充值类
CREATE TABLE chart_card_feetype (
    feenum   INT PRIMARY KEY,
    name     VARCHAR(40) NOT NULL,
    recharge INT NOT NULL
);

-- 校卡交易流水 (dealernum 为 card_dealers 的商户号, 空: 非商户交易)
CREATE TABLE chart_card_trade (
    id        INT AUTO_INCREMENT PRIMARY KEY,
    ttime     TIMESTAMP NOT NULL,
    accnum    VARCHAR(20) NOT NULL,
    feenum    INT NOT NULL REFERENCES chart_card_feetype(feenum),
    dealernum VARCHAR(20) NOT NULL,
    amount    DECIMAL(10,2) NOT NULL
);

-- "三公"支出: 支出名称(公务接待...)、子项、部门
CREATE TABLE chart_sangong (
    id     INT AUTO_INCREMENT PRIMARY KEY,
    pyear  INT NOT NULL,
    pmonth INT NOT NULL,
    depart VARCHAR(40) NOT NULL,
    name   VARCHAR(40) NOT NULL,
    sub    VARCHAR(40) NOT NULL,
    amount DECIMAL(12,2) NOT NULL
);

-- 月工资: 基本、绩效、住房公积金、扣税 (应发/计税/实发由此算出, 见 chart_salary_item)
CREATE TABLE chart_salary (
    percode VARCHAR(20) NOT NULL,
    accname VARCHAR(40) NOT NULL,
    syear   INT NOT NULL,
    smonth  INT NOT NULL,
    jiben   DECIMAL(10,2) NOT NULL,
    jixiao  DECIMAL(10,2) NOT NULL,
    gjj     DECIMAL(10,2) NOT NULL,
    koushui DECIMAL(10,2) NOT NULL,
    PRIMARY KEY (percode, syear, smonth)
);

-- 工资项目代码 (客户端菜单): 0 实发, 1 应发, 2 计税, 3 基本, 4 住房公积金, 5 绩效, 6 扣税
CREATE VIEW chart_salary_item AS
    SELECT percode, accname, syear, smonth, '0' item, jiben + jixiao - gjj - koushui amount FROM chart_salary
    UNION ALL SELECT percode, accname, syear, smonth, '1', jiben + jixiao FROM chart_salary
    UNION ALL SELECT percode, accname, syear, smonth, '2', jiben + jixiao - gjj FROM chart_salary
    UNION ALL SELECT percode, accname, syear, smonth, '3', jiben FROM chart_salary
    UNION ALL SELECT percode, accname, syear, smonth, '4', gjj FROM chart_salary
    UNION ALL SELECT percode, accname, syear, smonth, '5', jixiao FROM chart_salary
    UNION ALL SELECT percode, accname, syear, smonth, '6', koushui FROM chart_salary;

-- 工资分段的段宽: 每个项目, 年汇总(sum)或月均(average)
CREATE TABLE chart_salary_band (
    item      VARCHAR(2) NOT NULL,
    mode      VARCHAR(10) NOT NULL,
    band_size INT NOT NULL,
    PRIMARY KEY (item, mode)
);

-- 财务收费系统中的学生: 每学年一行, 应收与已收 (元)
CREATE TABLE chart_tysf_student (
    xh    VARCHAR(20) NOT NULL,
    syear INT NOT NULL,
    attr  VARCHAR(20) NOT NULL,
    due   INT NOT NULL,
    paid  INT NOT NULL,
    PRIMARY KEY (xh, syear)
);

-- 教务: 学生 (nj 入学年份), 成绩 (xn 学年 YYYY-YYYY, xq 学期 1/2, kind 正常/补考/重修), 等级考试; 开课在 jw_courses
CREATE TABLE chart_jw_student (
    xh VARCHAR(20) PRIMARY KEY,
    xm VARCHAR(40) NOT NULL,
    xy VARCHAR(40) NOT NULL,
    bj VARCHAR(40) NOT NULL,
    nj VARCHAR(4) NOT NULL
);

CREATE TABLE chart_jw_score (
    xh   VARCHAR(20) NOT NULL REFERENCES chart_jw_student(xh),
    kcmc VARCHAR(40) NOT NULL,
    jsxm VARCHAR(40) NOT NULL,
    xn   VARCHAR(9) NOT NULL,
    xq   VARCHAR(1) NOT NULL,
    cj   DECIMAL(5,1) NOT NULL,
    kind VARCHAR(4) NOT NULL
);

CREATE TABLE chart_jw_exam (
    xh    VARCHAR(20) NOT NULL REFERENCES chart_jw_student(xh),
    exam  VARCHAR(20) NOT NULL,
    xn    VARCHAR(9) NOT NULL,
    xq    VARCHAR(1) NOT NULL,
    score INT NOT NULL
);

-- 成绩及其学生, 学年起始年份 y, 学期 term (学年-学期), 分数段 band, 等级 grade
CREATE VIEW chart_jw_scores AS
    SELECT c.xh, s.xm, s.xy, s.bj, s.nj, c.kcmc, c.jsxm, c.xn, c.xq, c.cj, c.kind,
           LEFT(c.xn, 4) y, c.xn || '-' || c.xq term,
           CASE WHEN c.cj >= 90 THEN '90-100' WHEN c.cj >= 80 THEN '80-89' WHEN c.cj >= 70 THEN '70-79'
                WHEN c.cj >= 60 THEN '60-69' ELSE '0-59' END band,
           CASE WHEN c.cj >= 90 THEN 'A' WHEN c.cj >= 80 THEN 'B' WHEN c.cj >= 70 THEN 'C'
                WHEN c.cj >= 60 THEN 'D' ELSE 'E' END grade
    FROM chart_jw_score c JOIN chart_jw_student s ON s.xh = c.xh;

-- 等级考试及其学年起始年份 y、学期 term、是否通过 pass
CREATE VIEW chart_jw_exams AS
    SELECT xh, exam, xn, xq, score, LEFT(xn, 4) y, xn || '-' || xq term,
           CASE WHEN score >= 425 THEN 1 ELSE 0 END pass
    FROM chart_jw_exam;
