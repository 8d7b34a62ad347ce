/*
 * Holds the app's shared constants: server endpoint URLs built by appending a path to DOMAIN,
 * page-link prefixes, SharedPreferences file and key names, cache folder names, broadcast action
 * strings and image request codes. It has no methods and no mutable state. The URL and key strings
 * are compile-time constants, so Java copies their values into every class that uses them.
 */
package com.hx100.fishing.constants;

import java.io.File;

public class UrlConstants {

    /**
     * Because DOMAIN and the URLs built from it are inlined by the compiler, changing DOMAIN takes
     * effect only in classes that are recompiled.
     */
    public static final String DOMAIN = "https://m.angler.example/";
    // 广告
    public static final String START_ADS = DOMAIN + "index.php?s=/api/cdfer/getStartAds";
    public static final String HOT_SEARCHES = DOMAIN + "index.php?s=/api/cdfer/get_hot_searches";
    // 图钓首页
    public static final String INDEX = DOMAIN + "index.php?s=/Api/Cdfer/index.html";
    /**
     * SHARE ends with "/id/", so it is a prefix that needs an id appended, not a complete URL; the
     * WAP_ entries below end with "/" and are prefixes in the same way.
     */
    public static final String SHARE = DOMAIN
            + "/index.php?s=/api/cdfer/detail/_f/wap/show_thumb/1/id/";

    // 关于神器
    public static final String WAP_ABOUT_APP = DOMAIN + "wap/html/aboutFish.html";
    // 红包使用规则
    public static final String WAP_ABOUT_RED_USE_INFO = DOMAIN + "redmoney/redmoney/ruledesc";
    // 红包如何获得
    public static final String WAP_ABOUT_RED_WANYUAN = DOMAIN + "redmoney/redmoney/moneyway";

    // 搜索结果
    public static final String QUERY = DOMAIN + "index.php?s=/Api/Cdfer/search";
    // 推荐数据
    public static final String RECOMMEND = DOMAIN + "index.php?s=/Api/Cdfer/getRecommendList";

    // 普通用户注册第一步
    public static final String REGISTER_STEP1 = DOMAIN + "index.php?s=/Api/Muser/registerStep1.html";
    // 注册第二部
    public static final String REGISTER_STEP2 = DOMAIN + "index.php?s=/Api/Muser/registerStep2.html";
    // 取验证码
    public static final String GET_VERIFY_CODE = DOMAIN + "index.php?s=/Api/Muser/getMverify.html";
    // 登录
    public static final String LOGIN = DOMAIN + "index.php?s=/Api/Muser/login.html";
    // 评论列表
    public static final String COMMENT_LIST = DOMAIN + "index.php?s=/Api/Comment/commentList.html";
    // 点赞／踩评论
    public static final String LIKE_COMMENT = DOMAIN + "index.php?s=/Api/Comment/doCommentLike.html";
    // 点赞／踩文章
    public static final String LIKE_ARTCLE = DOMAIN + "index.php?s=/Api/Cdfer/like_article.html";
    // 发表评论
    public static final String COMMENT = DOMAIN + "index.php?s=/Api/Comment/doComment.html";
    // 上传评论图片
    public static final String UPLOAD_PICTURE = DOMAIN + "index.php?s=/Api/Comment/uploadPicture.html";
    // 修改／找回密码
    public static final String UPDATE_PASSWORD = DOMAIN + "index.php?s=/Api/Muser/changePassword";
    public static final String FIND_PASSWORD = DOMAIN + "index.php?s=/Api/Muser/findPassword.html";
    // 上传头像
    public static final String UPLOAD_AVATAR = DOMAIN + "index.php?s=/Api/Muser/uploadAvatar.html";
    /**
     * These three paths skip the "index.php?s=" routing form that most endpoints here use, and
     * they are appended to DOMAIN directly.
     */
    public static final String GET_FIELDS = DOMAIN + "api/muser/getFields";
    public static final String USER_GET_FIELDS = DOMAIN + "api/muser/getUserField";
    public static final String USER_SAVE_FIELDS = DOMAIN + "api/muser/saveUserFields";

    // 常量
    public static final String FINSHING_T = "&_t=wxjsfe1439190058";
    public static final String CITY = DOMAIN + "index.php?s=/Api/Cdfer/getCitys.html";
    /**
     * These and the later "fishing_"-prefixed strings are storage keys, not URLs; changing one
     * makes values already stored under the old key unreachable.
     */
    public static final String ADV_PATH = "fishing_adv";
    public static final String ADV_LINK = "fishing_link";
    public static final String SELECT_AREA = "fishing_select_area";
    public static final String SELECT_AREA_INDEX = "fishing_select_area_index";

    // 活动详情
    public static final String WAP_MY_ACTIVITY = DOMAIN + "index.php?s=/api/activity/myActivity/";
    // 我的收藏
    public static final String WAP_MY_COLLECT = DOMAIN + "index.php?s=/api/Cdfer/my_liked_articles/";
    // 我的订单
    public static final String WAP_MY_OREDER = DOMAIN + "index.php?s=/api/order/myorder/";
    // 我的优惠券
    public static final String WAP_COUPON = DOMAIN + "Api/Coupon/myCoupon/";
    // 搜索
    public static final String WAP_SEARCH = DOMAIN + "api/cdfer/search/";


    public static final String DETAIL = DOMAIN + "index.php?s=/Api/Cdfer/detail.html";

    // 广告名
    public static final String AD_IMAGE_NAME = "ad.png";
    // 图片缓存文件名
    public static final String IMAGE_CACHE_FOLDER_NAME = "fishing" + File.separator + "ImageCache";
    // 广告文件缓存
    public static final String AD_FOLDER_NAME = "fishing" + File.separator + "AdCache";

    // 全局SharedPreferences 名称
    public static final String SP_NAME = "fishing_sp";
    // 个人信息
    public static final String UID = "fishing_uid";
    /**
     * Per-user profile keys, read and written under the SP_NAME preferences file.
     */
    public static final String USERNAME = "fishing_username";
    public static final String AVATAR = "fishing_avatar";
    public static final String MOBILE = "fishing_mobile";
    public static final String SEX = "fishing_sex";
    public static final String AGE = "fishing_age";
    public static final String AREA = "fishing_area";
    // 搜索关键字
    public static final String QUERY_HISTORY = "fishing_query_history";
    // 登录
    public static final String TOKEN = "fishing_token";
    /**
     * TOKEN and SID are the stored login credentials kept together under these two keys.
     */
    public static final String SID = "fishing_sid";
    // 城市
    public static final String CITY_ID = "fishing_city_id";
    public static final String CITY_NAME = "fishing_city_name";
    // 钓龄
    public static final String FISH_AGE = "fishing_fish_age";
    // 地址
    public static final String ADDRESS = "fishing_address";

    /**
     * Cached location details, with longitude and latitude kept as separate keys.
     */
    public static final String LOCATION_DETAIL_INFO = "fishing_location_detail_info";
    public static final String LOCATION_BAIDU_LONGITUDE = "fishing_location_baidu_longitude";
    public static final String LOCATION_BAIDU_LATITUDE = "fishing_location_baidu_latitude";
    public static final String LOCATION_CITY_NAME = "fishing_location_city_name";
    // 收件地址
    public static final String SHIPPING_ADDRESS = "fishing_shipping_address";
    // 我的优惠券
    public static final String MY_COUPONS = DOMAIN + "index.php?s=/api/coupon/getCouponByUid";
    /**
     * ORDER_CODE and ORDER_CODE_DETAIL use different casing in their route paths, and each must be
     * kept exactly as the server expects.
     */
    public static final String ORDER_CODE = DOMAIN + "index.php?s=/api/order/mySuccProm";
    public static final String ORDER_CODE_DETAIL = DOMAIN + "index.php?s=/api/Order/orderDetail";
    // 创建订单
    public static final String CREATE_ORDER = DOMAIN + "index.php?s=/Api/Order/order.html";
    // 我的红包
    public static final String MY_REDMONEY = DOMAIN + "api/redmoney/myRedmoney.html";
    //我的红包消费记录
    public static final String MY_REDMONEY_DETAIL = DOMAIN + "/api/redmoney/myRedmoneyLog.html";

    // 购买客  订单详情
    public static final String GOODS_DETAIL = DOMAIN + "index.php?s=/Api/Order/buy.html";

    // 订单
    public static final String MY_ORDER_LIST = DOMAIN + "index.php?s=/api/Order/myOrder";

    // 订单详情
    public static final String ORDER_DETAIL = DOMAIN + "index.php?s=/api/order/getDetailByOrderId";

    // 微信支付
    public static final String WX_PAY = DOMAIN + "/index.php?s=/Api/WxPay/UnifiedOrder";
    // 我发起的活动列表
    public static final String MY_ACT_LIST = DOMAIN + "index.php?s=/api/activity/myActivity";
    // 参加活动
    public static final String JOIN_ACT = DOMAIN + "index.php?s=/Api/Activity/join.html";
    /**
     * A participation-info endpoint that goes with JOIN_ACT, built on the same DOMAIN.
     */
    public static final String JOIN_ACT_INFO = DOMAIN + "/index.php?s=/Api/Activity/joinInfo.html";
    // 回调关键字

    public static final String ACTION_SUCCED = "fishing_coment_succed";
    /**
     * These action strings work only while senders and receivers use exactly the same value, so
     * their spelling must be kept exactly as written.
     */
    public static final String ACTION_LIST_SUCCED = "fishing_coment_list_succed";

    // 拍照回调
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
    // 选择图片回调
    public static final int REQUEST_CODE_IMAGE_SELECTE = 1;
    // 裁剪图片回调
    public static final int REQUEST_CODE_IMAGE_CROP = 2;

    // 微信订单号
    public static final String TEMP_ORDER_ID = "temp_order_id";

    // 退款申请
    public static final String REFUND_ORDER = DOMAIN + "index.php?s=/api/order/refund";

    // 取消订单
    public static final String CANCLE_ORDER = DOMAIN + "/index.php?s=/api/order/cancelOrder";

}
