/*
 * Text that, once shown, floats up 120 dp while shrinking to 70 percent and fading out over one
 * second, then removes itself from its parent. Callers add it to a LinearLayout and call show.
 * isAttached reports whether it still has a parent.
 */
package cn.drabevex.buddha.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.res.DimenUtils;

@SuppressLint("AppCompatCustomView")
public class RisingTextView extends TextView {
    private static final int DURATION = 1000;
    /**
     * Pixels, computed for each instance from its context when it is constructed.
     */
    private final int translateDistance = DimenUtils.dpToPx(getContext(), 120);

    public RisingTextView(Context context) {
        super(context);
        // Only this constructor sets white text and the small size; the XML constructors keep
        // their styled attributes.
        setTextColor(context.getResources().getColor(R.color.white));
        setTextSize(DimenUtils.spToPx(context, 6.9f));
    }

    public RisingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RisingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void runFadeOut() { //伴随变小,向上移动的消淡动画
        // The scale pivots on the view's centre, so the text shrinks in place while the
        // translation lifts it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -translateDistance);
        translateAnimation.setDuration(DURATION);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // setDuration on the set applies to all three children. fillAfter holds the faded end
        // state until the view is removed.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(DURATION);
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so the parent changes after this callback returns. The cast
                // requires a LinearLayout parent.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout viewGroup = (LinearLayout) getParent();
                        viewGroup.removeView(RisingTextView.this);
                    }
                });

                // Hidden at once so the text cannot flash back before the posted removal runs.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean isAttached() {
        return this.getParent() != null;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        runFadeOut();
    }
}
