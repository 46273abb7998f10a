/*
 * Shows a URL in a full-screen PopupWindow that closes on any tap on its content. The two
 * constructors differ only in whether url is set; with the one-argument form the text view gets
 * null and shows no text. show() sets the dim amount on this AlertDialog's own window, but
 * displays the PopupWindow anchored to its own inflated view.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldavo.tsa.R;

public class ShowUrlDetailsPop extends AlertDialog {
    String url;
    TextView urlText;

    public ShowUrlDetailsPop(Context context) {
        super(context);
    }

    public ShowUrlDetailsPop(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public void show() {
        View popview = LayoutInflater.from(getContext()).inflate(R.layout.pop_urldetails, null);
        urlText = popview.findViewById(R.id.pop_urldetails_text);
        final PopupWindow popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.3f;
        getWindow().setAttributes(params);
        popupWindow.showAsDropDown(popview);
        popview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The text is set after the popup is shown, and the visible view updates with it.
        urlText.setText(url);
    }
}
