-- Stand-in for the campus servers' data: the tables of issue 8 (教务: 课表, 蹭课, 成绩, 平均成绩).
-- Created after schema.sql; data-jw.sql fills them.

-- 学期: 学年 YYYY-YYYY, 学期 1|2, 第1周的星期一. 本学期 = 最新的一行
CREATE TABLE jw_terms (
    xn         VARCHAR(9) NOT NULL,
    xq         VARCHAR(1) NOT NULL,
    start_date DATE NOT NULL,
    PRIMARY KEY (xn, xq)
);

-- 学生: 学号, 姓名, 性别, 班级, 出生日期, 专业, 学院, 入学年份
CREATE TABLE jw_students (
    xh   VARCHAR(20) PRIMARY KEY,
    xm   VARCHAR(40) NOT NULL,
    xb   VARCHAR(2) NOT NULL,
    bjmc VARCHAR(40) NOT NULL,
    csrq VARCHAR(10) NOT NULL,
    zymc VARCHAR(40) NOT NULL,
    xymc VARCHAR(40) NOT NULL,
    rxnf VARCHAR(4) NOT NULL
);

-- 排课 (一个教学班一行): 上课时间 sksj 为 "周X第a,b节{周次}" 以 ";" 分隔, 空 = 未排时间;
-- 上课地点 skdd 每段一个, 以 ";" 分隔, 空 = 未排教室
CREATE TABLE jw_courses (
    xkkh   VARCHAR(20) PRIMARY KEY,
    xn     VARCHAR(9) NOT NULL,
    xq     VARCHAR(1) NOT NULL,
    kcmc   VARCHAR(60) NOT NULL,
    credit DECIMAL(3,1) NOT NULL,
    xymc   VARCHAR(40) NOT NULL,
    jszgh  VARCHAR(20) NOT NULL,
    jsxm   VARCHAR(40) NOT NULL,
    sksj   VARCHAR(200) NOT NULL,
    skdd   VARCHAR(100) NOT NULL,
    jcmc   VARCHAR(100) NOT NULL,
    bjmc   VARCHAR(100) NOT NULL
);

-- 选课: 学生所在的教学班
CREATE TABLE jw_enrol (
    xh   VARCHAR(20) NOT NULL REFERENCES jw_students(xh),
    xkkh VARCHAR(20) NOT NULL REFERENCES jw_courses(xkkh),
    PRIMARY KEY (xh, xkkh)
);

-- 成绩: 教师可多位 ("/"分隔); 未出成绩时 score, ps, qm, jd 为空
CREATE TABLE jw_scores (
    id     INT AUTO_INCREMENT PRIMARY KEY,
    xh     VARCHAR(20) NOT NULL REFERENCES jw_students(xh),
    xn     VARCHAR(9) NOT NULL,
    xq     VARCHAR(1) NOT NULL,
    kcmc   VARCHAR(60) NOT NULL,
    jsxm   VARCHAR(60) NOT NULL,
    kcxz   VARCHAR(20) NOT NULL,
    credit DECIMAL(3,1) NOT NULL,
    ps     INT,
    qm     INT,
    score  INT,
    jd     DECIMAL(3,1)
);
