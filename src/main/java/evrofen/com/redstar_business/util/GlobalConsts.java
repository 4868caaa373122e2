package evrofen.com.redstar_business.util;

/**
 * 常量类
 */
public class GlobalConsts {

    /**
     * 网络接口请求URL
     */
    public static final String URL = "https://api.shop.example/a1/";

    /**
     * 商家优惠列表
     */
    public static final String URL_COUPONS_LIST = "https://api.shop.example/a1/coupon/shop?";

    /**
     * 优惠券页面
     */
    public static final String URL_COUPONS = "https://api.shop.example/a1/coupon/shopdetail?";

    /**
     * 意见反馈
     */
    public static final String URL_FEEDBACK = "https://api.shop.example/a1/feedback/index?";

    /**
     * 用户信息
     */
    public static final String LOGIN_USER = "login_user";

    /**
     * 是否已登陆过
     */
    public static final String ISLOGIN = "islogin";

    /**
     * 是否第一次安装
     */
    public static final String FIRST = "first";

}
