/*
 * Shows a dialog that asks the user for a description and passes it, with the context, to a
 * LogFileSender. The static entry point builds and shows a new PromptDialog. The OK button trims
 * the text field. It sends and closes only when the trimmed text is non-empty; otherwise it shakes
 * the field and gives it focus again. The Cancel button hides the soft keyboard when some view has
 * focus, then closes without sending.
 */
package com.telnolin.android.guicomponents;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telnolin.android.commonappcomponents.log.LogFileSender;

public final class LogFileSenderWithDescriptionPrompt
{
    /**
     * The private constructor stops instances from being created, so the class is used only
     * through its static method.
     */
    private LogFileSenderWithDescriptionPrompt(){}
    
    public static void sendLogFileWithDescriptionPrompt(Context context, LogFileSender sender)
    {
        // Each call builds a new dialog, so text typed into an earlier dialog is not carried over.
        final PromptDialog dialog = new PromptDialog(context, sender);
        dialog.show();
    }

    
    
    private static final class PromptDialog extends Dialog
    {
        PromptDialog(final Context context, final LogFileSender sender)
        {
            super(context);
            
            setContentView(R.layout.log_file_sender_description_prompt_dialog);
            
            setTitle(context.getString(R.string.button_log));
            
            // The dialog does not close on back presses or outside touches, so it closes only
            // through OK with a non-empty description or through Cancel.
            setCancelable(false);
            
            // The window resizes when the soft keyboard opens, so the text field and buttons stay
            // above the keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            
            ((Button)findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final EditText editText = (EditText)findViewById(R.id.editText);
                    if(editText != null)
                    {
                        // Because of the trim, whitespace-only input such as three spaces counts
                        // as empty and leads to the shake branch.
                        final String description = editText.getText().toString().trim();
                        if(!description.equals(""))
                        {
                            // The dialog is dismissed only after sendLogFile returns.
                            sender.sendLogFile(context, description);
                            dismiss();
                        }
                        else
                        {
                            editText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                            editText.requestFocus();
                        }
                    }
                }
            });
            
            ((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getCurrentFocus returns null when no view has focus; then there is no window
                    // token to hide the keyboard from, and the dialog just closes.
                    if(getCurrentFocus() != null)
                    {
                        InputMethodManager imm = (InputMethodManager) getCurrentFocus().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    
                    dismiss();
                }
            });
        }
    }
}
