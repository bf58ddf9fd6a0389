/*
 * Lazily created shared helper that owns one ProgressDialog at a time, either in a custom counting
 * layout or as a plain spinner. The counting form is built by the six-argument showProgressDialog
 * and advanced with setProgress, while other code polls getFlag to learn whether the cancel button
 * was pressed. hideProgressDialog dismisses whichever dialog was made last. setInstanceNull drops
 * the shared instance, so the next getInstance starts with a false flag and no views.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.managers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lorlatec.storage.cleaner.R;

/**
 * A manager(singleton) class for the ProgressDialog flow.
 *
 */
public class ProgressDialogManager {
    private static ProgressDialogManager manager=null;
    private ProgressDialog progressDialog;
    private TextView progressText;
    private NumberProgressBar progressBar;
    private Button cancel_button;
    /**
     * Set to true only by the cancel button's click; both accessors are synchronized so a polling
     * thread sees the change.
     */
    boolean flag;
    /**
     * Upper bound for the bar and the denominator of the "n/total" text.
     */
    int total=0;


    private ProgressDialogManager(){
    }

    public static ProgressDialogManager getInstance(){
        if (manager==null)
            manager=new ProgressDialogManager();
        return manager;
    }

    /**
     * Clears only the static reference; the current instance's dialog is not dismissed, so call
     * hideProgressDialog first if one is showing.
     */
    public void setInstanceNull(){
        manager=null;
    }


    @SuppressLint("NewApi")
    public void showProgressDialog(Context context, String message, boolean cancel, int total,
                                   Drawable drawable,int text_color) {
        try {
            this.total=total;
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(cancel);
            progressDialog.setCanceledOnTouchOutside(cancel);
            // setContentView runs after show so it replaces the layout the dialog builds while
            // being shown; requestWindowFeature above must come before any content is set.
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);


            progressText = (TextView) progressDialog.findViewById(R.id.progress);
            progressBar=(NumberProgressBar)progressDialog.findViewById(R.id.number_progress_bar);
            RelativeLayout relativeLayout=(RelativeLayout)progressDialog.findViewById(R.id.header_delete);

            progressBar.setMax(this.total);
            progressText.setText("0/"+this.total);

            cancel_button=(Button)progressDialog.findViewById(R.id.cancel_button);
            cancel_button.setTextColor(text_color);

            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFlag(true);

                }
            });

        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so callers get no signal that the dialog or
            // its views were not set up.
            e.printStackTrace();
        }
    }

    synchronized void setFlag(boolean flag){
        this.flag=flag;
    }

    public synchronized boolean getFlag(){
        return  flag;
    }

    /**
     * Takes a zero-based index: with total 10, index 4 sets the bar to 5 and the text to "5/10".
     * Requires the six-argument overload to have run first so the views exist.
     */
    public void setProgress(int index){
        progressBar.setProgress(index+1);
        progressText.setText((index+1)+"/"+total);
    }


    /**
     * Spinner form showing the message text; it leaves the bar, text and cancel views untouched.
     */
    public void showProgressDialog(Context context, String message, boolean flag) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(flag);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
