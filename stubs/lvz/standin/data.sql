-- Stand-in for the campus servers' data: the seed rows of the CwisServer stand-in. Small and
-- plain; no value contains "false", "～", "▓" or a line break.

-- Teachers (6-8 characters), a designer, students (9 or more). Every password is 123456.
INSERT INTO users (percode, accname, passwd, accnum, certcode, phonenum, token) VALUES
    ('000001',       '张老师', '123456', '100001', '330902198001010011', '13800000001', 'TOKEN000001'),
    ('000002',       '李老师', '123456', '100002', '330902198102020022', '13800000002', 'TOKEN000002'),
    ('00000099',     '王设计', '123456', '100099', '330902198503030033', '13800000099', 'TOKEN00000099'),
    ('201501010101', '赵同学', '123456', '200101', '330902199704040044', '13900000101', 'TOKEN201501010101'),
    ('201501010102', '钱同学', '123456', '200102', '330902199705050055', '13900000102', 'TOKEN201501010102');

-- 000001 teacher: the teacher screens that need a grant (salary, projects, birthdays, sign-in).
-- 000002 teacher and administrator. 00000099 designer (everything). 201501010101 student: own
-- recharge records, and one explicit "no" row. 201501010102 student: no grants (defaults only).
INSERT INTO grants (percode, p_name, granted) VALUES
    ('000001', 'functions_ty_xinchou', '1'),
    ('000001', 'functions_ty_xiangmu', '1'),
    ('000001', 'tianyi_project_budget', '1'),
    ('000001', 'tianyi_project_detail', '1'),
    ('000001', 'tianyi_project_quota', '1'),
    ('000001', 'functions_card_birth', '1'),
    ('000001', 'functions_card_voucherrecord', '1'),
    ('000001', 'functions_jtqd_wifi_js', '1'),
    ('000002', 'isAdministrator', '1'),
    ('00000099', 'isDesigner', '1'),
    ('201501010101', 'functions_card_voucherrecord', '1'),
    ('201501010101', 'functions_ty_xinchou', '0');

-- Same version as the client (versionName 1.0), so no update prompt; the URL is served by the
-- HTTP part (files/CwisClient.apk).
INSERT INTO app_version (id, title, app_name, version_name, download_url, notes) VALUES
    (1, '校园信息客户端', 'CwisClient', '1.0', 'http://download.example/BackStage/CwisClient.apk', '首个版本: 一卡通, 财务, 教务, 图书, 签到, 新闻.');

INSERT INTO app_config (cfg_name, cfg_value) VALUES
    ('BaseInfo', '校园信息客户端: 查询一卡通, 财务, 教务, 图书馆与讲堂签到信息, 浏览校园新闻.'),
    ('VoucherUrl', 'http://campuscard.example/card_voucher/index.html');
