package com.melrizo.player.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.resource.ResString;

import com.melrizo.player.vo.PowerByMelriZo;

/**
 * The branding line under the content: shown with the device name when the server sends
 * branding for the device, hidden otherwise.
 */
public class PoweredByView extends AppCompatTextView {

    public PoweredByView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(PowerByMelriZo powerBy, String deviceName) {
        if (powerBy == null) {
            hide();
            return;
        }
        setText(getContext().getString(ResString.poweredBy, deviceName));
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
