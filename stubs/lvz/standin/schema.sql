-- Stand-in for the campus servers' data: the tables of the CwisServer stand-in (H2, in memory,
-- created at start; data.sql fills them).

-- 登录用户: 教师工号6-8位, 学生学号9位以上
CREATE TABLE users (
    percode  VARCHAR(20) PRIMARY KEY,
    accname  VARCHAR(40) NOT NULL,
    passwd   VARCHAR(40) NOT NULL,
    accnum   VARCHAR(20) NOT NULL,
    certcode VARCHAR(20) NOT NULL,
    phonenum VARCHAR(20) NOT NULL,
    token    VARCHAR(40) NOT NULL
);

-- 权限: p_name 为 PermissionNames.p_names 之一, granted 为 '1' 或 '0'
CREATE TABLE grants (
    id      INT AUTO_INCREMENT PRIMARY KEY,
    percode VARCHAR(20) NOT NULL REFERENCES users(percode),
    p_name  VARCHAR(60) NOT NULL,
    granted CHAR(1) NOT NULL
);

-- 客户端版本: 最新一行为当前版本
CREATE TABLE app_version (
    id           INT PRIMARY KEY,
    title        VARCHAR(100) NOT NULL,
    app_name     VARCHAR(40) NOT NULL,
    version_name VARCHAR(20) NOT NULL,
    download_url VARCHAR(200) NOT NULL,
    notes        VARCHAR(1000) NOT NULL
);

-- 配置项: BaseInfo (关于), VoucherUrl (充值页面) 等
CREATE TABLE app_config (
    cfg_name  VARCHAR(40) PRIMARY KEY,
    cfg_value VARCHAR(2000) NOT NULL
);
