/*
 * Binds a StatusViewModel's ten observable fields to the text and visibility of a panel of rows,
 * using the androidx data binding runtime. Each observable is registered under a local id from 0
 * to 9. Its change callback only sets one dirty bit under the object lock. A later executeBindings
 * pass snapshots those bits, re-reads and re-registers only the affected observables, and then
 * writes only the views that depend on them. setViewModel and invalidateAll set the shared bits
 * 1024 and 2048, which every section mask includes. That makes the next pass refresh every
 * observable.
 */
package app.databinding.views;

import adapters.BindingAdapters;

import com.melrizo.player.App;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import viewmodel.DisplayText;
import viewmodel.StatusViewModel;

public class InfoPanelBinding extends ViewBindingBase {
    /**
     * Both are null, so mapBindings finds only tagged views, with no included layouts and no
     * id-only views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout container;
    /**
     * Bits 1 to 512 stand for the observables by local id: price 1, value 2, rate 4, title 8,
     * active 16, note 32, detail 64, flag 128, total 256, count 512. Bit 1024 means the view model
     * was replaced and 2048 means a full invalidate. Higher bits are only ORed into the local copy
     * inside executeBindings. Reads and writes of this field hold the lock on this.
     */
    private long mDirtyFlags;
    private final TextView rateText;
    private final LinearLayout rateRow;
    private final TextView totalText;
    private final LinearLayout totalRow;
    private final TextView noteText;
    private final LinearLayout noteRow;
    private final TextView priceText;
    private final TextView priceValueText;
    private final LinearLayout priceRow;
    private final TextView valueText;
    private final TextView detailText;
    private final LinearLayout valueRow;
    private final TextView countText;
    private final LinearLayout countRow;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public InfoPanelBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings collects the 16 tagged views into an array indexed by tag, and the private
        // constructor reads indices 0 to 15 from it.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 16, sIncludes, sViewsWithIds));
    }

    /**
     * Field id 0 means the whole observable changed, so bit 512 is marked and the next pass
     * re-reads count. Any other id returns false and schedules no rebind. The other onChange
     * handlers follow the same pattern, each with its own bit.
     */
    private boolean onChangeCountInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 512;
        }
        return z;
    }

    private boolean onChangeTitle(ObservableField observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return z;
    }

    private boolean onChangeTotalInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 256;
        }
        return z;
    }

    private boolean onChangeValueInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return z;
    }

    private boolean onChangeFlagBool(ObservableBoolean observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 128;
        }
        return z;
    }

    private boolean onChangeRateInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return z;
    }

    private boolean onChangePriceInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return z;
    }

    private boolean onChangeNoteInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        return z;
    }

    private boolean onChangeActiveBool(ObservableBoolean observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        return z;
    }

    private boolean onChangeDetailInt(ObservableInt observable, int fieldId) {
        boolean z = true;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 64;
        }
        return z;
    }

    /**
     * The local id must match the id passed to updateRegistration for the same observable in
     * executeBindings; for example, title is registered as 3 and handled by case 3. Returning true
     * lets the base class schedule a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePriceInt((ObservableInt) object, fieldId);
            case 1:
                return onChangeValueInt((ObservableInt) object, fieldId);
            case 2:
                return onChangeRateInt((ObservableInt) object, fieldId);
            case 3:
                return onChangeTitle((ObservableField) object, fieldId);
            case 4:
                return onChangeActiveBool((ObservableBoolean) object, fieldId);
            case 5:
                return onChangeNoteInt((ObservableInt) object, fieldId);
            case 6:
                return onChangeDetailInt((ObservableInt) object, fieldId);
            case 7:
                return onChangeFlagBool((ObservableBoolean) object, fieldId);
            case 8:
                return onChangeTotalInt((ObservableInt) object, fieldId);
            case 9:
                return onChangeCountInt((ObservableInt) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(StatusViewModel aViewModel) {
        // Bit 1024 is part of every section mask, for example price's 3073 = 2048 + 1024 + 1. So a
        // new view model, or null, makes the next pass re-read and re-register all ten
        // observables.
        super.viewModel = aViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1024;
        }
        // Listeners of this binding are notified for property id 4, and requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Bits are copied and cleared in one locked step, so a change that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        StatusViewModel statusViewModel = super.viewModel;
        boolean flagValue;
        DisplayText titleValue;
        int rateInt;
        int activeVisibility;
        int inactiveVisibility;
        int totalInt;
        int valueInt;
        int priceInt;
        int detailInt;
        int noteInt;
        int countInt;
        ObservableBoolean activeBoolean;
        boolean activeValue;
        // 4095 covers bits 1 through 2048. If none of them is set, every value keeps its default,
        // and no later view write runs because each later check uses a mask inside 4095 or the
        // flag bit, which stays clear.
        if ((dirtyFlags & 4095) != 0) {
            // Each section mask is 3072 (view model or invalidate) plus that observable's own bit.
            // A change to value alone (bit 2) fails 3073, so price is neither read nor registered.
            if ((dirtyFlags & 3073) != 0) {
                ObservableInt price;
                if (statusViewModel != null) {
                    price = statusViewModel.price;
                } else {
                    price = null;
                }
                // This moves the listener for local id 0 onto the current price observable, or
                // clears it when there is none. With a null view model, priceInt falls back to 0.
                updateRegistration(0, price);
                if (price != null) {
                    priceInt = price.get();
                } else {
                    priceInt = 0;
                }
            } else {
                priceInt = 0;
            }
            if ((dirtyFlags & 3074) != 0) {
                ObservableInt value;
                if (statusViewModel != null) {
                    value = statusViewModel.value;
                } else {
                    value = null;
                }
                updateRegistration(1, value);
                if (value != null) {
                    valueInt = value.get();
                } else {
                    valueInt = 0;
                }
            } else {
                valueInt = 0;
            }
            if ((dirtyFlags & 3076) != 0) {
                ObservableInt rate;
                if (statusViewModel != null) {
                    rate = statusViewModel.rate;
                } else {
                    rate = null;
                }
                updateRegistration(2, rate);
                if (rate != null) {
                    rateInt = rate.get();
                } else {
                    rateInt = 0;
                }
            } else {
                rateInt = 0;
            }
            if ((dirtyFlags & 3080) != 0) {
                ObservableField title;
                if (statusViewModel != null) {
                    title = statusViewModel.title;
                } else {
                    title = null;
                }
                updateRegistration(3, title);
                if (title != null) {
                    titleValue = (DisplayText) title.get();
                } else {
                    titleValue = null;
                }
            } else {
                titleValue = null;
            }
            // 3088 = 3072 + 16, so this section runs only for an active change, a view model
            // change or an invalidate.
            long activeBits = dirtyFlags & 3088;
            if (activeBits != 0) {
                if (statusViewModel != null) {
                    activeBoolean = statusViewModel.active;
                } else {
                    activeBoolean = null;
                }
                updateRegistration(4, activeBoolean);
                if (activeBoolean != null) {
                    activeValue = activeBoolean.get();
                } else {
                    activeValue = false;
                }
                if (activeBits != 0) {
                    if (activeValue) {
                        dirtyFlags |= 40960;
                    } else {
                        dirtyFlags |= 20480;
                    }
                }
                // Active true shows valueRow and countText and hides the price, count, rate and
                // total rows. Active false reverses both.
                if (activeValue) {
                    activeVisibility = View.VISIBLE;
                } else {
                    activeVisibility = View.GONE;
                }
                if (activeValue) {
                    inactiveVisibility = View.GONE;
                } else {
                    inactiveVisibility = View.VISIBLE;
                }
            } else {
                // These zeros are never applied, because the visibility writes below check the
                // same mask 3088.
                activeVisibility = 0;
                activeBoolean = null;
                activeValue = false;
                inactiveVisibility = 0;
            }
            if ((dirtyFlags & 3104) != 0) {
                ObservableInt note;
                if (statusViewModel != null) {
                    note = statusViewModel.note;
                } else {
                    note = null;
                }
                updateRegistration(5, note);
                if (note != null) {
                    noteInt = note.get();
                } else {
                    noteInt = 0;
                }
            } else {
                noteInt = 0;
            }
            if ((dirtyFlags & 3136) != 0) {
                ObservableInt detail;
                if (statusViewModel != null) {
                    detail = statusViewModel.detail;
                } else {
                    detail = null;
                }
                updateRegistration(6, detail);
                if (detail != null) {
                    detailInt = detail.get();
                } else {
                    detailInt = 0;
                }
            } else {
                detailInt = 0;
            }
            // The mask 3216 = 3072 + 128 + 16 includes active's bit as well as flag's, because
            // noteRow depends on both values.
            long flagBits = dirtyFlags & 3216;
            if (flagBits != 0) {
                ObservableBoolean flag;
                if (statusViewModel != null) {
                    flag = statusViewModel.flag;
                } else {
                    flag = null;
                }
                updateRegistration(7, flag);
                if (flag != null) {
                    flagValue = flag.get();
                } else {
                    flagValue = false;
                }
                // Bit 524288 records that flag is true in this pass, and it triggers the second
                // read of active below.
                if (flagBits != 0) {
                    if (flagValue) {
                        dirtyFlags |= 524288;
                    } else {
                        dirtyFlags |= 262144;
                    }
                }
            } else {
                flagValue = false;
            }
            if ((dirtyFlags & 3328) != 0) {
                ObservableInt total;
                if (statusViewModel != null) {
                    total = statusViewModel.total;
                } else {
                    total = null;
                }
                updateRegistration(8, total);
                if (total != null) {
                    totalInt = total.get();
                } else {
                    totalInt = 0;
                }
            } else {
                totalInt = 0;
            }
            if ((dirtyFlags & 3584) != 0) {
                ObservableInt count;
                if (statusViewModel != null) {
                    count = statusViewModel.count;
                } else {
                    count = null;
                }
                updateRegistration(9, count);
                if (count != null) {
                    countInt = count.get();
                } else {
                    countInt = 0;
                }
            } else {
                countInt = 0;
            }
        } else {
            countInt = 0;
            noteInt = 0;
            detailInt = 0;
            priceInt = 0;
            valueInt = 0;
            totalInt = 0;
            rateInt = 0;
            inactiveVisibility = 0;
            titleValue = null;
            activeVisibility = 0;
            activeValue = false;
            flagValue = false;
            activeBoolean = null;
        }
        // noteRow is shown only while flag is set and active is not
        boolean flagAndInactive;
        // Active is read again because a flag-only change (bit 128) skips the active section,
        // which leaves activeValue false. For example, if flag turns true while active is already
        // true, this re-read gives flagAndInactive false and noteRow stays GONE.
        if ((dirtyFlags & 524288) != 0) {
            if (statusViewModel != null) {
                activeBoolean = statusViewModel.active;
            }
            updateRegistration(4, activeBoolean);
            if (activeBoolean != null) {
                activeValue = activeBoolean.get();
            }
            if ((dirtyFlags & 3088) != 0) {
                if (activeValue) {
                    dirtyFlags |= 40960;
                } else {
                    dirtyFlags |= 20480;
                }
            }
            flagAndInactive = !activeValue;
        } else {
            flagAndInactive = false;
        }
        long noteRowBits = dirtyFlags & 3216;
        int noteVisibility;
        // With flag false the 524288 bit stays clear, so flagAndInactive is false and the row is
        // GONE. Flag true with active true also gives GONE.
        if (noteRowBits != 0) {
            if (!flagValue) {
                flagAndInactive = false;
            }
            if (noteRowBits != 0) {
                dirtyFlags |= flagAndInactive ? 131072 : 65536;
            }
            noteVisibility = flagAndInactive ? View.VISIBLE : View.GONE;
        } else {
            noteVisibility = 0;
        }
        // Views are paired by this code as follows: rate to priceText, price to priceValueText,
        // total to valueText, title to detailText, note to countText, detail to rateText, count to
        // totalText and value to noteText. Each one is written only when its own section ran.
        if ((dirtyFlags & 3076) != 0) {
            BindingAdapters.bindInt(this.priceText, rateInt);
        }
        if ((dirtyFlags & 3073) != 0) {
            BindingAdapters.bindInt(this.priceValueText, priceInt);
        }
        // All six visibility writes share mask 3088, so they run only in a pass where active was
        // read. That keeps activeVisibility and inactiveVisibility from being applied while they
        // still hold their defaults.
        if ((dirtyFlags & 3088) != 0) {
            this.priceRow.setVisibility(inactiveVisibility);
            this.valueRow.setVisibility(activeVisibility);
            this.countText.setVisibility(activeVisibility);
            this.countRow.setVisibility(inactiveVisibility);
            this.rateRow.setVisibility(inactiveVisibility);
            this.totalRow.setVisibility(inactiveVisibility);
        }
        if ((dirtyFlags & 3328) != 0) {
            BindingAdapters.bindInt(this.valueText, totalInt);
        }
        if ((dirtyFlags & 3080) != 0) {
            BindingAdapters.bindDisplayText(this.detailText, titleValue);
        }
        if ((dirtyFlags & 3104) != 0) {
            BindingAdapters.bindInt(this.countText, noteInt);
        }
        if ((dirtyFlags & 3136) != 0) {
            BindingAdapters.bindInt(this.rateText, detailInt);
        }
        if ((dirtyFlags & 3584) != 0) {
            BindingAdapters.bindInt(this.totalText, countInt);
        }
        if ((dirtyFlags & 3074) != 0) {
            BindingAdapters.bindInt(this.noteText, valueInt);
        }
        // noteRow is updated whenever flag or active changed, because both bits are in 3216.
        if ((dirtyFlags & 3216) != 0) {
            this.noteRow.setVisibility(noteVisibility);
        }
        // Only a full invalidate (bit 2048) loads the image. Its URL is the links URL read from
        // App settings at bind time, followed by a fixed suffix. A view model change alone does
        // not reload it.
        if ((dirtyFlags & 2048) != 0) {
            BindingAdapters.setImageUrl(super.imageView, App.getInstance().settings.getLinksUrl() + "Nbw5");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // This stays true while any bit is set, including the view model and invalidate bits.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned, not ORed, so other pending bits are dropped. Nothing is
            // lost, because 2048 is inside every section mask and refreshes everything.
            this.mDirtyFlags = 2048;
        }
        requestRebind();
    }

    private InfoPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 10 is the number of observable local ids (0 to 9), and bindings[15] is the image view
        // handed to the base class.
        super(bindingComponent, root, 10, (AppCompatImageView) bindings[15]);
        // All bits are set at first, and the invalidateAll call at the end replaces them with
        // 2048.
        this.mDirtyFlags = -1;
        this.container = (LinearLayout) bindings[0];
        // Each setTag(null) clears a binding tag that mapBindings used to find the view.
        this.container.setTag(null);
        this.priceText = (TextView) bindings[1];
        this.priceText.setTag(null);
        this.priceValueText = (TextView) bindings[10];
        this.priceValueText.setTag(null);
        this.priceRow = (LinearLayout) bindings[11];
        this.priceRow.setTag(null);
        this.valueText = (TextView) bindings[12];
        this.valueText.setTag(null);
        this.detailText = (TextView) bindings[13];
        this.detailText.setTag(null);
        this.valueRow = (LinearLayout) bindings[14];
        this.valueRow.setTag(null);
        this.countText = (TextView) bindings[2];
        this.countText.setTag(null);
        this.countRow = (LinearLayout) bindings[3];
        this.countRow.setTag(null);
        this.rateText = (TextView) bindings[4];
        this.rateText.setTag(null);
        this.rateRow = (LinearLayout) bindings[5];
        this.rateRow.setTag(null);
        this.totalText = (TextView) bindings[6];
        this.totalText.setTag(null);
        this.totalRow = (LinearLayout) bindings[7];
        this.totalRow.setTag(null);
        this.noteText = (TextView) bindings[8];
        this.noteText.setTag(null);
        this.noteRow = (LinearLayout) bindings[9];
        this.noteRow.setTag(null);
        ((View) super.imageView).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
