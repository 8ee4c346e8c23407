package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the app's dialogs. onCreate inflates getLayoutId() into binding, which subclasses cast
 * to their own binding class, and shows its root. binding stays null until onCreate has run.
 */
public abstract class BaseDialog extends Dialog {

    protected ViewDataBinding binding;

    public BaseDialog(Context context) {
        super(context);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), getLayoutId(), null, false);
        setContentView(binding.getRoot());
    }
}
