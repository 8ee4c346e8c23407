/*
 * Runs one device check per view creation and shows its outcome. onCreateView binds four sections
 * to one shared StatusViewModel, then runCheck marks loading and fetches the device off the main
 * thread. Success or failure fills the view model and status texts, writes the version and server
 * lines, and finally done hides loading and reveals the results. The pending subscription is
 * disposed when the view is destroyed.
 */
package com.melrizo.player.view.troubleshooting.wizard;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.databinding.views.InfoPanelBinding;
import app.databinding.views.StatusInfoBinding;
import app.databinding.views.TroubleshootingBinding;
import app.databinding.views.TroubleshootingInfoBinding;
import app.resource.AppIdResources;
import app.resource.ResIds;
import app.resource.ResString;

import com.melrizo.player.App;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.DeviceRest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import viewmodel.DisplayText;
import viewmodel.StatusViewModel;

/**
 * The troubleshooting wizard of the settings drawer: checks that the server answers for this
 * device (its UUID), shows "checking" while it runs, then the outcome, the device's lines
 * (registration, pairing code, app version; the server URL in debug mode) and the check's figures.
 */
public class WizardFragment extends DialogFragment {
    /**
     * onCreateView reads the UUID through requireArguments, so instances must come from
     * newInstance or that call throws.
     */
    private static final String ARG_UUID = "uuid";

    /**
     * Shared by every bound section, so one field set updates each layout that binds it.
     */
    private final StatusViewModel viewModel = new StatusViewModel();
    /**
     * Kept because the result handlers set its texts directly instead of through the view model.
     */
    private StatusInfoBinding statusInfo;
    private Disposable check;

    public static WizardFragment newInstance(String uuid) {
        WizardFragment fragment = new WizardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppIdResources.fragment_wizard, container, false);
        LinearLayout content = root.findViewById(ResIds.wizardContent);

        // Each inflate attaches to content in turn, so the on-screen order follows these calls.
        TroubleshootingBinding checkBinding = DataBindingUtil.inflate(inflater, AppIdResources.troubleshooting, content, true);
        checkBinding.setViewModel(viewModel);
        TroubleshootingInfoBinding infoBinding = DataBindingUtil.inflate(inflater, AppIdResources.troubleshooting_info, content, true);
        infoBinding.setViewModel(viewModel);
        statusInfo = DataBindingUtil.inflate(inflater, AppIdResources.status_info, content, true);
        statusInfo.setViewModel(viewModel);
        InfoPanelBinding figures = DataBindingUtil.inflate(inflater, AppIdResources.info_panel, content, true);
        figures.setViewModel(viewModel);

        root.findViewById(ResIds.wizardClose).setOnClickListener(v -> dismiss());
        // The check starts on every view creation, so a recreated view runs it again.
        runCheck(requireArguments().getString(ARG_UUID));
        return root;
    }

    private void runCheck(String uuid) {
        viewModel.loading.set(true);
        viewModel.isVisible.set(false);
        // Captures the debug setting as it is when this check starts.
        viewModel.debugVisible.set(App.getInstance().settings.isDebugMode());
        // Uptime ignores wall-clock changes; start 1000 and an answer at 1350 give 350 ms.
        long start = SystemClock.uptimeMillis();
        // Fetches on the io scheduler and delivers on the main thread, because both handlers touch
        // views.
        check = App.getInstance().requestProxy.fetchDevice(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(device -> onChecked(device, SystemClock.uptimeMillis() - start),
                        e -> onFailed(e, SystemClock.uptimeMillis() - start));
    }

    private void onChecked(DeviceRest device, long millis) {
        viewModel.active.set(true);
        viewModel.flag.set(false);
        viewModel.total.set((int) millis);
        viewModel.title.set(new DisplayText(ResString.troubleshootOk));
        // Falls back to the record id when the device has no name.
        statusInfo.tvRegisteredInfo.setText(getString(ResString.registeredInfo, device.deviceName != null ? device.deviceName : device._id));
        // A paired device shows "-" instead of its pairing code.
        statusInfo.tvPairingCode.setText(getString(ResString.pairingCodeInfo, device.isPaired() ? "-" : device.pairingCode));
        showDeviceLines();
        done();
    }

    private void onFailed(Throwable e, long millis) {
        Logger.error("WizardFragment::check " + e);
        viewModel.active.set(false);
        viewModel.flag.set(true);
        viewModel.rate.set(1);
        viewModel.detail.set((int) millis);
        viewModel.count.set(1);
        // String.valueOf turns a null message into the text "null" rather than failing.
        viewModel.title.set(new DisplayText(ResString.troubleshootFailed, String.valueOf(e.getMessage())));
        showDeviceLines();
        done();
    }

    private void showDeviceLines() {
        String version;
        try {
            // A failed lookup leaves version null, which then shows as "null".
            version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        ((TextView) statusInfo.tvAppVersion.getChildAt(0)).setText(getString(ResString.appVersionInfo, String.valueOf(version)));
        statusInfo.statusView.setText(App.getInstance().settings.getServerUrl());
    }

    private void done() {
        // Reached from both outcomes, so the panel always leaves its loading state once the fetch
        // answers.
        viewModel.loading.set(false);
        viewModel.isVisible.set(true);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late answer from writing into views that no longer exist.
        if (check != null) {
            check.dispose();
        }
        super.onDestroyView();
    }
}
