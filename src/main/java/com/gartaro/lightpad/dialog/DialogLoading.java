/*
 * A progress dialog that only hands its context to the platform ProgressDialog.
 */
package com.gartaro.lightpad.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogLoading extends ProgressDialog
{

    public DialogLoading(Context context) 
    {
        super(context);
    }
    
}
