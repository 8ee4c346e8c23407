/*
 * Holds typed references to the eleven views of a settings screen so that subclasses can expose
 * them once the data binding library has located them. A subclass resolves each view from its
 * layout and passes it to the constructor exactly once. The fields are final, so the set of views
 * is fixed for the life of the binding.
 */
package app.databinding.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

public abstract class BaseSettingsBinding extends ViewDataBinding {
  public final LinearLayout container;

  public final AppCompatEditText inputField;

  public final AppCompatRadioButton radioFirst;

  public final AppCompatRadioButton radioSecond;

  public final AppCompatRadioButton radioThird;

  public final LinearLayout sectionLayout;

  public final RadioGroup radioGroup;

  public final RotationLayout rotationLayout;

  public final AppCompatTextView titleView;

  public final AppCompatTextView subtitleView;

  public final AppCompatTextView footerView;

  /**
   * The argument order must match the order in which a subclass casts its bindings array. Views of
   * the same type, such as the three radio buttons, would be swapped silently if the two orders
   * drifted apart.
   */
  protected BaseSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, AppCompatEditText inputField, AppCompatRadioButton radioFirst,
      AppCompatRadioButton radioSecond, AppCompatRadioButton radioThird,
      LinearLayout sectionLayout, RadioGroup radioGroup, RotationLayout rotationLayout,
      AppCompatTextView titleView, AppCompatTextView subtitleView,
      AppCompatTextView footerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.inputField = inputField;
    this.radioFirst = radioFirst;
    this.radioSecond = radioSecond;
    this.radioThird = radioThird;
    this.sectionLayout = sectionLayout;
    this.radioGroup = radioGroup;
    this.rotationLayout = rotationLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.footerView = footerView;
  }
}
