-- Stand-in for the campus servers' data: the tables of issue 4 (background services, campus WLAN).

-- 天冀财务报销流水 (TYIntradayExpenses 取当天的行)
CREATE TABLE ty_intraday (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    percode     VARCHAR(20) NOT NULL,
    exp_date    DATE NOT NULL,
    voucher     VARCHAR(20) NOT NULL,
    handler     VARCHAR(40) NOT NULL,
    description VARCHAR(200) NOT NULL,
    debit       DECIMAL(12, 2) NOT NULL,
    credit      DECIMAL(12, 2) NOT NULL,
    subject     VARCHAR(60) NOT NULL,
    project     VARCHAR(60) NOT NULL
);

-- 校园卡消费流水 (CardIntradayExpenses 取当天的行)
CREATE TABLE card_intraday (
    serial   VARCHAR(20) PRIMARY KEY,
    percode  VARCHAR(20) NOT NULL,
    exp_date DATE NOT NULL,
    exp_time TIME NOT NULL,
    accname  VARCHAR(40) NOT NULL,
    purse    VARCHAR(10) NOT NULL,
    amount   DECIMAL(10, 2) NOT NULL,
    balance  DECIMAL(10, 2) NOT NULL,
    merchant VARCHAR(60) NOT NULL,
    terminal VARCHAR(20) NOT NULL,
    location VARCHAR(60) NOT NULL
);

-- 校园无线网 (ZWlan) 在线用户: portal.do 登录时加入, portalDisconnAction.do 离线时删除
CREATE TABLE wlan_online (
    percode   VARCHAR(20) PRIMARY KEY,
    login_at  TIMESTAMP NOT NULL
);
