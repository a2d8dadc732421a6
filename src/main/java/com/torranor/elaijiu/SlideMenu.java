package com.torranor.elaijiu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two children: the left menu (first, 70% of the width) and the main screen (second, the
 * full width, drawn over the menu). Opening the menu moves the main screen right by the menu's
 * width; closing moves it back.
 */
public class SlideMenu extends ViewGroup {
    private static final float MENU_SHARE = 0.7f;
    private boolean mainScreenShowing = true;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), heightSpec);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        getChildAt(0).layout(0, 0, menuWidth(right - left), bottom - top);
        getChildAt(1).layout(0, 0, right - left, bottom - top);
        slide(mainScreenShowing);
    }

    public boolean isMainScreenShowing() {
        return mainScreenShowing;
    }

    public void openMenu() {
        slide(false);
    }

    public void closeMenu() {
        slide(true);
    }

    private void slide(boolean showMain) {
        mainScreenShowing = showMain;
        View main = getChildAt(1);
        main.setTranslationX(showMain ? 0 : menuWidth(getWidth()));
    }

    private int menuWidth(int width) {
        return (int) (width * MENU_SHARE);
    }
}
