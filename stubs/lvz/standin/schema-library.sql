-- Stand-in for the campus servers' data: the tables of issue 9 (library, uploads and feedback,
-- plain-text news of the function-test screen). Runs before schema.sql (name order), so no
-- reference to users.

-- 馆藏图书: arrived = 入藏日期 (新书: 最近90天)
CREATE TABLE lib_books (
    barcode   VARCHAR(20) PRIMARY KEY,
    title     VARCHAR(100) NOT NULL,
    author    VARCHAR(100) NOT NULL,
    publisher VARCHAR(60) NOT NULL,
    call_no   VARCHAR(40) NOT NULL,
    location  VARCHAR(40) NOT NULL,
    pub_year  VARCHAR(4) NOT NULL,
    price     VARCHAR(20) NOT NULL,
    isbn      VARCHAR(20) NOT NULL,
    arrived   DATE NOT NULL
);

-- 借阅: fine = 罚款额 (元), 0 时可续借
CREATE TABLE lib_loans (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    percode     VARCHAR(20) NOT NULL,
    barcode     VARCHAR(20) NOT NULL REFERENCES lib_books(barcode),
    lend_date   DATE NOT NULL,
    due_date    DATE NOT NULL,
    fine        INT NOT NULL,
    renew_times INT NOT NULL
);

-- 上传的文字 (SendString): kind = 用途 (ExtendPostYijian = 意见反馈)
CREATE TABLE sent_texts (
    id      INT AUTO_INCREMENT PRIMARY KEY,
    kind    VARCHAR(40) NOT NULL,
    percode VARCHAR(20) NOT NULL,
    content VARCHAR(4000) NOT NULL,
    sent_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- 上传的文件 (SendFile): stored_path 在上传文件夹中
CREATE TABLE sent_files (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    percode     VARCHAR(20) NOT NULL,
    client_path VARCHAR(400) NOT NULL,
    stored_path VARCHAR(400) NOT NULL,
    sent_at     TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- 纯文本新闻 (NewsRecordSimple)
CREATE TABLE news_simple (
    id    INT PRIMARY KEY,
    title VARCHAR(100) NOT NULL,
    body  VARCHAR(1000) NOT NULL
);
