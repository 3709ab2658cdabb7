-- Stand-in for the campus servers' data: the rows of the card server (issue 6). Birthdays and
-- payments are dated relative to the day of the run, so "today", "this month" and the dealer
-- reports' default range (yesterday to today) always find rows.

-- 张老师 and 李老师 have their birthday today, 赵同学 and 钱同学 on another day of this month,
-- 王设计 in six months. Query passwords are the last 6 characters of the ID number.
INSERT INTO card_holders VALUES
    ('000001', '张老师', '计算机学院', '男', '正常', '100001', '330902198001010011', '教师', '6222000000000001', '13800000001', 'C000001',
     '1', 180.00, 192.00, '2', 0.00, 20.00, 0.00, '否', 'teacher', DATEADD('YEAR', -40, CURRENT_DATE), 'card/000001.png', '010011', '111111'),
    ('000002', '李老师', '财务处', '女', '正常', '100002', '330902198102020022', '教师', '6222000000000002', '13800000002', 'C000002',
     '1', 280.00, 291.00, '2', 0.00, 0.00, 0.00, '否', 'teacher', DATEADD('YEAR', -44, CURRENT_DATE), 'card/000002.png', '020022', '222222'),
    ('00000099', '王设计', '信息中心', '男', '正常', '100099', '330902198503030033', '教师', '6222000000000099', '13800000099', 'C000099',
     '1', 50.00, 50.00, '2', 0.00, 0.00, 0.00, '否', 'teacher', DATEADD('MONTH', 6, DATEADD('YEAR', -36, CURRENT_DATE)), '', '030033', '999999'),
    ('201501010101', '赵同学', '计算1501', '男', '正常', '200101', '330902199704040044', '学生', '6222000000000101', '13900000101', 'C200101',
     '1', 58.70, 58.70, '2', 5.00, 5.00, 1.20, '是', 'student',
     DATEADD('YEAR', -20, CASE WHEN DAY(CURRENT_DATE) = 1 THEN DATEADD('DAY', 1, CURRENT_DATE) ELSE DATEADD('DAY', -1, CURRENT_DATE) END),
     'card/201501010101.png', '040044', '123123'),
    ('201501010102', '钱同学', '计算1501', '女', '正常', '200102', '330902199705050055', '学生', '6222000000000102', '13900000102', 'C200102',
     '1', 58.50, 58.50, '2', 0.00, 0.00, 0.00, '否', 'student',
     DATEADD('YEAR', -20, CASE WHEN DAY(CURRENT_DATE) = 1 THEN DATEADD('DAY', 1, CURRENT_DATE) ELSE DATEADD('DAY', -1, CURRENT_DATE) END),
     'card/201501010102.png', '050055', '456456');

INSERT INTO card_dealers (dealer_num, dealer_name) VALUES
    ('1001', '第一食堂'),
    ('1002', '第二食堂'),
    ('1003', '校园超市');

-- Today and yesterday (minutes after midnight).
INSERT INTO card_payments (id, percode, pay_time, purse, amount, card_balance, db_balance, trade_name, station, terminal, dealer_num) VALUES
    (1, '201501010101', DATEADD('MINUTE', 450, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 5.50, 94.50, 94.50, '消费', 'S01', 'T01', '1001'),
    (2, '201501010101', DATEADD('MINUTE', 705, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 12.00, 82.50, 82.50, '消费', 'S01', 'T02', '1001'),
    (3, '201501010101', DATEADD('MINUTE', 1040, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 23.80, 58.70, 58.70, '消费', 'S03', 'T05', '1003'),
    (4, '201501010101', DATEADD('MINUTE', 730 - 1440, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 10.00, 108.00, 108.00, '消费', 'S02', 'T03', '1002'),
    (5, '201501010101', DATEADD('MINUTE', 1085 - 1440, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 8.00, 100.00, 100.00, '消费', 'S01', 'T01', '1001'),
    (6, '201501010102', DATEADD('MINUTE', 470, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 6.50, 73.50, 73.50, '消费', 'S01', 'T02', '1001'),
    (7, '201501010102', DATEADD('MINUTE', 720, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 15.00, 58.50, 58.50, '消费', 'S02', 'T03', '1002'),
    (8, '000001', DATEADD('MINUTE', 690, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 8.00, 192.00, 180.00, '消费', 'S01', 'T01', '1001'),
    (9, '000002', DATEADD('MINUTE', 740 - 1440, CAST(CURRENT_DATE AS TIMESTAMP)), '1', 9.00, 291.00, 280.00, '消费', 'S02', 'T04', '1002');

INSERT INTO card_vouchers (id, percode, v_time, amount, way) VALUES
    (1, '201501010101', TIMESTAMP '2024-09-01 10:00:00', 200.00, '银行圈存'),
    (2, '201501010101', TIMESTAMP '2024-10-08 12:30:00', 100.00, '现金'),
    (3, '201501010101', TIMESTAMP '2024-11-15 09:10:00', 150.00, '支付宝'),
    (4, '000001', TIMESTAMP '2024-09-10 08:00:00', 300.00, '银行圈存'),
    (5, '000001', TIMESTAMP '2024-12-01 08:30:00', 200.00, '银行圈存');
