package com.taldavo.tsa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.config.BaseConfig;
import com.taldavo.filemanager.util.FileSearchFilter;
import com.taldavo.tsa.model.TsaFileInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The legacy client's file manager, which the first commit lacks (it also stands for the missing EvidenceActivity
 * picker of VerifyActivity): the files of the legacy folders (photos, recordings, videos, phone recordings, each
 * with its .tsa beside it). Started for a result, a tapped file goes back as "results", its URL-encoded path.
 */
public class FileManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legacy_activity_file_manager);
        ((TextView) findViewById(R.id.top_bar_title)).setText("文件管理");
        final List<File> files = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (String folder : new String[]{BaseConfig.TSA_IMG_PATH, BaseConfig.TSA_RECORD_PATH,
                BaseConfig.TSA_VIDEO_PATH, BaseConfig.TSA_PHONE_RECORD_PATH}) {
            File[] found = new File(folder).listFiles(new FileSearchFilter(""));
            if (found != null) {
                Arrays.sort(found);
                for (File file : found) {
                    TsaFileInfo info = new TsaFileInfo(file);
                    files.add(file);
                    rows.add(info.name + "  " + info.size);
                }
            }
        }
        ListView list = findViewById(R.id.file_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (getCallingActivity() == null) {
                return;
            }
            try {
                setResult(RESULT_OK, new Intent().putExtra("results",
                        URLEncoder.encode(files.get(position).getAbsolutePath(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            finish();
        });
    }
}
