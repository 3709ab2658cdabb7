-- Stand-in for the campus servers' data: the tables of the card server (CwisCard, issue 6):
-- card holders, dealers, payments and top-ups. data-card.sql fills them.

-- 校园卡持卡人: kind 为 teacher 或 student; photo 为 files/ 下的照片 (空 = 无照片)
CREATE TABLE card_holders (
    percode       VARCHAR(20) PRIMARY KEY,
    accname       VARCHAR(40) NOT NULL,
    classname     VARCHAR(40) NOT NULL,
    sex           VARCHAR(4) NOT NULL,
    status        VARCHAR(10) NOT NULL,
    accnum        VARCHAR(20) NOT NULL,
    certcode      VARCHAR(20) NOT NULL,
    identity      VARCHAR(10) NOT NULL,
    bankcard      VARCHAR(20) NOT NULL,
    phonenum      VARCHAR(20) NOT NULL,
    cardno        VARCHAR(20) NOT NULL,
    purse1        VARCHAR(4) NOT NULL,
    db_balance1   DECIMAL(10,2) NOT NULL,
    card_balance1 DECIMAL(10,2) NOT NULL,
    purse2        VARCHAR(4) NOT NULL,
    db_balance2   DECIMAL(10,2) NOT NULL,
    card_balance2 DECIMAL(10,2) NOT NULL,
    pending       DECIMAL(10,2) NOT NULL,
    repaired      VARCHAR(4) NOT NULL,
    kind          VARCHAR(10) NOT NULL,
    birthday      DATE NOT NULL,
    photo         VARCHAR(100) NOT NULL,
    query_passwd  VARCHAR(10) NOT NULL,
    pay_passwd    VARCHAR(10) NOT NULL
);

-- 商户
CREATE TABLE card_dealers (
    dealer_num  VARCHAR(10) PRIMARY KEY,
    dealer_name VARCHAR(40) NOT NULL
);

-- 消费流水
CREATE TABLE card_payments (
    id           INT PRIMARY KEY,
    percode      VARCHAR(20) NOT NULL,
    pay_time     TIMESTAMP NOT NULL,
    purse        VARCHAR(4) NOT NULL,
    amount       DECIMAL(10,2) NOT NULL,
    card_balance DECIMAL(10,2) NOT NULL,
    db_balance   DECIMAL(10,2) NOT NULL,
    trade_name   VARCHAR(20) NOT NULL,
    station      VARCHAR(10) NOT NULL,
    terminal     VARCHAR(10) NOT NULL,
    dealer_num   VARCHAR(10) NOT NULL REFERENCES card_dealers(dealer_num)
);

-- 充值记录
CREATE TABLE card_vouchers (
    id      INT PRIMARY KEY,
    percode VARCHAR(20) NOT NULL,
    v_time  TIMESTAMP NOT NULL,
    amount  DECIMAL(10,2) NOT NULL,
    way     VARCHAR(20) NOT NULL
);
