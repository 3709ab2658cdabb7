-- Stand-in for the campus servers' data: the seed rows of issue 9. No value contains "false",
-- "～", "▓", "," or a line break.

-- Three new books (arrived in the last 90 days) and three older ones.
INSERT INTO lib_books (barcode, title, author, publisher, call_no, location, pub_year, price, isbn, arrived) VALUES
    ('00420162', 'Oracle数据库备份与恢复', '王海', '机械工业出版社', 'TP311.132.3/528', '长峙流通书库', '2014', '55元', '7-111-09052-7', '2015-03-02'),
    ('00420163', 'Oracle数据库备份与恢复', '王海', '机械工业出版社', 'TP311.132.3/528', '定海密集书库', '2014', '55元', '7-111-09052-7', '2015-03-02'),
    ('00430101', '海洋生物学导论', '陈立', '海洋出版社', 'Q178.53/112', '长峙流通书库', '2013', '48元', '7-502-78011-3', '2014-09-10'),
    ('00510001', 'Android应用开发实践', '李明', '电子工业出版社', 'TN929.53/301', '长峙流通书库', '2015', '59元', '7-121-25510-6', DATEADD('DAY', -10, CURRENT_DATE)),
    ('00510002', '船舶结构设计', '周强', '人民交通出版社', 'U663/87', '定海流通书库', '2015', '66元', '7-114-11902-2', DATEADD('DAY', -20, CURRENT_DATE)),
    ('00510003', '渔业资源评估', '孙红', '中国农业出版社', 'S932/45', '长峙流通书库', '2014', '42元', '7-109-19876-0', DATEADD('DAY', -30, CURRENT_DATE));

-- 赵同学: one loan without fine (renewable) and one overdue with a fine. 张老师: one loan.
INSERT INTO lib_loans (percode, barcode, lend_date, due_date, fine, renew_times) VALUES
    ('201501010101', '00430101', DATEADD('DAY', -20, CURRENT_DATE), DATEADD('DAY', 40, CURRENT_DATE), 0, 0),
    ('201501010101', '00420162', DATEADD('DAY', -75, CURRENT_DATE), DATEADD('DAY', -15, CURRENT_DATE), 3, 1),
    ('000001', '00420163', DATEADD('DAY', -5, CURRENT_DATE), DATEADD('DAY', 55, CURRENT_DATE), 0, 0);

INSERT INTO news_simple (id, title, body) VALUES
    (1, '图书馆开放时间调整', '暑假期间图书馆每日开放至下午五点.'),
    (2, '校园网维护通知', '本周六凌晨校园网停机维护两小时.');
