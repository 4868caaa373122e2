/*
 * Serializable coupon with its limits, pricing and main shop. getLimit turns the three purchase
 * limits into display text, one line per positive limit, or a single unlimited label when all
 * three are zero.
 */
package evrofen.com.redstar_business.bean;

import java.io.Serializable;

public class CouponsBean implements Serializable {

    /* 券标题 */
    public String title;

    /* 开始日期 */
    public long start_date;

    /* 结束日期 */
    public long end_date;

    /* 总数 */
    public int amount;

    /* 剩余 */
    public int remaind;

    /* 兑换所需积分 */
    public String point;

    /* 兑换类型 */
    public String type;

    /* 兑换原价 */
    public String price;

    /* 兑换限制 */
    public int limit_user;
    public int limit_day;
    public int limit_month;
    public String note;

    /* 可使用商户 */
    public AddressBean main_shop;

    public String use_range;

    public String use_limit;

    public String discount;

    public String used;

    /**
     * Example: limit_user 2, limit_day 0, limit_month 5 gives the per-user line and the per-month
     * line joined by one newline, since substring drops the final newline. The else branch needs
     * at least one positive limit; otherwise l is empty and substring(0, -1) throws.
     */
    public String getLimit() {
        String s;
        if( limit_user == 0 && limit_day == 0 && limit_month == 0 ) {
            s = "不限";
        } else {
            String l = "";
            if( limit_user > 0 ) l += "每人限购" + limit_user + "张\n";
            if( limit_day > 0 ) l += "每日限购" + limit_day + "张\n";
            if( limit_month > 0 ) l += "每月限购" + limit_month + "张\n";
            s = l.substring(0, l.length() - 1);
        }
        return s;
    }

    /**
     * Prints only title, dates, counts, point, type, price and main_shop.
     */
    @Override
    public String toString() {
        return "CouponsBean{" +
                "title='" + title + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", amount='" + amount + '\'' +
                ", remaind='" + remaind + '\'' +
                ", point='" + point + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", main_shop=" + main_shop +
                '}';
    }
}
