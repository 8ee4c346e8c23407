/*
 * Binds an error object and a loading flag to an error view. The error object decides which of the
 * image, title and root layout are visible and what text the title shows, and both values together
 * drive the image. Each setter stores its value, marks a bit in mDirtyFlags and requests a rebind.
 * executeBindings later snapshots and clears those bits under the lock and updates only the views
 * whose inputs changed. The constructor ends with invalidateAll so the first pass applies every
 * view.
 */
package app.databinding.views;

import adapters.BindingAdapters;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resource.ResIds;

import com.melrizo.player.vo.ErrorObject;

public class ErrorBinding extends ErrorBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    static {
        includes = null;
        // Maps layout ids to fixed slots in the bindings array that mapBindings fills. The
        // constructor's casts rely on these slot numbers, so both must change together.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(ResIds.layoutAutoFit, 4);
        viewsWithIds.put(ResIds.loadingView, 5);
        viewsWithIds.put(ResIds.rotationIcon, 6);
    }
    private final FrameLayout frameLayout;
    private final AppCompatTextView titleView;
    private final ConstraintLayout rootLayout;

    public ErrorBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: 0 to 3 are views found through binding tags, and 4 to 6 are the views
        // listed in viewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    private ErrorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[2]
            , (LinearLayout) bindings[4]
            , (AppCompatButton) bindings[5]
            , (TextView) bindings[6]
            );
        // Clears the tags that mapBindings used to find these views, now that they are held in
        // fields.
        this.imageView.setTag(null);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.titleView = (AppCompatTextView) bindings[1];
        this.titleView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[3];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigning rather than or-ing is enough, because 0x4 falls inside both masks in
                // executeBindings, so every view is recomputed on the next pass.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public void setErrorObject(ErrorObject errorObject) {
        this.errorObject = errorObject;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLoadingFlag(Boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a setter that runs during this
            // pass sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean loadingFlag = this.loadingFlag;
        int errorObjectIsImageViewVISIBLEViewGONE = 0;
        ErrorObject errorObject = this.errorObject;
        int errorObjectIsNetworkViewVISIBLEViewGONE = 0;
        boolean booleanSafeUnboxLoadingFlag = false;
        int errorObjectIsTextViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7L) != 0) {
            // safeUnbox turns a null loading flag into false.
            booleanSafeUnboxLoadingFlag = ViewDataBinding.safeUnbox(loadingFlag);

                // Only an error object change or a full invalidation reaches this block. A
                // loading-only change (flags 0x1) skips it, and the visibilities and title text
                // stay as they were.
                if ((dirtyFlags & 0x6L) != 0) {
                    boolean errorObjectIsNetwork = false;
                    boolean errorObjectIsText = false;
                    boolean errorObjectIsImage = false;

                        // With a null error object all three tests stay false, so the image, title
                        // and root layout are all hidden with View.GONE.
                        if (errorObject != null) {
                        errorObjectIsNetwork = errorObject.isNetwork();
                        errorObjectIsText = errorObject.isText();
                        errorObjectIsImage = errorObject.isImage();
                    }

                        if(errorObjectIsNetwork) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                        if(errorObjectIsText) {
                                dirtyFlags |= 0x10L;
                        }
                        else {
                                dirtyFlags |= 0x8L;
                        }
                        if(errorObjectIsImage) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }

                    errorObjectIsNetworkViewVISIBLEViewGONE = errorObjectIsNetwork ? View.VISIBLE : View.GONE;
                    errorObjectIsTextViewVISIBLEViewGONE = errorObjectIsText ? View.VISIBLE : View.GONE;
                    errorObjectIsImageViewVISIBLEViewGONE = errorObjectIsImage ? View.VISIBLE : View.GONE;
            }
        }
            if ((dirtyFlags & 0x6L) != 0) {
            this.imageView.setVisibility(errorObjectIsImageViewVISIBLEViewGONE);
            BindingAdapters.setErrorText(this.titleView, errorObject);
            this.titleView.setVisibility(errorObjectIsTextViewVISIBLEViewGONE);
            this.rootLayout.setVisibility(errorObjectIsNetworkViewVISIBLEViewGONE);
        }
            if ((dirtyFlags & 0x7L) != 0) {
            // The image adapter takes both the error object and the loading flag, so it runs on
            // any change. For example, a loading-only update (0x1) calls it here while the
            // visibility block above is skipped.
            BindingAdapters.setErrorImage(this.imageView, errorObject, booleanSafeUnboxLoadingFlag);
        }
    }

    // dirty flags: 0x1 loadingFlag, 0x2 errorObject, 0x4 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
