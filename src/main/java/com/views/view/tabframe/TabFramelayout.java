/*
 * Builds a vertical tab widget: a header row of equally wide text tabs above a content area with
 * one FrameLayout per tab. Clicking a tab gives that tab its pressed background and every other
 * tab its status background. It then shows only that tab's frame and afterwards notifies the
 * registered listener. Per-tab background resources live in maps keyed by tab index. The text and
 * resource setters can be chained and ignore indexes outside 0..tabCount-1.
 */
package com.views.view.tabframe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom viewgroup
 *
 */
public class TabFramelayout extends LinearLayout {

    /**
     * Fixes the number of tabs; the arrays, the header weight sum and the bgcolors lookup in init
     * all depend on it.
     */
    int tabCount = 3;
    LinearLayout vtabheader;
    TextView[] vtabs;
    FrameLayout[] vtabFrames;
    LinearLayout vtabcontent;
    /**
     * Background resources per tab index. The getters unbox these values, so reading an index that
     * was never set throws NullPointerException.
     */
    Map<Integer,Integer> tabFoucusedRes = new HashMap<Integer,Integer>();
    Map<Integer,Integer> tabPressedRes = new HashMap<Integer,Integer>();
    Map<Integer,Integer> tabStatusRes = new HashMap<Integer,Integer>();
    public interface OnTabChangedListener
    {
        public void onTabSelected(int tabIndex);
    }

    OnTabChangedListener onTabChangedListener;


    /**
     * Field initializers have already run when init is called here, so tabCount and the maps are
     * ready.
     */
    public TabFramelayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TabFramelayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TabFramelayout(Context context) {
        this(context, null);
    }

    @Override
    public void setOrientation(int orientation) {
        // Ignores the argument and always keeps the children stacked vertically, with the header
        // above the content.
        super.setOrientation(VERTICAL);
    }

    private void init(Context context){
        int tab_count = tabCount;

        vtabheader = new LinearLayout(context);
        // The weight sum equals the tab count, and each tab has width 0 and weight 1, so the tabs
        // split the header width equally; each tab is 100 px tall.
        vtabheader.setWeightSum(tab_count*1.0f);
        vtabheader.setOrientation(HORIZONTAL);
        vtabheader.setBackgroundColor(0xffcccccc);
        vtabs = new TextView[tab_count];
        vtabFrames = new FrameLayout[tab_count];
        setOrientation(VERTICAL);

        int[] bgcolors={Color.GRAY,Color.YELLOW,Color.GREEN};

        //初始化每个
        for (int i = 0; i < tab_count; i++) {
            vtabs [i] = new TextView(context);
            LinearLayout.LayoutParams linerParams = new LinearLayout.LayoutParams(0,100);
            linerParams.weight=1;
            vtabheader.addView(vtabs[i], linerParams);
            //TextView 文字颜色
            vtabs[i].setTextColor(Color.RED);
            // Every tab starts with the same string resource, plus the status and pressed
            // backgrounds; no focused resource is set here.
            setTabText(i, R.string.volume_ling);
            //设置背景资源
            TabFramelayout.this.setTabStatusRes(i, R.drawable.abs_dialog_btn_selector);
            TabFramelayout.this.setTabPressedRes(i, R.drawable.abs_dialog_btn_press);
        }

        addView(vtabheader);

        LinearLayout.LayoutParams cxtParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        vtabcontent = new LinearLayout(context);
        vtabcontent.setBackgroundColor(0xffff00ff);
        addView(vtabcontent,cxtParams);

        //添加每一个framelayout到linearlayout里面
        for (int i = 0; i < tab_count; i++) {
            vtabFrames[i]=new FrameLayout (context);
            vtabcontent.addView(vtabFrames[i],cxtParams);
            // bgcolors holds three colours, so it must have at least tabCount entries.
            vtabFrames[i].setBackgroundColor(bgcolors[i]);
        }

        //初始化点击事件监听器
        for (int i = 0; i < tab_count; i++) {
            final int selectedIndex=i;
            // selectedIndex is copied into a final local, so each listener keeps its own tab
            // index.
            vtabs[i].setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Backgrounds and frame visibility are updated before the listener runs, so
                    // the listener sees the new state.
                    selectTabAtIndex(selectedIndex);
                    showTabFrameAtIndex(selectedIndex);
                    if (onTabChangedListener!=null)
                        onTabChangedListener.onTabSelected(selectedIndex);
                }
            });
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t ,r,b);
    }

    private boolean isValidIndex(int index){
        return (index >=0)&&(index < tabCount);
    }

    private boolean isValidResID(int resID){
        return resID >0;
    }

    /**
     * Nothing in this class fills tabFoucusedRes, so this throws unless setTabFocusedRes has
     * already run for that index.
     */
    int getTabFocusedResID(int index){
        return tabFoucusedRes.get(index);
    }

    int getTabPressedResID(int index){
        return tabPressedRes.get(index);
    }

    int getTabStatusResID(int index){
        return tabStatusRes.get(index);
    }

    /**
     * Ignores an out-of-range index and returns this so calls can be chained.
     */
    TabFramelayout setTabFocusedRes(int index,int resID){
        if (isValidIndex(index)) {
            tabFoucusedRes.put(index,resID);
        }
        return this;
    }

    TabFramelayout setTabPressedRes(int index,int resID){
        if (isValidIndex(index)) {
            tabPressedRes.put(index,resID);
        }
        return this;
    }

    TabFramelayout setTabStatusRes(int index,int resID){
        if (isValidIndex(index)) {
            tabStatusRes.put(index, resID);
        }
        return this;
    }

    TextView getTabViewAtIndex(int index){
        // There is no bounds check here; the callers in this class check isValidIndex first.
        return vtabs[index];
    }

    TabFramelayout setTabText(int index,int textID){
        if (isValidIndex(index)){
            getTabViewAtIndex(index).setText(textID);
        }
        return this;
    }

    TabFramelayout setTabText(int index,String text){
        if (isValidIndex(index)){
            getTabViewAtIndex(index).setText(text);
        }
        return this;
    }

    int getTabCount(){
        return tabCount;
    }

    private TabFramelayout showTabFrameAtIndex(int index){
        if (isValidIndex(index)) {
            // Until the first tab click every frame is visible; after a click exactly one frame is
            // visible.
            if (vtabFrames[index].getVisibility()!=VISIBLE) {
                vtabFrames[index].setVisibility(VISIBLE);
            }
            for (int i = 0; i < tabCount; i++) {
                if (i !=index) {
                    if (vtabFrames[i].getVisibility()==VISIBLE)
                        vtabFrames[i].setVisibility(GONE);
                }
            }
        }
        return this;
    }

    private TabFramelayout selectTabAtIndex(int index) {
        if (isValidIndex(index)) {
            for (int i = 0; i < tabCount; i++) {
                if (i!=index)
                vtabs[i].setBackgroundResource(getTabStatusResID(i));
            }
            // The chosen tab gets its pressed resource, and every other tab gets its status
            // resource.
            vtabs[index].setBackgroundResource(getTabPressedResID(index));
        }
        return this;
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }
}
