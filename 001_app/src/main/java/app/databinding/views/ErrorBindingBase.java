/*
 * Abstract base holding the four views of the error panel and its two variables. Concrete
 * subclasses pass the views in through the constructor and implement both setters. The main
 * screen's binding calls setErrorObject on its errorView during executeBindings.
 */
package app.databinding.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.vo.ErrorObject;

/**
 * Views and variables of the error panel (layout error_view, ErrorBinding).
 */
public abstract class ErrorBindingBase extends ViewDataBinding {
    public final AppCompatImageView imageView;
    public final LinearLayout layoutAutoFit;
    public final AppCompatButton loadingView;
    public final TextView rotationIcon;

    /**
     * Protected so that subclass binding code can read it. MainBinding passes null here when the
     * view model or its error field is null.
     */
    protected ErrorObject errorObject;
    /**
     * A boxed Boolean, so it can hold null as well as true and false.
     */
    protected Boolean loadingFlag;

    protected ErrorBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AppCompatImageView imageView, LinearLayout layoutAutoFit, AppCompatButton loadingView, TextView rotationIcon) {
        // localFieldCount tells ViewDataBinding how many observable slots to set aside for this
        // subclass.
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.layoutAutoFit = layoutAutoFit;
        this.loadingView = loadingView;
        this.rotationIcon = rotationIcon;
    }

    public abstract void setErrorObject(ErrorObject errorObject);

    public abstract void setLoadingFlag(Boolean loadingFlag);
}
