-- Stand-in for the campus servers' data: the tables of issue 7 (salary, projects, tuition, loans,
-- graduation status), created after schema.sql; data-finance.sql fills them.

-- 薪酬项目: expr 为财务库中的字段, label 为显示名
CREATE TABLE fin_salary_items (
    item_no INT PRIMARY KEY,
    expr    VARCHAR(40) NOT NULL,
    label   VARCHAR(40) NOT NULL
);

-- 每人每月每项的金额, yyyymm 如 201906
CREATE TABLE fin_salary (
    percode VARCHAR(20) NOT NULL,
    yyyymm  CHAR(6) NOT NULL,
    item_no INT NOT NULL REFERENCES fin_salary_items(item_no),
    amount  DECIMAL(10,2) NOT NULL,
    PRIMARY KEY (percode, yyyymm, item_no)
);

-- 项目 (课题): 有效年份 start_year..end_year; balance 为空表示未核算
CREATE TABLE fin_projects (
    prj_code   VARCHAR(20) PRIMARY KEY,
    category   VARCHAR(20) NOT NULL,
    source     VARCHAR(40) NOT NULL,
    leader     VARCHAR(40) NOT NULL,
    balance    DECIMAL(12,2),
    prj_name   VARCHAR(100) NOT NULL,
    percode    VARCHAR(20) NOT NULL,
    valid      VARCHAR(4) NOT NULL,
    start_year INT NOT NULL,
    end_year   INT NOT NULL
);

-- 项目预算: 每年每个限额一行
CREATE TABLE fin_prj_budget (
    prj_code   VARCHAR(20) NOT NULL REFERENCES fin_projects(prj_code),
    fin_year   INT NOT NULL,
    line_no    INT NOT NULL,
    quota_name VARCHAR(40) NOT NULL,
    control    VARCHAR(10) NOT NULL,
    budget     DECIMAL(12,2) NOT NULL,
    spent      DECIMAL(12,2) NOT NULL,
    PRIMARY KEY (prj_code, fin_year, line_no)
);

-- 项目支出
CREATE TABLE fin_prj_detail (
    id       INT PRIMARY KEY,
    prj_code VARCHAR(20) NOT NULL REFERENCES fin_projects(prj_code),
    pay_date DATE NOT NULL,
    handler  VARCHAR(40) NOT NULL,
    amount   DECIMAL(12,2) NOT NULL,
    content  VARCHAR(100) NOT NULL,
    subject  VARCHAR(40) NOT NULL
);

-- 借款: handler 为经办人姓名
CREATE TABLE fin_loans (
    voucher   VARCHAR(20) PRIMARY KEY,
    loan_date DATE NOT NULL,
    handler   VARCHAR(40) NOT NULL,
    amount    DECIMAL(12,2) NOT NULL,
    summary   VARCHAR(100) NOT NULL,
    prj_code  VARCHAR(20) NOT NULL REFERENCES fin_projects(prj_code)
);

-- 学生 (姓名, 班级) 见教务的 jw_students (schema-jw.sql, 建在本文件之后, 故无外键)

-- 学生缴费: 学年 school_year 的一个收费项目; 欠缴 = due - paid - relief; 学分费单列
CREATE TABLE fin_tuition (
    xh     VARCHAR(20) NOT NULL,
    school_year INT NOT NULL,
    item   VARCHAR(20) NOT NULL,
    due    DECIMAL(10,2) NOT NULL,
    paid   DECIMAL(10,2) NOT NULL,
    relief DECIMAL(10,2) NOT NULL,
    PRIMARY KEY (xh, school_year, item)
);

-- 离校检查中校园卡 (card) 与图书馆 (tsg) 的未了事项: value1/value2 见 server-protocol.md #25, #79
CREATE TABLE fin_grad_status (
    sys    VARCHAR(10) NOT NULL,
    xh     VARCHAR(20) NOT NULL,
    status VARCHAR(20) NOT NULL,
    value1 VARCHAR(20) NOT NULL,
    value2 VARCHAR(20) NOT NULL,
    PRIMARY KEY (sys, xh)
);

-- 离校建议
CREATE TABLE fin_grad_advice (
    id     INT PRIMARY KEY,
    advice VARCHAR(500) NOT NULL
);
