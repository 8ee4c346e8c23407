package androidx.databinding;

import android.view.View;

import app.databinding.views.FragmentVideoBinding;

import com.melrizo.player.R;

/**
 * The project's map from layout ids to the hand-written binding classes, which DataBindingUtil
 * looks up by this name. A layout without a binding gives null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_video) {
            return new FragmentVideoBinding(bindingComponent, view);
        }
        return null;
    }
}
