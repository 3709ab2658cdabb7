-- Stand-in for the campus servers' data: the news and video tables of QuestsNews (issue 5).

-- 新闻: class_name 为 我的消息/浙海新闻/教务消息/校务消息; percode 为收信人 ('' = 所有人);
-- pic_code 为列表缩略图, pic_codes 为正文图片 (';' 分隔, 正文中以 {image:CODE} 占位);
-- template 'HTML' = 正文已是网页, 其它为纯文本
CREATE TABLE news (
    news_id   VARCHAR(20) PRIMARY KEY,
    class_name VARCHAR(20) NOT NULL,
    percode   VARCHAR(20) NOT NULL,
    pic_code  VARCHAR(40) NOT NULL,
    title     VARCHAR(200) NOT NULL,
    unit      VARCHAR(100) NOT NULL,
    pub_date  VARCHAR(20) NOT NULL,
    pic_codes VARCHAR(400) NOT NULL,
    publisher VARCHAR(40) NOT NULL,
    checker   VARCHAR(40) NOT NULL,
    template  VARCHAR(10) NOT NULL,
    body      VARCHAR(8000) NOT NULL
);

-- 新闻与视频的图片: 图片编码 -> files/ 下的文件
CREATE TABLE news_pics (
    pic_code  VARCHAR(40) PRIMARY KEY,
    file_name VARCHAR(100) NOT NULL
);

-- 视频点播: url 为 HTTP 链接 (由 CwisServer 的 HTTP 部分作为代理回答, 文件在 files/)
CREATE TABLE vedios (
    vedio_id  INT PRIMARY KEY,
    pic_code  VARCHAR(40) NOT NULL,
    title     VARCHAR(200) NOT NULL,
    url       VARCHAR(200) NOT NULL,
    pub_date  VARCHAR(20) NOT NULL
);
