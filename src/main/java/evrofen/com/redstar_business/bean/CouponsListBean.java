/*
 * Serializable coupon row for lists, holding the coupon's id, title, date range, counts, point
 * cost, price, type, use range, use limit and discount as public fields with no parsing of its
 * own.
 */
package evrofen.com.redstar_business.bean;

import java.io.Serializable;

public class CouponsListBean implements Serializable {

    // 券ID
    public String id;

    // 券标题
    public String title;

    // 开始日期
    public long start_date;

    // 结束日期
    public long end_date;

    // 总数
    public int amount;

    // 剩余
    public int remaind;

    // 兑换所需积分
    public String point;

    // 兑换原价
    public String price;

    // 兑换类型
    public String type;

    // 兑换范围
    public String use_range;

    // 兑换限制
    public String use_limit;

    // 折扣率
    public String discount;

    public String used;

    public String discount_price;

    /**
     * Prints every field except discount_price, quoting the numbers like strings.
     */
    @Override
    public String toString() {
        return "CouponsListBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", amount='" + amount + '\'' +
                ", remaind='" + remaind + '\'' +
                ", point='" + point + '\'' +
                ", price='" + price + '\'' +
                ", type='" + type + '\'' +
                ", use_range='" + use_range + '\'' +
                ", use_limit='" + use_limit + '\'' +
                ", discount='" + discount + '\'' +
                ", used='" + used + '\'' +
                '}';
    }
}
