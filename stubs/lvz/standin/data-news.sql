-- Stand-in for the campus servers' data: the rows of QuestsNews (issue 5). Small and plain; no
-- value contains "false", "～", "▓" or a line break.

-- 浙海新闻 7 rows (two pages of 5), the other classes 2 each; 我的消息 per recipient.
INSERT INTO news (news_id, class_name, percode, pic_code, title, unit, pub_date, pic_codes, publisher, checker, template, body) VALUES
    ('N101', '浙海新闻', '', 'news_pic1', '学校举行新学期开学典礼', '党委宣传部', '2015-09-07', 'news_pic1;news_pic2', '宣传部', '王编辑', 'TEXT',
     '9月7日上午, 学校在体育馆举行新学期开学典礼.{image:news_pic1}全体新生参加了典礼.{image:news_pic2}'),
    ('N102', '浙海新闻', '', 'news_pic2', '海洋科学学院举办学术报告会', '海洋科学学院', '2015-09-06', 'news_pic2', '海洋学院', '王编辑', 'HTML',
     '<html><body><h3>海洋科学学院举办学术报告会</h3><p>报告会在图书馆报告厅举行.</p>{image:news_pic2}</body></html>'),
    ('N103', '浙海新闻', '', 'news_pic1', '校运动会圆满落幕', '体育部', '2015-09-05', '', '体育部', '王编辑', 'TEXT', '第十届校运动会圆满落幕.'),
    ('N104', '浙海新闻', '', 'news_pic2', '图书馆开放时间调整', '图书馆', '2015-09-04', '', '图书馆', '王编辑', 'TEXT', '图书馆自9月起延长开放时间.'),
    ('N105', '浙海新闻', '', 'news_pic1', '新生军训开营', '学生处', '2015-09-03', '', '学生处', '王编辑', 'TEXT', '新生军训于今日开营.'),
    ('N106', '浙海新闻', '', 'news_pic2', '暑期社会实践表彰大会召开', '团委', '2015-09-02', '', '团委', '王编辑', 'TEXT', '暑期社会实践表彰大会召开.'),
    ('N107', '浙海新闻', '', 'news_pic1', '校园一卡通系统升级完成', '信息中心', '2015-09-01', '', '信息中心', '王编辑', 'TEXT', '校园一卡通系统升级完成.'),
    ('J201', '教务消息', '', 'news_pic2', '第三周选课安排', '教务处', '2015-09-08', '', '教务处', '李编辑', 'TEXT', '第三周进行补选课.'),
    ('J202', '教务消息', '', 'news_pic1', '期中考试时间通知', '教务处', '2015-09-01', '', '教务处', '李编辑', 'TEXT', '期中考试安排在第十周.'),
    ('X301', '校务消息', '', 'news_pic1', '国庆节放假通知', '校长办公室', '2015-09-09', '', '校办', '李编辑', 'TEXT', '10月1日至7日放假.'),
    ('X302', '校务消息', '', 'news_pic2', '校园停电检修通知', '后勤处', '2015-09-02', '', '后勤处', '李编辑', 'TEXT', '周六上午停电检修.'),
    ('M401', '我的消息', '000001', 'news_pic1', '张老师: 课表已更新', '教务处', '2015-09-08', '', '教务处', '李编辑', 'TEXT', '您的本学期课表已更新.'),
    ('M402', '我的消息', '000001', 'news_pic2', '张老师: 工资已发放', '财务处', '2015-09-05', '', '财务处', '李编辑', 'TEXT', '9月工资已发放.'),
    ('M403', '我的消息', '201501010101', 'news_pic1', '赵同学: 借书即将到期', '图书馆', '2015-09-07', '', '图书馆', '李编辑', 'TEXT', '您借阅的图书即将到期.');

INSERT INTO news_pics (pic_code, file_name) VALUES
    ('news_pic1', 'news_pic1.png'),
    ('news_pic2', 'news_pic2.png'),
    ('vedio_pic1', 'vedio_pic1.png'),
    ('vedio_pic2', 'vedio_pic2.png');

-- 4 videos (pages of 3); each URL is answered by the HTTP part from files/<last segment>.
INSERT INTO vedios (vedio_id, pic_code, title, url, pub_date) VALUES
    (1, 'vedio_pic1', '校园风光', 'http://vedio.example/vedios/vedio_1.mp4', '2015-06-01'),
    (2, 'vedio_pic2', '开学典礼', 'http://vedio.example/vedios/vedio_2.mp4', '2015-09-07'),
    (3, 'vedio_pic1', '海洋讲堂', 'http://vedio.example/vedios/vedio_3.mp4', '2015-09-10'),
    (4, 'vedio_pic2', '校运动会', 'http://vedio.example/vedios/vedio_4.mp4', '2015-09-12');
