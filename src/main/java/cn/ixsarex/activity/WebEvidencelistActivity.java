/*
 * Shows three tabs: a ViewPager holds three fragments, three buttons above it pick a page, and a
 * cursor view slides under the chosen button. A button click sets the pager item and moves the
 * cursor; a swipe, or a click that changes the page, fires onPageSelected, which also recolours
 * the buttons. The cursor's width and x position come from the buttons' measured widths. The
 * widths are cached in WidrhArgs on first use because getWidth is zero before layout.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.ixsarex.adapter.FragmentAdapter;
import cn.ixsarex.fragment.WebEvidenceAddTsaFragment;
import cn.ixsarex.fragment.WebEvidenceEndingFragment;
import cn.ixsarex.fragment.WebEvidencestartingFragment;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import java.util.ArrayList;

public class WebEvidencelistActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
    /**
     * X offset summed in cursorAnim; it is reset on each call.
     */
    private float cursorX=0;
    private ImageView cursor;//滑动的
    private Button starting;//按钮
    private Button ending;//按钮
    private Button Addtsa;//按钮
    /**
     * Widths of the three buttons in page order, filled once on first use.
     */
    private int [] WidrhArgs;
    private ArrayList<Fragment> list; //fragment集合
    /**
     * Same order as the pages (0 starting, 1 ending, 2 Addtsa), so a page index picks its button.
     */
    private Button [] ButtonArgs;
    private FragmentAdapter adapter;
    private ViewPager myvirwpager;
    FragmentManager fragmentManager=getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before initfragemnt, which uses the buttons and the cursor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_webevidencelist);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"),true);//参数根据实际情况设置
        initview();
        initfragemnt();

    }
    //实例化的布局的结构
    private void initview() {
        starting=(Button) findViewById(R.id.actiivty_webevidencelist_starting);
        ending=(Button)findViewById(R.id.actiivty_webevidencelist_ending);
        Addtsa=(Button)findViewById(R.id.actiivty_webevidencelist_addtsa);
        cursor=(ImageView)findViewById(R.id.cursor);
        myvirwpager=(ViewPager)findViewById(R.id.myviewpager);
        setTitlename("网页取证列表");
        setTitleLeftimg(R.mipmap.back);
        starting.setOnClickListener(this);
        ending.setOnClickListener(this);
        Addtsa.setOnClickListener(this);
        ButtonArgs=new Button[]{starting,ending,Addtsa};
        cursor.setBackgroundColor(Color.parseColor("#3988fe"));
    }
    //实例化viewpager和fragemnt的布局
    private void initfragemnt() {
        // This insertion order fixes page indexes 0, 1 and 2, which onClick and ButtonArgs rely
        // on.
        list=new ArrayList<>();
        list.add(new WebEvidencestartingFragment());
        list.add(new WebEvidenceEndingFragment());
        list.add(new WebEvidenceAddTsaFragment());
        adapter=new FragmentAdapter(fragmentManager,list);
        myvirwpager.setAdapter(adapter);
        myvirwpager.setOnPageChangeListener(this);  //监听平移的事件
        // Page 0 shows first, so its button starts highlighted without an onPageSelected call.
        starting.setTextColor(Color.parseColor("#3988fe"));
        DisplayMetrics dm = getResources().getDisplayMetrics();  //获取手机的尺寸
        int screenHeight = dm.heightPixels;//获取屏幕高
        int weith=dm.widthPixels;//获取屏的宽
        // 界面展示的Button及游标。
        ViewGroup.LayoutParams params = cursor.getLayoutParams();  //动态设置大小
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
        // The first cursor width is a third of the screen; for example, 1080 px gives 360. The
        // cast requires the cursor's parent to be a LinearLayout. cursorAnim later replaces this
        // width with one based on the button.
        linearParams.width = weith / 3;
        cursor.setLayoutParams(linearParams);
    }
    /**
     * The cursor moves only when a page is selected, not during a drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // Called after a swipe, or after setCurrentItem changes the page.
        changeCursoranim(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actiivty_webevidencelist_starting:  //正在进行的按钮点击
                // When the chosen page is already current, onPageSelected does not fire, so
                // cursorAnim is called directly as well.
                myvirwpager.setCurrentItem(0);
                cursorAnim(0);
                break;

            case R.id.actiivty_webevidencelist_ending: //已经结束的按钮的点击
                myvirwpager.setCurrentItem(1);
                cursorAnim(1);
                break;

            case R.id.actiivty_webevidencelist_addtsa: //时间戳列表的按钮点击
                myvirwpager.setCurrentItem(2);
                cursorAnim(2);
                break;

        }
    }
    //fragment左右移动的切换的时滑动方法
    private void changeCursoranim(int i) {
        // Widths are read here only on the first page change, after layout, so they are non-zero.
        if(WidrhArgs==null){
            WidrhArgs=new int[]{starting.getWidth(),ending.getWidth(),Addtsa.getWidth()};
        }
        //先设置全部字体颜色为默认的颜色
        resetButtonColor();
        //将选中的button字体颜色设置为蓝色
        ButtonArgs[i].setTextColor(Color.parseColor("#3988fe"));
        //游标动画方法
        cursorAnim(i);
    }

    // 游标动画方法
    public void cursorAnim(int index) {
        //点击当前页的按钮时不会触发页面切换，宽度数组可能还未初始化
        if(WidrhArgs==null){
            WidrhArgs=new int[]{starting.getWidth(),ending.getWidth(),Addtsa.getWidth()};
        }
        cursorX = 0;
        //改变游标的宽度宽度
        ViewGroup.LayoutParams params = cursor.getLayoutParams();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
        // The cursor is the button width minus twice button 0's left padding. For example, width
        // 360 and padding 20 give 320. Button 0's padding is used for every index.
        linearParams.width = WidrhArgs[index]-ButtonArgs[0].getPaddingLeft()*2;
        cursor.setLayoutParams(linearParams);
        //求游标的X坐标值
        for (int i = 0; i < index; i++) {
            // X is the sum of live widths of the buttons before index, plus that button's left
            // padding. For example, index 2 with two 360 px buttons before it and padding 20 gives
            // 740.
            cursorX = cursorX + ButtonArgs[i].getWidth();
        }
        cursor.setX(cursorX + ButtonArgs[index].getPaddingLeft());
    }

    //重置字体的颜色
    private void resetButtonColor() {
         // Every button goes back to gray before the selected one is recoloured.
         starting.setTextColor(Color.parseColor("#7d7d7d"));
         ending.setTextColor(Color.parseColor("#7d7d7d"));
         Addtsa.setTextColor(Color.parseColor("#7d7d7d"));
    }
}
