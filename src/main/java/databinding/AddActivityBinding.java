/*
 * Keeps the add/edit form's views as final fields, so screen code reaches each widget without
 * searching the hierarchy again. The class finds and inflates nothing itself. Every reference
 * comes in through its one constructor, and the class adds no behaviour, so a new widget on the
 * form needs a matching field, parameter and assignment here.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_add, looked up by AddActivity.
 */
public final class AddActivityBinding {
    /**
     * Top of the form's hierarchy, typed as ConstraintLayout, so the view passed as root has to be
     * one or the constructor call won't compile.
     */
    public final ConstraintLayout root;
    public final EditText accountEdittext;
    public final Button addButton;
    public final Spinner algorithmSpinner;
    public final ImageButton backButton;
    public final Button confirmButton;
    public final EditText counterEdittext;
    public final LinearLayout counterLinearLayout;
    public final Spinner digitsSpinner;
    public final Button exportButton;
    public final EditText issuerEdittext;
    public final FrameLayout issuerIconFrame;
    public final ImageView issuerIconImageView;
    public final Spinner modeSpinner;
    public final LinearLayout periodLinearLayout;
    public final Spinner periodSpinner;
    public final ImageButton qrscanButton;
    public final EditText secretEdittext;
    public final TextView titleText;
    public final Toolbar toolbar;

    /**
     * Arguments arrive in field order and are stored as given, with no null or type checks, so a
     * view passed as null stays null here and only fails where it is later used. Swapping two
     * arguments of the same type, such as two of the four spinners, compiles but wires the wrong
     * widgets.
     */
    public AddActivityBinding(ConstraintLayout root, EditText accountEdittext, Button addButton,
            Spinner algorithmSpinner, ImageButton backButton, Button confirmButton,
            EditText counterEdittext, LinearLayout counterLinearLayout, Spinner digitsSpinner,
            Button exportButton, EditText issuerEdittext, FrameLayout issuerIconFrame,
            ImageView issuerIconImageView, Spinner modeSpinner, LinearLayout periodLinearLayout,
            Spinner periodSpinner, ImageButton qrscanButton, EditText secretEdittext,
            TextView titleText, Toolbar toolbar) {
        this.root = root;
        this.accountEdittext = accountEdittext;
        this.addButton = addButton;
        this.algorithmSpinner = algorithmSpinner;
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        this.counterEdittext = counterEdittext;
        this.counterLinearLayout = counterLinearLayout;
        this.digitsSpinner = digitsSpinner;
        this.exportButton = exportButton;
        this.issuerEdittext = issuerEdittext;
        this.issuerIconFrame = issuerIconFrame;
        this.issuerIconImageView = issuerIconImageView;
        this.modeSpinner = modeSpinner;
        this.periodLinearLayout = periodLinearLayout;
        this.periodSpinner = periodSpinner;
        this.qrscanButton = qrscanButton;
        this.secretEdittext = secretEdittext;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }
}
