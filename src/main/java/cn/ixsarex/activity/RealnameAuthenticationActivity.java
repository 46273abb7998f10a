/*
 * Presents real-name authentication as two pages in a CustomViewPager, personal and enterprise,
 * with one tab area for each above it. onCreate must call initdata before initTabLineWidth,
 * because the latter uses the pager and label views that initdata looks up. A tab click moves the
 * pager, and the page-change listener recolours the labels through resetTextView. This way the
 * label colours follow the selected page however the page changed.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.ixsarex.adapter.FragmentAdapter;
import cn.ixsarex.fragment.EnterpriseRealNameAuthenticationFragment;
import cn.ixsarex.fragment.PersonalRealNameAuthenticationFragment;
import cn.ixsarex.view.CustomViewPager;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class RealnameAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private CustomViewPager mPageVp;
    LinearLayout personalTab, enterpriseTab;
    private int currentIndex;
    /**
     * List order sets the page index: personal at 0 and enterprise at 1, matching TAB_0, TAB_1 and
     * the tab click handler.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentAdapter mFragmentAdapter;
    private static final int TAB_COUNT = 2;
    private static final int TAB_0 = 0;
    private static final int TAB_1 = 1;
    PersonalRealNameAuthenticationFragment personalFragment;
    EnterpriseRealNameAuthenticationFragment enterpriseFragment;
    private TextView onevide, qiyeevide;

    private void initTabLineWidth() {

        personalFragment = new PersonalRealNameAuthenticationFragment();
        enterpriseFragment = new EnterpriseRealNameAuthenticationFragment();

        mFragmentList.add(personalFragment);
        mFragmentList.add(enterpriseFragment);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);//初始设置ViewPager选中第一帧
        // The listener is attached only after this initial selection, so the first page's label is
        // highlighted explicitly here.
        resetTextView("one");
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //重置所有TextView
                resetTextView("all");
                // Both labels are greyed first and the selected one is then highlighted. Selecting
                // page 1, for example, leaves personal grey and enterprise blue, and any other
                // position leaves both grey.
                switch (position) {
                    case TAB_0:
                        resetTextView("one");
                        break;
                    case TAB_1:
                        resetTextView("qiye");

                        break;
                }
                // Stores the index of the page most recently selected through the listener.
                currentIndex = position;

            }
        });
    }

    private void initdata() {
        mPageVp = (CustomViewPager) findViewById(R.id.activity_reanlname_viewpager);
        onevide = (TextView) findViewById(R.id.tv_one);
        qiyeevide = (TextView) findViewById(R.id.tv_qiye);
        personalTab = (LinearLayout) findViewById(R.id.activity_reanlname_one);
        enterpriseTab = (LinearLayout) findViewById(R.id.activity_reanlname_qiye);
        setTitleLeftimg(R.mipmap.cancel_icon);
        setTitlename("实名认证");
        mPageVp.setScanScroll(false);

        personalTab.setOnClickListener(this);
        enterpriseTab.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realnameauthentiction);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
        initTabLineWidth();
    }

    /**
     * Accepted keys: "all" greys both labels, "one" highlights personal, "qiye" highlights
     * enterprise. Any other string leaves the colours unchanged.
     */
    private void resetTextView(String index) {
        if (index.equals("all")) {
            onevide.setTextColor(Color.parseColor("#7d7d7d"));
            qiyeevide.setTextColor(Color.parseColor("#7d7d7d"));
        } else if (index.equals("one")) {
            onevide.setTextColor(Color.parseColor("#3988fe"));
            qiyeevide.setTextColor(Color.parseColor("#7d7d7d"));

        } else if (index.equals("qiye")) {
            onevide.setTextColor(Color.parseColor("#7d7d7d"));
            qiyeevide.setTextColor(Color.parseColor("#3988fe"));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_reanlname_one:
                // setCurrentItem is skipped when the pager already shows the requested page.
                if (mPageVp.getCurrentItem() != 0) {
                    mPageVp.setCurrentItem(0);
                }
                break;

            case R.id.activity_reanlname_qiye:
                if (mPageVp.getCurrentItem() != 1) {
                    mPageVp.setCurrentItem(1);
                }
                break;
        }
    }
}
