-- Stand-in for the campus servers' data: the rows of issue 7 (salary, projects, tuition, loans,
-- graduation status), loaded after data.sql. No value contains "false", "～", "▓" or a line break.

-- 201501010103 student (a graduate of 2019 with a work-study wage): salary and tuition screens.
INSERT INTO users (percode, accname, passwd, accnum, certcode, phonenum, token) VALUES
    ('201501010103', '孙同学', '123456', '200103', '330902199706060066', '13900000103', 'TOKEN201501010103');

INSERT INTO grants (percode, p_name, granted) VALUES
    ('201501010103', 'functions_ty_xinchou', '1'),
    ('201501010103', 'functions_ty_xiangmu', '1');

INSERT INTO fin_salary_items (item_no, expr, label) VALUES
    (1, 'jbgz', '基本工资'),
    (2, 'gwjt', '岗位津贴'),
    (3, 'jxgz', '绩效工资'),
    (4, 'bt', '补贴'),
    (5, 'gjj', '公积金'),
    (6, 'sds', '个人所得税'),
    (7, 'sfgz', '实发工资'),
    (8, 'qgzx', '勤工助学');

-- 张老师: May and June 2019 (no 补贴 in June); 孙同学: work-study in June 2019
INSERT INTO fin_salary (percode, yyyymm, item_no, amount) VALUES
    ('000001', '201905', 1, 4200.00), ('000001', '201905', 2, 2600.00), ('000001', '201905', 3, 1500.00),
    ('000001', '201905', 4, 300.00), ('000001', '201905', 5, 1032.00), ('000001', '201905', 6, 356.80),
    ('000001', '201905', 7, 7211.20),
    ('000001', '201906', 1, 4200.00), ('000001', '201906', 2, 2600.00), ('000001', '201906', 3, 1800.00),
    ('000001', '201906', 4, 0), ('000001', '201906', 5, 1032.00), ('000001', '201906', 6, 386.80),
    ('000001', '201906', 7, 7181.20),
    ('201501010103', '201906', 8, 300.00);

INSERT INTO fin_projects (prj_code, category, source, leader, balance, prj_name, percode, valid, start_year, end_year) VALUES
    ('KY2018012', '科研项目', '省自然科学基金', '张老师', 86400.50, '近海养殖水质监测研究', '000001', '是', 2018, 2020),
    ('JY2019003', '教学项目', '校级教改', '张老师', NULL, '程序设计课程改革', '000001', '是', 2019, 2019),
    ('KY2015007', '科研项目', '市科技计划', '张老师', 0, '渔船定位终端', '000001', '否', 2015, 2017),
    ('KY2019021', '科研项目', '横向合作', '李老师', 150000.00, '港口物流数据平台', '000002', '是', 2019, 2021);

INSERT INTO fin_prj_budget (prj_code, fin_year, line_no, quota_name, control, budget, spent) VALUES
    ('KY2018012', 2019, 1, '设备费', '是', 60000.00, 24000.00),
    ('KY2018012', 2019, 2, '材料费', '否', 30000.00, 12500.00),
    ('KY2018012', 2019, 3, '差旅费', '是', 20000.00, 7099.50),
    ('KY2018012', 2018, 1, '设备费', '是', 40000.00, 40000.00),
    ('JY2019003', 2019, 1, '劳务费', '否', 8000.00, 2000.00);

INSERT INTO fin_prj_detail (id, prj_code, pay_date, handler, amount, content, subject) VALUES
    (1, 'KY2018012', '2019-03-12', '张老师', 24000.00, '水质传感器', '设备费'),
    (2, 'KY2018012', '2019-04-02', '张老师', 12500.00, '试剂与耗材', '材料费'),
    (3, 'KY2018012', '2019-05-20', '张老师', 7099.50, '舟山采样差旅', '差旅费'),
    (4, 'KY2018012', '2018-11-08', '张老师', 40000.00, '采样船租用', '设备费'),
    (5, 'JY2019003', '2019-05-06', '张老师', 2000.00, '助教劳务', '劳务费');

INSERT INTO fin_loans (voucher, loan_date, handler, amount, summary, prj_code) VALUES
    ('JK20190301', '2019-03-01', '张老师', 5000.00, '采样差旅借款', 'KY2018012'),
    ('JK20190520', '2019-05-20', '张老师', 2000.00, '教材采购借款', 'JY2019003'),
    ('JK20190611', '2019-06-11', '李老师', 3000.00, '会议费借款', 'KY2019021');

-- the students (names, classes) are rows of jw_students in data-jw.sql
INSERT INTO fin_tuition (xh, school_year, item, due, paid, relief) VALUES
    ('201501010101', 2018, '学费', 5000.00, 5000.00, 0),
    ('201501010101', 2018, '学分费', 600.00, 300.00, 0),
    ('201501010102', 2018, '学费', 5000.00, 3000.00, 1000.00),
    ('201501010103', 2018, '学费', 5000.00, 5000.00, 0),
    ('201501010103', 2018, '住宿费', 1200.00, 600.00, 0),
    ('201501010103', 2017, '学费', 5000.00, 5000.00, 0),
    ('201502020101', 2018, '学费', 5000.00, 5000.00, 0);

INSERT INTO fin_grad_status (sys, xh, status, value1, value2) VALUES
    ('card', '201501010101', '未退卡', '35.60', '0'),
    ('tsg', '201501010102', '未还书', '2', '1.50'),
    ('tsg', '201502020101', '超期罚款', '0', '3.20');

INSERT INTO fin_grad_advice (id, advice) VALUES
    (1, '请到图书馆归还图书并缴清罚款, 到财务处缴清学杂费与学分费, 到校园卡中心办理退卡, 然后办理离校手续.');
