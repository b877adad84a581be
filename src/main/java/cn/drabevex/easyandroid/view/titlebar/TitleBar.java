/*
 * A Toolbar that inflates its own title bar layout, with a title, three item slots (left, right,
 * third), a search area and a divider line. Callers describe buttons as TitleBarItem objects.
 * createItemView turns each item into an ImageView or TextView tagged with the item, and
 * addItemView puts it into a slot sized to fit the bar height. Clicks on item views, and on the
 * search input when it acts as a button, reach onClick, which drops rapid repeats and passes the
 * click to the tagged item. setSearchMode switches between the title and the search area. In edit
 * mode nothing is inflated, so the view fields stay null.
 */
package cn.drabevex.easyandroid.view.titlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.image.ImageTint;
import cn.drabevex.easyandroid.util.res.DimenUtils;

/**
 * TitleBar 页面头部导航栏
 */
public class TitleBar extends Toolbar implements View.OnClickListener {
    /**
     * These views are found in the inflated layout by initView and stay null in edit mode.
     */
    protected TextView titleView;
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;
    protected LinearLayout thirdLayout;
    protected RelativeLayout searchLayout;
    protected TextView dividerLine;
    protected LayoutInflater inflater;

    public TitleBar(Context context) {
        super(context);
        initView(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each slot holds at most one view, because it is cleared first. A null view just empties the
     * slot and leaves its visibility as it was. The slot's params must be
     * RelativeLayout.LayoutParams, and padding is applied as an equal margin on all four sides.
     */
    private View addItemView(LinearLayout layout, View view, int padding, int width, int height) {
        layout.removeAllViews();
        if (view != null) {
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = padding;
            layoutParams.bottomMargin = padding;
            layoutParams.rightMargin = padding;
            layoutParams.topMargin = padding;

            int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            // Keeps the item plus its margins inside the bar. Example: with a bar height of 56,
            // margin 8 and item height 48, 48+16 = 64 exceeds 56. An image is then clamped to a
            // 40x40 square, and text keeps its width but gets height 40.
            if (height + (padding * 2) > titleBarHeight) {
                if (view instanceof ImageView) {
                    layoutParams.width = layoutParams.height = titleBarHeight - (padding * 2);
                } else {
                    layoutParams.width = width;
                    layoutParams.height = titleBarHeight - (padding * 2);
                }
            }
            layout.setLayoutParams(layoutParams);
            layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setVisibility(VISIBLE);
        }
        return view;
    }

    @SuppressLint("SetTextI18n")
    private View createItemView(int padding, TitleBarItem item) {
        View mView = null;
        if (item != null) {
            if (item.getIconRes() > 0) {
                ImageView imageView = new ImageView(getContext());
                mView = imageView;
                imageView.setImageResource(item.getIconRes());
                imageView.setScaleType(ScaleType.FIT_CENTER);
                // For images the padding is vertical only, so the icon shrinks inside the square
                // slot.
                imageView.setPadding(0, padding, 0, padding);
                mView.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                mView.setTag(item);
                mView.setOnClickListener(this);
            } else {
                TextView textView = new TextView(getContext());
                mView = textView;
                if (item.getTypeface() != null) {
                    textView.setTypeface(item.getTypeface());
                }
                // Null or empty text is shown as an empty string, which is the case for BlankItem.
                textView.setText(TextUtils.isEmpty(item.getText()) ? "" : item.getText());
                textView.setGravity(Gravity.CENTER);
                // The size is set in pixels, converted from 15sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.spToPx(getContext(), 15.0F));
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.titlebar_title_text));
                // Horizontal padding is 1.2 times the given padding, truncated: 10 gives 12, and 7
                // gives 8.
                mView.setPadding((int) (padding * 1.2), 0, (int) (padding * 1.2), 0);
                mView.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                mView.setTag(item);
                mView.setOnClickListener(this);
            }
        }
        return mView;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void hideDividerLine() {
        dividerLine.setVisibility(GONE);
    }

    public void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        // Inflated without attaching, then added below as the Toolbar's child.
        final View mView = inflater.inflate(R.layout.titlebar, this, false);
        titleView = ViewBinder.findView(mView, R.id.titlebar_title);
        leftLayout = ViewBinder.findView(mView, R.id.titlebar_left_layout);
        rightLayout = ViewBinder.findView(mView, R.id.titlebar_right_layout);
        thirdLayout = ViewBinder.findView(mView, R.id.titlebar_third_layout);
        searchLayout = ViewBinder.findView(mView, R.id.titlebar_search_layout);
        dividerLine = ViewBinder.findView(mView, R.id.titlebar_divider_line);
        addView(mView);
    }

    /**
     * The first padding is the item view's inner padding, and the second is the slot's outer
     * margin. Icons get a square slot of titlebar_item_height, and text gets wrap-content width.
     */
    public View addLeftItemAt(int padding, int padding1, TitleBarItem titleBarItem) {
        View mView = createItemView(padding, titleBarItem);
        if (mView instanceof ImageView) {
            return addItemView(leftLayout, mView, padding1, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height), getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        return addItemView(leftLayout, mView, padding1, LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
    }

    public View addLeftItem(TitleBarItem titleBarItem) {
        // Uses the default item padding and no margin, so clamping happens only if the item height
        // exceeds the bar height.
        return addLeftItemAt(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, titleBarItem);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Same sizing as addLeftItemAt, but into the right slot.
     */
    public View addRightItemAt(int padding, int padding1, TitleBarItem titleBarItem) {
        View mView = createItemView(padding, titleBarItem);
        if (mView instanceof ImageView) {
            return addItemView(rightLayout, mView, padding1, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height), getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        return addItemView(rightLayout, mView, padding1, LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
    }

    public View addRightItem(TitleBarItem titleBarItem) {
        return addRightItemAt(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, titleBarItem);
    }

    /**
     * A null or empty mode shows the normal title with all slots. "1" shows only the search area.
     * "2" shows search with the left and right slots but hides the third. Any other value leaves
     * visibilities unchanged but still sets up the input. With an item, the input becomes a
     * non-editable, centered target whose click goes to that item. Without one, it is editable and
     * gets a clear button; each such call adds another text watcher.
     */
    @SuppressLint("RtlHardcoded")
    public EditText setSearchMode(String searchMode, BlankItem searchTitleBarItem) {
        if (TextUtils.isEmpty(searchMode)) {
            titleView.setVisibility(VISIBLE);
            searchLayout.setVisibility(GONE);
            leftLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(VISIBLE);
            thirdLayout.setVisibility(VISIBLE);
        } else if (TextUtils.equals(searchMode, "1")) {
            titleView.setVisibility(GONE);
            searchLayout.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
            rightLayout.setVisibility(GONE);
            thirdLayout.setVisibility(GONE);
        } else if (TextUtils.equals(searchMode, "2")) {
            titleView.setVisibility(GONE);
            searchLayout.setVisibility(VISIBLE);
            leftLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(VISIBLE);
            thirdLayout.setVisibility(GONE);
        }
        EditText inputView = ViewBinder.findView(searchLayout, R.id.titlebar_search_input);
        if (searchTitleBarItem != null) {
            inputView.setTag(searchTitleBarItem);
            inputView.setOnClickListener(this);
            inputView.setKeyListener(null);
            inputView.setGravity(Gravity.CENTER);
            inputView.setFocusable(false);
        } else {
            inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            inputView.setFocusable(true);
            final ImageView deleteButton = ViewBinder.findView(searchLayout, R.id.titlebar_search_delete);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires afterTextChanged, which then hides the delete
                    // button.
                    ViewBinder.setText(searchLayout, R.id.titlebar_search_input, "");
                }
            });
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() <= 0) {
                        deleteButton.setVisibility(GONE);
                    } else {
                        deleteButton.setVisibility(VISIBLE);
                    }
                }
            });
        }
        return inputView;
    }

    /**
     * Same sizing as addLeftItemAt, but into the third slot.
     */
    public View addThirdItemAt(int padding, int padding1, TitleBarItem titleBarItem) {
        View mView = createItemView(padding, titleBarItem);
        if (mView instanceof ImageView) {
            return addItemView(thirdLayout, mView, padding1, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height), getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        return addItemView(thirdLayout, mView, padding1, LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
    }

    public View addThirdItem(TitleBarItem titleBarItem) {
        // Default padding with no margin, as in addLeftItem.
        return addThirdItemAt(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, titleBarItem);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showDividerLine() {
        dividerLine.setVisibility(VISIBLE);
    }

    /**
     * dividerHeight is in dp, and dividerColorRes is a color resource id, not a color value.
     */
    public void setDividerLine(int dividerHeight, int dividerColorRes) {
        dividerLine.setVisibility(VISIBLE);
        dividerLine.setHeight(DimenUtils.dpToPx(getContext(), dividerHeight));
        dividerLine.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColorRes));
    }

    /**
     * Rapid repeats are dropped before the tag is read. Views whose tag is not a TitleBarItem are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof TitleBarItem) {
            ((TitleBarItem) tag).onItemClick(view);
        }
    }


    /**
     * After setting the background, every child in the three item slots is tinted against the new
     * color. The search area is not touched. The null checks cover calls made before initView has
     * run or in edit mode.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        if (leftLayout != null && leftLayout.getChildCount() > 0) {
            for (int i = 0; i < leftLayout.getChildCount(); i++) {
                ImageTint.tintView(getContext(), leftLayout.getChildAt(i), color, 20);
            }
        }
        if (rightLayout != null && rightLayout.getChildCount() > 0) {
            for (int i = 0; i < rightLayout.getChildCount(); i++) {
                ImageTint.tintView(getContext(), rightLayout.getChildAt(i), color, 20);
            }
        }
        if (thirdLayout != null && thirdLayout.getChildCount() > 0) {
            for (int i = 0; i < thirdLayout.getChildCount(); i++) {
                ImageTint.tintView(getContext(), thirdLayout.getChildAt(i), color, 20);
            }
        }
    }

    /**
     * Makes the bar visible and writes to the custom title view instead of the Toolbar's own
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        setVisibility(VISIBLE);
        if (titleView != null) {
            ViewBinder.setText(titleView, -1, title);
        }
    }

    @Override
    public void setTitle(@StringRes int title) {
        setVisibility(VISIBLE);
        if (titleView != null) {
            ViewBinder.setTextRes(titleView, -1, title);
        }
    }

    public void setTitleColor(@ColorInt int color) {
        // Zero leaves the color unchanged.
        if (color != 0 && titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Applies a text appearance style resource to the title and makes the bar visible.
     */
    public void setTitleFt(@StyleRes int style) {
        setVisibility(VISIBLE);
        if (titleView != null) {
            ViewBinder.setTextAppearance(titleView, -1, style);
        }
    }

    /**
     * Applies a style given as text through ViewBinder, and also makes the bar visible.
     */
    public void setTitleFt(CharSequence textStyle) {
        setVisibility(VISIBLE);
        if (titleView != null) {
            ViewBinder.setTextStyle(titleView, -1, textStyle);
        }
    }

    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 定义TitleBar子view
     */
    public interface TitleBarItem {
        /**
         * A value greater than zero makes the item an image, and anything else makes it text.
         */
        int getIconRes();

        CharSequence getText();

        Typeface getTypeface();

        /**
         * Receives the clicked view after the rapid-click check has passed.
         */
        void onItemClick(View view);
    }

    /**
     * TitleBar子view基类
     */
    public abstract static class BaseItem implements TitleBarItem {
        /**
         * Each constructor sets either an icon or text; -1 marks "no icon," which sends the item
         * down the text path.
         */
        protected CharSequence text;
        protected int iconRes;

        public BaseItem(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            this.text = null;
        }

        public BaseItem(CharSequence text) {
            this.text = text;
            this.iconRes = -1;
        }

        @Override
        public int getIconRes() {
            return iconRes;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        @Override
        public Typeface getTypeface() {
            return TitleBarTypefaces.getTypeface(this);
        }
    }

    /**
     * 返回按钮
     */
    public static class BackItem extends BaseItem {
        protected Activity activity;

        public BackItem(Activity activity) {
            super(R.drawable.ic_action_back);
            this.activity = activity;
        }

        public BackItem(Activity activity, @DrawableRes int iconRes) {
            super(iconRes);
            this.activity = activity;
        }

        /**
         * A null activity makes the click do nothing.
         */
        @Override
        public void onItemClick(View view) {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * 跳转页面按钮
     */
    public static class IntentItem extends BaseItem {
        protected Intent intent;
        protected Context context;

        public IntentItem(Context context, Intent intent, CharSequence text) {
            super(text);
            this.context = context;
            this.intent = intent;
        }

        public IntentItem(Context context, Intent intent, @DrawableRes int iconRes) {
            super(iconRes);
            this.context = context;
            this.intent = intent;
        }

        /**
         * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. addFlags
         * changes the stored intent, so the flag stays for later clicks. A missing target activity
         * is logged and not rethrown.
         */
        @Override
        public void onItemClick(View view) {
            try {
                if (context instanceof Activity) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (ActivityNotFoundException e) {
                AppLog.logError(e, e.getMessage());
            }
        }
    }

    /**
     * Has neither icon nor text, so it renders as an empty TextView. Subclasses supply
     * onItemClick, and setSearchMode can use one to make the search input tappable.
     */
    public abstract static class BlankItem extends BaseItem {
        public BlankItem() {
            super(-1);
        }
    }
}
