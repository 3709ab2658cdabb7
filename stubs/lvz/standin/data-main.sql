-- Stand-in for the campus servers' data: the rows of issue 4. Dates are relative to the day the
-- stand-in starts, so "today's" rows stay today's.

INSERT INTO ty_intraday (percode, exp_date, voucher, handler, description, debit, credit, subject, project) VALUES
    ('000001', CURRENT_DATE,     'PZ0101', '张老师', '差旅费报销',   1200.00, 0.00, '差旅费', '海洋科研项目'),
    ('000001', CURRENT_DATE,     'PZ0102', '张老师', '办公用品报销',  300.50, 0.00, '办公费', '教学实验室建设'),
    ('000001', CURRENT_DATE - 1, 'PZ0099', '张老师', '会议费报销',    800.00, 0.00, '会议费', '海洋科研项目');

INSERT INTO card_intraday (serial, percode, exp_date, exp_time, accname, purse, amount, balance, merchant, terminal, location) VALUES
    ('LS0001', '000001', CURRENT_DATE,     '07:30:00', '张老师', '1', 6.50,  93.50, '第一食堂', 'POS01', '新城校区'),
    ('LS0002', '000001', CURRENT_DATE,     '11:45:00', '张老师', '1', 15.00, 78.50, '教工餐厅', 'POS07', '新城校区'),
    ('LS0003', '000001', CURRENT_DATE - 1, '18:00:00', '张老师', '1', 12.00, 100.00, '第五食堂', 'POS12', '定海校区');

