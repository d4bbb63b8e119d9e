/*
 * Holds string constants for server request paths and URL fragments. Fields of an interface are
 * implicitly public, static and final, so they are compile-time constants that any class can read.
 * Most values are relative paths, grouped by feature, with no leading slash. Beside them are two
 * absolute base addresses that end with a slash, so a path appended directly to either yields a
 * single separator.
 */
package com.lanrato.riversdk.core.constant;

/**
 * Api路径
 */
public interface ApiPaths {

    // 日志中心API
    String LOG_CENTER_URL = "https://logcenter.example/sdkLog/";
    // 创建上传任务
    String CREATE_UPLOAD = "createUpload";
    // 上传分片
    String UPLOAD_PART = "uploadPart";
    // 恢复上传
    String RESUME_UPLOAD = "resumeUpload";

    // 初始化
    String SDK_INIT = "sdkInit";
    // 应用评分基础信息
    String APP_SCORE_BASIC = "appScore/basic";
    // 应用评分收集数据
    String APP_SCORE_COLLECT_DATA = "appScore/collectData";
    // 进服上报
    String SDK_INIT_ENTER_SERVER = "sdkInit/enterServer";
    // 获取弹窗信息
    String SDK_DIALOG_GET_INFO = "sdkDialog/getInfo";

    // 展示弹窗回调
    String SDK_DIALOG_SHOW_CALLBACK = "sdkDialog/showCallback";
    // 保留域名
    String SDK_INIT_RESERVE_DOMAIN = "sdkInit/reserveDomain";


    // 兑换码领奖
    String SERIAL_EXCHANGE_GET_AWARD = "serial_exchange/getAwardSdk";

    // 域名及路径分隔符
    String HTTPS_PREFIX = "https://";
    /**
     * These separator and host-label fragments carry no dots or slashes of their own, so code
     * building a host name from them has to put DOT and SLASH between the parts itself.
     */
    String DOT = ".";
    String SLASH = "/";
    String COM_DOMAIN = "com";
    String CN_DOMAIN = "cn";
    String VN_DOMAIN = "vn";
    String WWW_PREFIX = "www";

    // 公共接口
    // 获取时间戳
    String COMMON_TIME = "common/time";

    // Kakao分享接口
    // 获取Kakao分享内容
    String GET_KAKAO_CONTENT = "ingame/get_kakao_content";
    // 获取分享内容
    String GET_SHARE_CONTENT = "ingame/get_share_content";
    // 收集分享结果并考虑是否发奖励
    String GET_SHARE_REWARD = "ingame/get_share_reward";
    // twitter分享接口
    // 获取twitter分享内容
    String GET_TWITTER_CONTENT = "ingame/get_twitter_content";
    // 收集分享结果并考虑是否发奖励
    String GET_TWITTER_REWARD = "ingame/get_twitter_reward";
    /**
     * Belongs with the share reward paths above even though it follows the second share group;
     * like them it is a relative path under the same prefix.
     */
    String GET_KAKAO_REWARD = "ingame/get_kakao_reward";

    //Social相关的API
    String SOCIAL_BASIC = "social/basic";
    /**
     * Each social value is the same prefix segment, a slash and an action name. Several action
     * names are lower case run together, so callers must use these constants as written rather
     * than rebuilding the names.
     */
    String SOCIAL_SHARE_CONTENT = "social/share_content";
    String SOCIAL_GET_FRIEND_LIST = "social/getfriendlist";
    String SOCIAL_REWARD_LIST = "social/reward_list";
    String SOCIAL_REWARD_RECORD = "social/reward_record";
    String SOCIAL_REWARD = "social/reward";
    String SOCIAL_INIT_STATUS = "social/initstatus";
    String SOCIAL_SEND_GIFT = "social/sendgift";
    String SOCIAL_RECEIVE_GIFT = "social/receivegift";
    String SOCIAL_LIKE = "social/like";
    String SOCIAL_SHARE = "social/share";
    String SOCIAL_INVITE = "social/invite";

    // sdk路径
    String SDK_PATH = "sdk";
    // 参数检查服务的地址
    String PARAMS_SERVER_URL = "http://paramcheck.example/";
    // 检查及修正参数的路径
    String CHECK_PARAMS_PATH = "index.php?c=gameParams-checkParams&a=receiveParams";

}
