/*
 * Gathers the main screen's widgets into final fields. The static inflate method is the way to
 * build one, because the constructor is private. inflate builds the main layout detached from any
 * parent, and the constructor then resolves each field by id against that new tree once, so later
 * code reads fields instead of searching views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeto.authenticator.R;

/**
 * Views of the main screen (layout main), bound by MainActivity.
 */
public final class MainBinding {
    public final View root;
    public final Toolbar toolbar;
    public final LinearLayout toolbarPanel;
    public final LinearLayout headerPanel;
    public final TextView appModeTextView;
    public final TextView versionTextView;
    public final EditText searchEdittext;
    public final LinearLayout qrPanel;
    public final ImageButton cancelButton;
    public final LinearLayout menuPanel;
    public final ImageButton searchButton;
    public final ImageButton settingButton;
    public final LinearLayout listPanel;
    public final View autohideTime1;
    public final View autohideTime2;
    public final FrameLayout autohideScreen;
    public final RecyclerView otpKeyListView;
    public final View coverView;
    public final LinearLayout actionPanel;
    public final ImageButton editButton;
    public final ImageButton addButton;

    /**
     * Each findViewById result is cast to its field's type on assignment. An id whose view has
     * another class throws ClassCastException here, while an id missing from the tree leaves its
     * field null without error.
     */
    private MainBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        toolbarPanel = root.findViewById(R.id.toolbar_panel);
        headerPanel = root.findViewById(R.id.header_panel);
        appModeTextView = root.findViewById(R.id.app_mode_text_view);
        versionTextView = root.findViewById(R.id.version_text_view);
        searchEdittext = root.findViewById(R.id.search_edittext);
        qrPanel = root.findViewById(R.id.qr_panel);
        cancelButton = root.findViewById(R.id.cancel_button);
        menuPanel = root.findViewById(R.id.menu_panel);
        searchButton = root.findViewById(R.id.search_button);
        settingButton = root.findViewById(R.id.setting_button);
        listPanel = root.findViewById(R.id.list_panel);
        autohideTime1 = root.findViewById(R.id.autohide_time1);
        autohideTime2 = root.findViewById(R.id.autohide_time2);
        autohideScreen = root.findViewById(R.id.autohide_screen);
        otpKeyListView = root.findViewById(R.id.otp_key_list_view);
        coverView = root.findViewById(R.id.cover_view);
        actionPanel = root.findViewById(R.id.action_panel);
        editButton = root.findViewById(R.id.edit_button);
        addButton = root.findViewById(R.id.add_button);
    }

    /**
     * With a null parent and attachToRoot false, the returned root is attached nowhere, and its
     * own layout_ attributes from the XML get no LayoutParams. The caller decides where the tree
     * goes.
     */
    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }
}
