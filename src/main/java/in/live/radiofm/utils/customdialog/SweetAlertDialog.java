package in.live.radiofm.utils.customdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A plain alert dialog with a title, a message, a confirm button and, once a cancel listener is
 * set, a cancel button. Each button hands the dialog to its listener; as with any AlertDialog
 * button, the dialog closes after the click either way.
 */
public class SweetAlertDialog extends AlertDialog {

    private String mConfirmText;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    /**
     * The alert type (1 = error in the callers) does not change how this plain dialog looks.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
    }

    public void setTitleText(String text) {
        setTitle(text);
    }

    public void setContentText(String text) {
        setMessage(text);
    }

    public void setConfirmText(String text) {
        mConfirmText = text;
    }

    public void setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
    }

    /**
     * The buttons are added here, just before the dialog is built, so the setters may be called in
     * any order before show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String confirmText = mConfirmText != null ? mConfirmText : getContext().getString(android.R.string.ok);
        setButton(BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(SweetAlertDialog.this);
                }
            }
        });
        if (mCancelClickListener != null) {
            setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mCancelClickListener.onClick(SweetAlertDialog.this);
                }
            });
        }
        super.onCreate(savedInstanceState);
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
