/*
 * Presents a red-envelope offer in a separate Dialog and keeps the shared-preference flag
 * REDEVENLPOESISSHOWING true while it is up. The constructor shows it and sets the flag. The close
 * image, the cancel button, the confirm button, a back-key cancel and a not-logged-in open tap
 * each reset the flag. The open button branches on the stored isLogin value: logged-in users go to
 * the listener's OnLeftCilck, while others get the Dialog closed, a start target chosen from
 * targetTab and the login screen opened. Confirm opens the friend-invitation screen.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixsarex.activity.InvitingFriendsActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import com.taldavo.tsa.R;

public class ShowRedEnvenPop extends AlertDialog {
    Context context;
    Button openButton;
    Button cancelButton;
    Button confirmButton;
    ImageView closeImage;
    RelativeLayout envelopeLayout;
    RelativeLayout openLayout;
    View customView;
    Dialog dialog;
    /**
     * Picks the argument to Tools.changestartintent before login: 0 gives "zhengju", 1 "home", 2
     * "my"; any other value skips that call but still opens the login screen.
     */
    int targetTab;
    private OnButtonClickListener listener;
    boolean hasShown=false;

    public ShowRedEnvenPop(Context context, int targetTab) {
        super(context);
        this.context = context;
        this.targetTab=targetTab;
        if (!isShowing()){
            show();
            // The flag is set only when show() runs from this constructor; a later direct call to
            // show() does not set it.
            SPUtils.put(ShowRedEnvenPop.this.context, "REDEVENLPOESISSHOWING", true);
        }
    }
    public View getCustomView() {
        return customView;
    }
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    public void setOnClickListener(OnButtonClickListener listener){
        this.listener = listener;
    }
    @Override
    public void show() {
        customView = LayoutInflater.from(context).inflate(R.layout.red_envelopes, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        // Outside taps cannot cancel, so this fires mainly for the back key. The buttons close
        // with dismiss(), which does not trigger onCancel, which is why each handler below writes
        // false itself.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                SPUtils.put(ShowRedEnvenPop.this.context, "REDEVENLPOESISSHOWING", false);
            }
        });
        dialog.show();
        openButton = customView.findViewById(R.id.red_envlpoes_btn);
        cancelButton = customView.findViewById(R.id.red_envlpoesopen__canelbtn);
        confirmButton = customView.findViewById(R.id.red_envlpoesopen_conturebtn);
        closeImage = customView.findViewById(R.id.image_close);
        envelopeLayout = customView.findViewById(R.id.rl_rednvenlopes);
        openLayout = customView.findViewById(R.id.rl_openrednvenlopes);
        // Every show() starts on the closed-envelope panel with the opened panel hidden.
        envelopeLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.GONE);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtils.put(ShowRedEnvenPop.this.context, "REDEVENLPOESISSHOWING", false);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing isLogin key reads as false, meaning not logged in. When logged in, the
                // Dialog stays open and the flag untouched, and the listener, which must already
                // be set, decides what follows.
                if ((Boolean)SPUtils.get(ShowRedEnvenPop.this.context, "isLogin", false)){
                    listener.OnLeftCilck();
                }else {
                    dialog.dismiss();
                    SPUtils.put(ShowRedEnvenPop.this.context, "REDEVENLPOESISSHOWING", false);
                    if (targetTab==0){
                        Tools.changestartintent(context,"zhengju");
                    }else if (targetTab==1){
                        Tools.changestartintent(context,"home");
                    }else if(targetTab==2){
                        Tools.changestartintent(context,"my");
                    }
                    // Runs for every targetTab; for example targetTab 1 calls
                    // changestartintent(context, "home") and then starts OnceLoginActivity.
                    Intent intent=new Intent(context, OnceLoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtils.put(ShowRedEnvenPop.this.context, "REDEVENLPOESISSHOWING", false);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtils.put(ShowRedEnvenPop.this.context, "REDEVENLPOESISSHOWING", false);
                Intent intent=new Intent(context, InvitingFriendsActivity.class);
                context.startActivity(intent);
            }
        });
    }
    public  interface OnButtonClickListener{
        void OnLeftCilck();
    }
}
