/*
 * Reports failures with a short toast; every call shows the same string resource, whichever type,
 * module, method or message is passed.
 */
package com.solvitix.tassistive;

import android.content.Context;
import android.widget.Toast;

public class ErrorNotifier {

    public ErrorNotifier() {}

    public void showError(Context context, String log_type, String code_module, String code_method, String errorMessage) {
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_error_clslog), Toast.LENGTH_SHORT);
        toast.show();
    }
}
