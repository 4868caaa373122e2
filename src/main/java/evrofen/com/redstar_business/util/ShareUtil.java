/*
 * Builds a full-screen sharing popup over the given view, slides its panel up when it opens, and
 * slides the panel back down before closing it. The popup and its three share button views are
 * kept in static fields. Each call to share replaces these fields, so they always refer to the
 * most recent popup.
 */
package evrofen.com.redstar_business.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import evrofen.com.redstar_business.R;

/**
 * @Description: 分享功能类
 */
public class ShareUtil {

    /**
     * These are set by each share call from the inflated layout and stay null until share has run.
     */
    public static View weibo;
    public static View wechat;
    public static View tqq;

    /*
    弹出分享界面
     */
    public static PopupWindow popupWindow;

    /*
    弹出分享页面
     */
    @SuppressWarnings("deprecation")
    public static View share(final Context context, View view) {
        View share = LayoutInflater.from(context).inflate(R.layout.share, null);

        // The popup fills its parent in both directions, so a tap anywhere outside the panel
        // reaches the root click listener below.
        popupWindow = new PopupWindow(share, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 可以点击空白页面消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);

        /*********************** 分享动画 *****************************/

        final View mainView = share.findViewById(R.id.share_view);
        // dp转px(px=dp*density)
        float density = context.getResources().getDisplayMetrics().density;
        // The start offset converts 161 dp to pixels with rounding; at density 2.0 that is (int)
        // 322.5 = 322 px below the panel's resting place.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                0, 0, (int) (161 * density + 0.5f), 0);
        translateAnimation1.setDuration(300);
        mainView.startAnimation(translateAnimation1);

        // This slide covers the same distance in reverse, and the popup is dismissed only when it
        // ends, so the panel is seen leaving.
        final TranslateAnimation translateAnimation2 = new TranslateAnimation(
                0, 0, 0, (int) (161 * density + 0.5f));
        translateAnimation2.setDuration(300);
        translateAnimation2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }
        });
        // A tap on the root starts the closing slide instead of dismissing the popup at once.
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                mainView.startAnimation(translateAnimation2);
            }
        });

        /*****************************************************************/
		/*
         * 微信分享
		 */
        wechat = share.findViewById(R.id.share_wechat);
		/*
		 * sina微薄分享
		 */
        weibo = share.findViewById(R.id.share_sinaweibo);
        /*
         * tqq微薄分享
		 */
        tqq = share.findViewById(R.id.share_qqweibo);
        return share;
    }
}
