/*
 * Shows a one-button notice from pop_authority in a separate transparent Dialog held by this
 * AlertDialog subclass. Tapping the confirm button calls the listener's OnLeftCilck and closes the
 * dialog. Each AuthorityPopShow call builds a new Dialog.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.taldavo.tsa.R;

public class ShowAuthorityPop extends AlertDialog {

    View customView;
    Button confirmButton;
    Dialog authorityDialog;
    private OnButtonClickListener listener;
    Context context;

    public ShowAuthorityPop(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void AuthorityPopShow(){
        customView = LayoutInflater.from(context).inflate(R.layout.pop_authority,null); // 设置布局
        authorityDialog = new Dialog(context,R.style.shareDialog);
        authorityDialog.setContentView(customView);
        authorityDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        authorityDialog.setCanceledOnTouchOutside(true);
        // Set after setCanceledOnTouchOutside, so neither back nor an outside touch closes it;
        // only the confirm button or dialogDismiss do.
        authorityDialog.setCancelable(false);
        authorityDialog.show();

        confirmButton = (Button) customView.findViewById(R.id.pop_authority_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnClickListener must be called before the tap; the listener is used without a
                // null check.
                listener.OnLeftCilck();
                authorityDialog.dismiss();
            }
        });


    }



    public void setOnClickListener(OnButtonClickListener listener){
        this.listener=listener;
    }
    public void dialogDismiss() {

            if (authorityDialog != null) {
                authorityDialog.dismiss();
            }

    }
    public interface OnButtonClickListener{
        void OnLeftCilck();
    }
}
