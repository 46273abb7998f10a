package com.taldavo.tsa;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The legacy client's main screen, which the first commit lacks and no current screen stands in for (the
 * current ones neither host these fragments nor have the title bar they set): the legacy HomeFragment and
 * AccountFragment under the title bar (top_bar_title), one shown at a time by the two tabs below.
 * LoginActivity opens it after a log-in.
 */
public class MainActivity extends BaseActivity {
    /** Set by HomeFragment before a capture in the system apps; GetTsaFileTask leaves the app after a timestamp unless it is set, and clears it. */
    public static boolean incall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legacy_activity_main);
        findViewById(R.id.tab_home).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(R.id.tab_account).setOnClickListener(v -> show(new AccountFragment()));
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitNow();
    }
}
