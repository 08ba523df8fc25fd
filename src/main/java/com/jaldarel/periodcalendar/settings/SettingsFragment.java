/*
 * Builds the settings screen: ten rows of titles and icons grouped under four headers, where each
 * click opens a dialog or screen that reads or writes the default SharedPreferences. onCreate runs
 * loadItems, which sets prefs and fills the titles and icons lists. onCreateView then hands those
 * same lists to a SettingsAdapter wrapped in a SectionedAdapter. Clicks return through
 * onSettingClick as row numbers in the combined list, headers included, and fixed numbers map them
 * to actions. The name and age dialogs edit the shared titles list in place and notify the outer
 * adapter, so the row text updates without rebuilding the list.
 */
package com.jaldarel.periodcalendar.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.jaldarel.periodcalendar.R;
import com.jaldarel.periodcalendar.data.PeriodUtils;
import com.jaldarel.periodcalendar.pin_code_screen.PinCodeActivity;
import com.jaldarel.periodcalendar.reminders.RemindersActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements SettingsAdapter.OnSettingClickListener {

    private String firstArg;
    private String secondArg;

    private RecyclerView recyclerView;
    /**
     * The outer adapter the RecyclerView shows; dialogs that change a title notify it.
     */
    SectionedAdapter adapter;
    /**
     * Assigned in loadItems. Every dialog and onSettingClick read it, so it is null until onCreate
     * has run.
     */
    private SharedPreferences prefs;
    /**
     * Parallel to icons. The order set in loadItems fixes each row's position, and with it the
     * numbers matched in onSettingClick.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Integer> icons = new ArrayList<>();

    private SettingsFragmentListener listener;

    public SettingsFragment() {
    }

    /**
     * The Bundle is empty, so getArguments is non-null in onCreate, but both string lookups there
     * return null.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Appends to the lists rather than replacing them. It is called only from onCreate, and it
     * also sets prefs, which every dialog relies on.
     */
    private void loadItems() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Until a name is saved, the row shows the prompt text instead.
        titles.add(prefs.getString("name", getString(R.string.survey_name_enter)));

        // An age of 0, the default when none is stored, counts as unset and shows the prompt.
        // Otherwise a stored value such as 30 is formatted into the years string.
        if (prefs.getInt("age", 0) == 0) {
            titles.add(getString(R.string.settings_age_content));
        } else {
            titles.add(String.format(getString(R.string.settings_years), prefs.getInt("age", 0)));
        }

        titles.add(getString(R.string.settings_cycle));
        titles.add(getString(R.string.settings_ovulation));
        titles.add(getString(R.string.settings_pregnant_mode));
        titles.add(getString(R.string.settings_reminders));
        titles.add(getString(R.string.settings_rate_us));
        titles.add(getString(R.string.settings_pin_code));
        titles.add(getString(R.string.settings_contact_us));
        titles.add(getString(R.string.settings_law_info));

        // Icons are added in the same order as the titles above, one per row.
        icons.add(R.drawable.settings_avatar);
        icons.add(R.drawable.settings_age);
        icons.add(R.drawable.settings_cycle);
        icons.add(R.drawable.settings_ovulation);
        icons.add(R.drawable.settings_pregnant);
        icons.add(R.drawable.settings_notification);
        icons.add(R.drawable.settings_rate_us);
        icons.add(R.drawable.settings_pin_code);
        icons.add(R.drawable.settings_contact_us);
        icons.add(R.drawable.settings_law_info);
    }

    private void showLegalInfo() {
        View view;
        // The dialog layout holds a WebView, and inflating it can fail where no WebView is
        // available. That failure is rethrown as an IllegalStateException, which nothing here
        // catches.
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with a null root because the view becomes the dialog's custom view.
            view = inflater.inflate(R.layout.dialog_legal_info, null);
        } catch (InflateException e) {
            throw new IllegalStateException("This device does not support Web Views.");
        }

        // Passing true wraps the custom view in a scroll view.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_law_info)
                .customView(view, true)
                .positiveText(R.string.dialog_done)
                .build();

        WebView wv = (WebView) view.findViewById(R.id.webview);
        // Loads the policy page bundled in the app's assets.
        wv.loadUrl("file:///android_asset/privacy_policy.html");

        dialog.show();

    }

    /**
     * Shows a description only; nothing is stored.
     */
    private void showPregnantDialog() {
        new MaterialDialog.Builder(getActivity())
                .iconRes(R.drawable.settings_pregnant)
                .limitIconToDefaultSize()
                .title(R.string.settings_pregnant_mode)
                .content(R.string.settings_pregnant_mode_description)
                .positiveText(R.string.dialog_done)
                .show();
    }

    /**
     * Edits the luteal phase length, pre-filled with the stored value or 14. The false argument
     * disallows empty input. A value from 5 to 25 inclusive is saved. A value such as 4 or 30 gets
     * an error toast and leaves the stored value unchanged.
     */
    private void showOvulationDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_ovulation)
                .iconRes(R.drawable.settings_ovulation)
                .limitIconToDefaultSize()
                .content(R.string.settings_ovulation_description)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getString(R.string.settings_ovulation_hint), Integer.toString(prefs.getInt("luteal_phase", 14)), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            // The number input type limits the keyboard, but parsing can still
                            // fail, for example on a value too large for int. The catch below then
                            // drops the input without any message.
                            int luteal = Integer.parseInt(input.toString());

                            if (luteal < 5 || luteal > 25) {
                                Toast.makeText(getActivity(), R.string.settings_ovulation_error, Toast.LENGTH_LONG).show();
                            } else {
                                prefs.edit().putInt("luteal_phase", luteal).apply();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .show();
    }

    /**
     * Saves the entered name. It then rewrites title 0 of the list shared with the
     * SettingsAdapter, which is row 1 under the first header, and refreshes the whole outer
     * adapter.
     */
    private void showNameDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_name)
                .iconRes(R.drawable.settings_avatar)
                .limitIconToDefaultSize()
                .content(R.string.survey_name_enter)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.settings_name), prefs.getString("name", ""), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            prefs.edit().putString("name", input.toString()).apply();
                            titles.set(0, prefs.getString("name", ""));
                            adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                })
                .show();
    }

    /**
     * Pre-fills 18 when no age is stored, whereas loadItems treats a missing age as 0. Input that
     * does not parse throws before putInt, so nothing is saved and the row keeps its text. Any
     * number that parses is accepted and written to title 1, which is shown at row 2.
     */
    private void showAgeDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_age)
                .iconRes(R.drawable.settings_age)
                .limitIconToDefaultSize()
                .content(R.string.settings_age_content)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getString(R.string.settings_age_content), Integer.toString(prefs.getInt("age", 18)), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            prefs.edit().putInt("age", Integer.parseInt(input.toString())).apply();

                            titles.set(1, String.format(getString(R.string.settings_years), prefs.getInt("age", 0)));
                            adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                })
                .show();
    }

    /**
     * Opens a dialog with two spinners: cycle length from 20 to 90 and flow length from 1 to 13.
     * Each spinner starts on the stored value, 28 and 5 by default. Each choice is written to
     * prefs as soon as it is selected, and the Done button only closes the dialog.
     */
    private void showCycleDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_cycle)
                .customView(R.layout.dialog_edit_cycle, true)
                .positiveText(R.string.dialog_done)
                .show();

        // The spinners are looked up through the shown dialog, which contains the custom layout.
        Spinner cycleSpinner = (Spinner) dialog.findViewById(R.id.spinner_cycle);
        Spinner flowSpinner = (Spinner) dialog.findViewById(R.id.spinner_flow);

        final ArrayList<Integer> cycleValues = new ArrayList<>();
        for (int i = 20; i <= 90; i++) {
            cycleValues.add(i);
        }

        final ArrayList<Integer> flowValues = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            flowValues.add(i);
        }

        ArrayAdapter<Integer> cycleSpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cycleValues);
        cycleSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cycleSpinner.setAdapter(cycleSpinnerAdapter);
        // The stored value is mapped to its list index; for example a cycle of 28 is index 8,
        // because the list starts at 20.
        cycleSpinner.setSelection(cycleValues.indexOf(prefs.getInt("cycle", 28)));
        cycleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putInt("cycle", cycleValues.get(position)).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<Integer> flowSpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, flowValues);
        flowSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        flowSpinner.setAdapter(flowSpinnerAdapter);
        // Likewise a flow of 5 is index 4, because this list starts at 1.
        flowSpinner.setSelection(flowValues.indexOf(prefs.getInt("flow_time", 5)));
        flowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putInt("flow_time", flowValues.get(position)).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Offers to turn the lock on when it is off, and to remove it or change the code when it is
     * on. The lock state comes from the library's LockManager singleton, and a pin_code flag in
     * prefs is set or cleared alongside it.
     */
    private void showPinCodeDialog() {

        final LockManager pinManager = LockManager.getInstance();

        if (!pinManager.isAppLockEnabled()) {
            new MaterialDialog.Builder(getActivity())
                    .iconRes(R.drawable.settings_pin_code)
                    .limitIconToDefaultSize()
                    .title(R.string.settings_pin_code)
                    .content(R.string.settings_pin_code_description_disabled)
                    .negativeText(R.string.dialog_negative)
                    .positiveText(R.string.dialog_positive)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The flag is written before PinCodeActivity opens, so it is already
                            // true while the code is still being chosen.
                            prefs.edit().putBoolean("pin_code", true).apply();

                            Intent intent = new Intent(getActivity(), PinCodeActivity.class);
                            // ENABLE_PINLOCK is sent with request code 11. The change path below
                            // sends CHANGE_PIN without waiting for a result.
                            intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                            // Started from the host activity, so the result for this request goes
                            // to the activity's onActivityResult, not to this fragment's.
                            getActivity().startActivityForResult(intent, 11);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .iconRes(R.drawable.settings_pin_code)
                    .limitIconToDefaultSize()
                    .title(R.string.settings_pin_code)
                    .content(R.string.settings_pin_code_description_enabled)
                    .negativeText(R.string.dialog_delete)
                    .positiveText(R.string.dialog_change)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The stored flag is cleared together with pinManager.disableAppLock().
                            pinManager.disableAppLock();
                            prefs.edit().putBoolean("pin_code", false).apply();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(getActivity(), PinCodeActivity.class);
                            intent.putExtra(AppLock.EXTRA_TYPE, AppLock.CHANGE_PIN);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Either button sets isAutoRunPrompted, which makes later reminder clicks open
     * RemindersActivity directly. Enable also tries to open the vendor auto-start settings screen.
     * Neither button opens the reminders screen this time.
     */
    private void showRemindersDialog() {
        new MaterialDialog.Builder(getActivity())
                .iconRes(R.drawable.settings_notification)
                .limitIconToDefaultSize()
                .title(R.string.settings_reminders)
                .content(R.string.reminders_prompt_content)
                .positiveText(R.string.reminders_prompt_enable)
                .negativeText(R.string.reminders_prompt_disable)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        prefs.edit().putBoolean("isAutoRunPrompted", true).apply();

                        openAutoStartSettings();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        prefs.edit().putBoolean("isAutoRunPrompted", true).apply();
                    }
                })
                .show();
    }

    /**
     * True only when Build.MANUFACTURER matches, ignoring case, one of the five names that
     * openAutoStartSettings has a settings screen for.
     */
    private boolean isAutoStartManufacturer() {
        boolean value = false;
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer) ||
                    "oppo".equalsIgnoreCase(manufacturer) ||
                    "vivo".equalsIgnoreCase(manufacturer) ||
                    "Letv".equalsIgnoreCase(manufacturer) ||
                    "Honor".equalsIgnoreCase(manufacturer)) {
                value = true;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Targets a vendor-specific auto-start settings activity, chosen by Build.MANUFACTURER against
     * the same five names as isAutoStartManufacturer. The activity is started only if the package
     * manager resolves the intent, so a device without that package gets nothing. Any exception,
     * such as one from starting an activity the app may not launch, is swallowed.
     */
    private void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSettingClick(int position) {
        // position is the row in the outer SectionedAdapter, headers included. With headers at
        // rows 0, 3, 7 and 9, row p shows the title at p minus the headers before it. For example,
        // row 8 minus two headers is title 6, reminders. Header rows have no case, and any other
        // unmatched value, such as -1, does nothing. Reordering loadItems or the sections in
        // onCreateView means renumbering these cases.
        switch (position) {
            case 1:
                showNameDialog();
                break;
            case 2:
                showAgeDialog();
                break;
            case 4:
                showCycleDialog();
                break;
            case 5:
                showOvulationDialog();
                break;
            case 6:
                showPregnantDialog();
                break;
            case 8:
                // The auto-start prompt comes first only on the listed manufacturers, and only
                // until it has been answered once.
                if (isAutoStartManufacturer() && !prefs.getBoolean("isAutoRunPrompted", false))
                    showRemindersDialog();
                else
                    startActivity(new Intent(getActivity(), RemindersActivity.class));
                break;
            case 10:
                PeriodUtils.openMarket(getActivity());
                break;
            case 11:
                showPinCodeDialog();
                break;
            case 12:
                PeriodUtils.sendEmail(getActivity());
                break;
            case 13:
                showLegalInfo();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is set only when the host implements SettingsFragmentListener; otherwise it
        // stays null.
        if (context instanceof SettingsFragmentListener) {
            listener = (SettingsFragmentListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }

        // Must run before onCreateView, which passes the filled lists and prefs-based titles to
        // the adapter.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_settings);
        // Declares that adapter changes do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the fragment's own titles and icons lists, so the name and age dialogs
        // can update rows by editing those lists.
        SettingsAdapter adap = new SettingsAdapter(getActivity(), titles, icons, R.layout.row_settings_item);
        adap.setListener(this);

        List<SectionedAdapter.Section> sections = new ArrayList<>();
        // These positions count settings rows only. Headers before rows 0, 2, 5 and 6 (name,
        // cycle, reminders, rate us) end up at rows 0, 3, 7 and 9 of the combined list of 14.
        sections.add(new SectionedAdapter.Section(0, getString(R.string.settings_category_1)));
        sections.add(new SectionedAdapter.Section(2, getString(R.string.settings_category_2)));
        sections.add(new SectionedAdapter.Section(5, getString(R.string.settings_category_3)));
        sections.add(new SectionedAdapter.Section(6, getString(R.string.settings_category_4)));

        // The array is sized to the list, so toArray fills it directly; setSections then sorts
        // that array.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
        adapter = new SectionedAdapter(getActivity(), R.layout.row_settings_section, R.id.section_text, adap);
        adapter.setSections(sections.toArray(dummy));

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host once the fragment is detached.
        listener = null;
    }

    public interface SettingsFragmentListener {
    }
}
