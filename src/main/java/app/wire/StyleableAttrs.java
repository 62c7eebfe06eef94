/*
 * Builds, once at class load, fixed tables of attribute resource IDs for a range of widgets, each
 * mixing platform android.R.attr IDs with the app's own R.attr IDs, and keeps a few shared
 * singletons beside them. Instances carry no state: createComponent returns a value from
 * FlagSource, registerComponents forwards to the Firebase analytics connector registrar, the view
 * and reset callbacks do nothing, and checkInterrupted turns a pending thread interrupt into an
 * InterruptedIOException. A static helper maps a small integer KEM id to its algorithm name.
 */
package app.wire;

import android.view.View;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;
import com.valmeto.authenticator.R;

import java.io.InterruptedIOException;

import components.InstanceContainer;
import components.InstanceFactory;
import kotlinx.coroutines.internal.Symbol;
import flags.FlagDefaults;
import flags.FlagHolder;
import flags.ValueSupplier;
import widget.ViewCallback;

/**
 * Implements three callback interfaces at once; every method works only from its arguments and
 * static state, so any instance, including instance and fallbackInstance, behaves the same.
 */
public class StyleableAttrs implements InstanceFactory, ViewCallback, ValueSupplier {

    @Override
    public Object createComponent() {
        // Read for its class-initialization side effect only.
        FlagHolder holder = FlagDefaults.holder;
        // FlagSource.instance.get() is called on every invocation, so the result is whatever that
        // source holds at that moment; nothing is cached in this class.
        return FlagSource.instance.get().getValue();
    }

    @Override
    public Object registerComponents(InstanceContainer container) {
        // Hands the container straight to the registrar's component lambda and returns its result
        // unchanged; this class adds no components of its own.
        return AnalyticsConnectorRegistrar._lambda$getComponents$0(container);
    }

    /**
     * Does nothing with the attached view, so attaching has no effect through this object.
     */
    @Override
    public void onViewAttached(View view) {
    }

    /**
     * Resetting has no effect because the class keeps no state to clear.
     */
    @Override
    public void onReset() {
    }

    /**
     * Returns normally when no interrupt is pending and otherwise reports the interrupt as an
     * InterruptedIOException, which suits callers that declare only IOException.
     */
    public void checkInterrupted() throws InterruptedIOException {
        // Thread.interrupted() both tests and clears the current thread's interrupt flag.
        if (Thread.interrupted()) {
            // Sets the flag again so callers further up, or a later blocking call, still see that
            // the thread was interrupted; without this the interrupt would be lost once the
            // exception is caught.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
    }

    /**
     * Each array lists attribute resource IDs in a fixed order; when an array is handed to
     * Android's obtainStyledAttributes, the returned TypedArray holds each value at the same
     * position as its ID, so an entry's index is the key callers read with, and reordering or
     * inserting entries shifts every later index. In every array, platform IDs come before the
     * app's own IDs.
     */
    public static final int[] appBarLayoutAttrs;
    public static final int[] autoCompleteAttrs;
    public static final int[] bottomSheetAttrs;
    public static final int[] calendarAttrs;
    public static final int[] chipAttrs;
    public static final int[] circleRadiusAttrs;
    public static final int[] clockAttrs;
    public static final int[] clockFaceAttrs;
    public static final int[] compoundButtonAttrs;
    public static final int[] compoundButtonTintAttrs;
    public static final int[] extendedFabAttrs;
    public static final int[] fabBehaviorAttrs;
    public static final int[] fontAttrs;
    public static final int[] foregroundAttrs;
    public static final int[] letterSpacingLineHeightAttrs;
    public static final int[] lineHeightTextAttrs;
    public static final int[] materialButtonAttrs;
    public static final int[] materialThemeAttrs;
    public static final int[] navigationMenuAttrs;
    public static final int[] overlapTopAttrs;
    public static final int[] scrollingLayoutAttrs;
    public static final int[] shapeAttrs;
    public static final int[] shapeCornerAttrs;
    public static final int[] snackbarAttrs;
    public static final int[] textInputAttrs;
    public static final int[] textInputFocusAttrs;
    public static final int[] toggleGroupAttrs;

    /**
     * Declared volatile so a value written by one thread is visible to reads on other threads; the
     * static initializer never assigns it, so it reads as null until other code sets it.
     */
    public static volatile StateHolder stateHolder;
    /**
     * Both shared instances are built in the static initializer; since the class has no instance
     * fields they differ only in object identity.
     */
    public static final StyleableAttrs instance;
    public static final StyleableAttrs fallbackInstance;
    /**
     * One zero-length array shared by all users, so callers needing an empty byte array need not
     * allocate a new one.
     */
    public static final byte[] emptyBytes;
    /**
     * Created once and stored here so every use refers to the same marker object.
     */
    public static final Symbol resumeToken;

    static {
        // Each array is stored in its final field before its slots are filled; code on other
        // threads waits for class initialization to finish, so it never sees a partly filled
        // table.
        int[] resId = new int[8];
        appBarLayoutAttrs = resId;
        // The three platform attributes fill slots 0 to 2 and the five app attributes slots 3 to
        // 7, so index 4 reads expanded.
        resId[0] = android.R.attr.background;
        resId[1] = android.R.attr.touchscreenBlocksFocus;
        resId[2] = android.R.attr.keyboardNavigationCluster;
        resId[3] = R.attr.elevation;
        resId[4] = R.attr.expanded;
        resId[5] = R.attr.liftOnScroll;
        resId[6] = R.attr.liftOnScrollTargetViewId;
        resId[7] = R.attr.statusBarForeground;
        // Three app attributes in alphabetical order; index 1 is layout_scrollFlags.
        int[] resId2 = new int[3];
        scrollingLayoutAttrs = resId2;
        resId2[0] = R.attr.layout_scrollEffect;
        resId2[1] = R.attr.layout_scrollFlags;
        resId2[2] = R.attr.layout_scrollInterpolator;
        // 22 slots: platform attributes at 0 to 2, then 19 app attributes in alphabetical order,
        // so behavior_peekHeight lands at 9 and the shapeAppearance pair closes the list at 20 and
        // 21.
        int[] resId3 = new int[22];
        bottomSheetAttrs = resId3;
        resId3[0] = android.R.attr.maxWidth;
        resId3[1] = android.R.attr.maxHeight;
        resId3[2] = android.R.attr.elevation;
        resId3[3] = R.attr.backgroundTint;
        resId3[4] = R.attr.behavior_draggable;
        resId3[5] = R.attr.behavior_expandedOffset;
        resId3[6] = R.attr.behavior_fitToContents;
        resId3[7] = R.attr.behavior_halfExpandedRatio;
        resId3[8] = R.attr.behavior_hideable;
        resId3[9] = R.attr.behavior_peekHeight;
        resId3[10] = R.attr.behavior_saveFlags;
        resId3[11] = R.attr.behavior_skipCollapsed;
        resId3[12] = R.attr.gestureInsetBottomIgnored;
        resId3[13] = R.attr.marginLeftSystemWindowInsets;
        resId3[14] = R.attr.marginRightSystemWindowInsets;
        resId3[15] = R.attr.marginTopSystemWindowInsets;
        resId3[16] = R.attr.paddingBottomSystemWindowInsets;
        resId3[17] = R.attr.paddingLeftSystemWindowInsets;
        resId3[18] = R.attr.paddingRightSystemWindowInsets;
        resId3[19] = R.attr.paddingTopSystemWindowInsets;
        resId3[20] = R.attr.shapeAppearance;
        resId3[21] = R.attr.shapeAppearanceOverlay;
        // 42 slots: seven platform attributes at 0 to 6, then 35 app attributes from 7 to 41; for
        // example chipIcon sits at 14 and closeIcon at 25.
        int[] resId4 = new int[42];
        chipAttrs = resId4;
        resId4[0] = android.R.attr.textAppearance;
        resId4[1] = android.R.attr.textSize;
        resId4[2] = android.R.attr.textColor;
        resId4[3] = android.R.attr.ellipsize;
        resId4[4] = android.R.attr.maxWidth;
        resId4[5] = android.R.attr.text;
        resId4[6] = android.R.attr.checkable;
        resId4[7] = R.attr.checkedIcon;
        resId4[8] = R.attr.checkedIconEnabled;
        resId4[9] = R.attr.checkedIconTint;
        resId4[10] = R.attr.checkedIconVisible;
        resId4[11] = R.attr.chipBackgroundColor;
        resId4[12] = R.attr.chipCornerRadius;
        resId4[13] = R.attr.chipEndPadding;
        resId4[14] = R.attr.chipIcon;
        resId4[15] = R.attr.chipIconEnabled;
        resId4[16] = R.attr.chipIconSize;
        resId4[17] = R.attr.chipIconTint;
        resId4[18] = R.attr.chipIconVisible;
        resId4[19] = R.attr.chipMinHeight;
        resId4[20] = R.attr.chipMinTouchTargetSize;
        resId4[21] = R.attr.chipStartPadding;
        resId4[22] = R.attr.chipStrokeColor;
        resId4[23] = R.attr.chipStrokeWidth;
        resId4[24] = R.attr.chipSurfaceColor;
        resId4[25] = R.attr.closeIcon;
        resId4[26] = R.attr.closeIconEnabled;
        resId4[27] = R.attr.closeIconEndPadding;
        resId4[28] = R.attr.closeIconSize;
        resId4[29] = R.attr.closeIconStartPadding;
        resId4[30] = R.attr.closeIconTint;
        resId4[31] = R.attr.closeIconVisible;
        resId4[32] = R.attr.ensureMinTouchTargetSize;
        resId4[33] = R.attr.hideMotionSpec;
        resId4[34] = R.attr.iconEndPadding;
        resId4[35] = R.attr.iconStartPadding;
        resId4[36] = R.attr.rippleColor;
        resId4[37] = R.attr.shapeAppearance;
        resId4[38] = R.attr.shapeAppearanceOverlay;
        resId4[39] = R.attr.showMotionSpec;
        resId4[40] = R.attr.textEndPadding;
        resId4[41] = R.attr.textStartPadding;
        // Two app attributes only, with no platform ones.
        int[] resId5 = new int[2];
        clockFaceAttrs = resId5;
        resId5[0] = R.attr.clockFaceBackgroundColor;
        resId5[1] = R.attr.clockNumberTextColor;
        // Shares materialCircleRadius with circleRadiusAttrs, where it sits at 0 rather than 1 as
        // here; the index to read depends on which array was passed.
        int[] resId6 = new int[3];
        clockAttrs = resId6;
        resId6[0] = R.attr.clockHandColor;
        resId6[1] = R.attr.materialCircleRadius;
        resId6[2] = R.attr.selectorSize;
        // Built with array initializers instead of slot-by-slot writes; the order is just as
        // fixed, and behavior_autoHide is index 0 in both arrays.
        extendedFabAttrs = new int[] { R.attr.behavior_autoHide, R.attr.behavior_autoShrink };
        fabBehaviorAttrs = new int[] { R.attr.behavior_autoHide };
        // Two platform attributes followed by one app attribute at index 2.
        int[] resId7 = new int[3];
        foregroundAttrs = resId7;
        resId7[0] = android.R.attr.foreground;
        resId7[1] = android.R.attr.foregroundGravity;
        resId7[2] = R.attr.foregroundInsidePadding;
        // Platform inputType and popupElevation at 0 and 1, then four app attributes at 2 to 5.
        int[] resId8 = new int[6];
        autoCompleteAttrs = resId8;
        resId8[0] = android.R.attr.inputType;
        resId8[1] = android.R.attr.popupElevation;
        resId8[2] = R.attr.simpleItemLayout;
        resId8[3] = R.attr.simpleItemSelectedColor;
        resId8[4] = R.attr.simpleItemSelectedRippleColor;
        resId8[5] = R.attr.simpleItems;
        // 22 slots: six platform attributes at 0 to 5, including four separate inset edges, then
        // 16 app attributes; cornerRadius is at 8 and strokeWidth at 20.
        int[] resId9 = new int[22];
        materialButtonAttrs = resId9;
        resId9[0] = android.R.attr.background;
        resId9[1] = android.R.attr.insetLeft;
        resId9[2] = android.R.attr.insetRight;
        resId9[3] = android.R.attr.insetTop;
        resId9[4] = android.R.attr.insetBottom;
        resId9[5] = android.R.attr.checkable;
        resId9[6] = R.attr.backgroundTint;
        resId9[7] = R.attr.backgroundTintMode;
        resId9[8] = R.attr.cornerRadius;
        resId9[9] = R.attr.elevation;
        resId9[10] = R.attr.icon;
        resId9[11] = R.attr.iconGravity;
        resId9[12] = R.attr.iconPadding;
        resId9[13] = R.attr.iconSize;
        resId9[14] = R.attr.iconTint;
        resId9[15] = R.attr.iconTintMode;
        resId9[16] = R.attr.rippleColor;
        resId9[17] = R.attr.shapeAppearance;
        resId9[18] = R.attr.shapeAppearanceOverlay;
        resId9[19] = R.attr.strokeColor;
        resId9[20] = R.attr.strokeWidth;
        resId9[21] = R.attr.toggleCheckedStateOnClick;
        // Three app attributes, with checkedButton at index 0.
        int[] resId10 = new int[3];
        toggleGroupAttrs = resId10;
        resId10[0] = R.attr.checkedButton;
        resId10[1] = R.attr.selectionRequired;
        resId10[2] = R.attr.singleSelection;
        // One platform attribute at 0 followed by nine app attributes; rangeFillColor is at 6.
        int[] resId11 = new int[10];
        calendarAttrs = resId11;
        resId11[0] = android.R.attr.windowFullscreen;
        resId11[1] = R.attr.dayInvalidStyle;
        resId11[2] = R.attr.daySelectedStyle;
        resId11[3] = R.attr.dayStyle;
        resId11[4] = R.attr.dayTodayStyle;
        resId11[5] = R.attr.nestedScrollable;
        resId11[6] = R.attr.rangeFillColor;
        resId11[7] = R.attr.yearSelectedStyle;
        resId11[8] = R.attr.yearStyle;
        resId11[9] = R.attr.yearTodayStyle;
        // The same four platform inset attributes as materialButtonAttrs, but here at indexes 0 to
        // 3 rather than 1 to 4.
        int[] resId12 = new int[10];
        navigationMenuAttrs = resId12;
        resId12[0] = android.R.attr.insetLeft;
        resId12[1] = android.R.attr.insetRight;
        resId12[2] = android.R.attr.insetTop;
        resId12[3] = android.R.attr.insetBottom;
        resId12[4] = R.attr.itemFillColor;
        resId12[5] = R.attr.itemShapeAppearance;
        resId12[6] = R.attr.itemShapeAppearanceOverlay;
        resId12[7] = R.attr.itemStrokeColor;
        resId12[8] = R.attr.itemStrokeWidth;
        resId12[9] = R.attr.itemTextColor;
        // 11 slots with the platform button attribute alone at 0; errorShown sits at 9.
        int[] resId13 = new int[11];
        compoundButtonAttrs = resId13;
        resId13[0] = android.R.attr.button;
        resId13[1] = R.attr.buttonCompat;
        resId13[2] = R.attr.buttonIcon;
        resId13[3] = R.attr.buttonIconTint;
        resId13[4] = R.attr.buttonIconTintMode;
        resId13[5] = R.attr.buttonTint;
        resId13[6] = R.attr.centerIfNoTextEnabled;
        resId13[7] = R.attr.checkedState;
        resId13[8] = R.attr.errorAccessibilityLabel;
        resId13[9] = R.attr.errorShown;
        resId13[10] = R.attr.useMaterialThemeColors;
        // Repeats buttonTint and useMaterialThemeColors from compoundButtonAttrs, at 0 and 1 here
        // versus 5 and 10 there.
        int[] resId14 = new int[2];
        compoundButtonTintAttrs = resId14;
        resId14[0] = R.attr.buttonTint;
        resId14[1] = R.attr.useMaterialThemeColors;
        // The shapeAppearance pair alone; several longer arrays hold the same two IDs at other
        // indexes.
        int[] resId15 = new int[2];
        shapeAttrs = resId15;
        resId15[0] = R.attr.shapeAppearance;
        resId15[1] = R.attr.shapeAppearanceOverlay;
        // Holds both the platform lineHeight at index 1 and the app's own lineHeight at index 2;
        // they are different IDs, so each needs its own slot.
        int[] resId16 = new int[3];
        letterSpacingLineHeightAttrs = resId16;
        resId16[0] = android.R.attr.letterSpacing;
        resId16[1] = android.R.attr.lineHeight;
        resId16[2] = R.attr.lineHeight;
        // Same layout as letterSpacingLineHeightAttrs except that slot 0 is textAppearance instead
        // of letterSpacing.
        int[] resId17 = new int[3];
        lineHeightTextAttrs = resId17;
        resId17[0] = android.R.attr.textAppearance;
        resId17[1] = android.R.attr.lineHeight;
        resId17[2] = R.attr.lineHeight;
        // Single-entry arrays, so their one value is always read at index 0.
        circleRadiusAttrs = new int[] { R.attr.materialCircleRadius };
        overlapTopAttrs = new int[] { R.attr.behavior_overlapTop };
        // Ten app attributes: the general cornerFamily and cornerSize at 0 and 5, each followed by
        // its four per-corner variants.
        int[] resId18 = new int[10];
        shapeCornerAttrs = resId18;
        resId18[0] = R.attr.cornerFamily;
        resId18[1] = R.attr.cornerFamilyBottomLeft;
        resId18[2] = R.attr.cornerFamilyBottomRight;
        resId18[3] = R.attr.cornerFamilyTopLeft;
        resId18[4] = R.attr.cornerFamilyTopRight;
        resId18[5] = R.attr.cornerSize;
        resId18[6] = R.attr.cornerSizeBottomLeft;
        resId18[7] = R.attr.cornerSizeBottomRight;
        resId18[8] = R.attr.cornerSizeTopLeft;
        resId18[9] = R.attr.cornerSizeTopRight;
        // Platform maxWidth at 0, then nine app attributes in alphabetical order.
        int[] resId19 = new int[10];
        snackbarAttrs = resId19;
        resId19[0] = android.R.attr.maxWidth;
        resId19[1] = R.attr.actionTextColorAlpha;
        resId19[2] = R.attr.animationMode;
        resId19[3] = R.attr.backgroundOverlayColorAlpha;
        resId19[4] = R.attr.backgroundTint;
        resId19[5] = R.attr.backgroundTintMode;
        resId19[6] = R.attr.elevation;
        resId19[7] = R.attr.maxActionInlineWidth;
        resId19[8] = R.attr.shapeAppearance;
        resId19[9] = R.attr.shapeAppearanceOverlay;
        // 16 slots: twelve platform text attributes at 0 to 11, then four app attributes at 12 to
        // 15; fontFamily appears twice, as the platform ID at 10 and the app ID at 12.
        int[] resId20 = new int[16];
        fontAttrs = resId20;
        resId20[0] = android.R.attr.textSize;
        resId20[1] = android.R.attr.typeface;
        resId20[2] = android.R.attr.textStyle;
        resId20[3] = android.R.attr.textColor;
        resId20[4] = android.R.attr.textColorHint;
        resId20[5] = android.R.attr.textColorLink;
        resId20[6] = android.R.attr.shadowColor;
        resId20[7] = android.R.attr.shadowDx;
        resId20[8] = android.R.attr.shadowDy;
        resId20[9] = android.R.attr.shadowRadius;
        resId20[10] = android.R.attr.fontFamily;
        resId20[11] = android.R.attr.textFontWeight;
        resId20[12] = R.attr.fontFamily;
        resId20[13] = R.attr.fontVariationSettings;
        resId20[14] = R.attr.textAllCaps;
        resId20[15] = R.attr.textLocale;
        textInputFocusAttrs = new int[] { R.attr.textInputLayoutFocusedRectEnabled };
        // The longest table, 67 slots: seven platform attributes at 0 to 6, then 60 app attributes
        // from 7 to 66 in alphabetical order; for example counterMaxLength is at 19, hintEnabled
        // at 43 and suffixTextColor at 66.
        int[] resId21 = new int[67];
        textInputAttrs = resId21;
        resId21[0] = android.R.attr.enabled;
        resId21[1] = android.R.attr.textColorHint;
        resId21[2] = android.R.attr.maxWidth;
        resId21[3] = android.R.attr.minWidth;
        resId21[4] = android.R.attr.hint;
        resId21[5] = android.R.attr.maxEms;
        resId21[6] = android.R.attr.minEms;
        resId21[7] = R.attr.boxBackgroundColor;
        resId21[8] = R.attr.boxBackgroundMode;
        resId21[9] = R.attr.boxCollapsedPaddingTop;
        resId21[10] = R.attr.boxCornerRadiusBottomEnd;
        resId21[11] = R.attr.boxCornerRadiusBottomStart;
        resId21[12] = R.attr.boxCornerRadiusTopEnd;
        resId21[13] = R.attr.boxCornerRadiusTopStart;
        resId21[14] = R.attr.boxStrokeColor;
        resId21[15] = R.attr.boxStrokeErrorColor;
        resId21[16] = R.attr.boxStrokeWidth;
        resId21[17] = R.attr.boxStrokeWidthFocused;
        resId21[18] = R.attr.counterEnabled;
        resId21[19] = R.attr.counterMaxLength;
        resId21[20] = R.attr.counterOverflowTextAppearance;
        resId21[21] = R.attr.counterOverflowTextColor;
        resId21[22] = R.attr.counterTextAppearance;
        resId21[23] = R.attr.counterTextColor;
        resId21[24] = R.attr.endIconCheckable;
        resId21[25] = R.attr.endIconContentDescription;
        resId21[26] = R.attr.endIconDrawable;
        resId21[27] = R.attr.endIconMode;
        resId21[28] = R.attr.endIconTint;
        resId21[29] = R.attr.endIconTintMode;
        resId21[30] = R.attr.errorContentDescription;
        resId21[31] = R.attr.errorEnabled;
        resId21[32] = R.attr.errorIconDrawable;
        resId21[33] = R.attr.errorIconTint;
        resId21[34] = R.attr.errorIconTintMode;
        resId21[35] = R.attr.errorTextAppearance;
        resId21[36] = R.attr.errorTextColor;
        resId21[37] = R.attr.expandedHintEnabled;
        resId21[38] = R.attr.helperText;
        resId21[39] = R.attr.helperTextEnabled;
        resId21[40] = R.attr.helperTextTextAppearance;
        resId21[41] = R.attr.helperTextTextColor;
        resId21[42] = R.attr.hintAnimationEnabled;
        resId21[43] = R.attr.hintEnabled;
        resId21[44] = R.attr.hintTextAppearance;
        resId21[45] = R.attr.hintTextColor;
        resId21[46] = R.attr.passwordToggleContentDescription;
        resId21[47] = R.attr.passwordToggleDrawable;
        resId21[48] = R.attr.passwordToggleEnabled;
        resId21[49] = R.attr.passwordToggleTint;
        resId21[50] = R.attr.passwordToggleTintMode;
        resId21[51] = R.attr.placeholderText;
        resId21[52] = R.attr.placeholderTextAppearance;
        resId21[53] = R.attr.placeholderTextColor;
        resId21[54] = R.attr.prefixText;
        resId21[55] = R.attr.prefixTextAppearance;
        resId21[56] = R.attr.prefixTextColor;
        resId21[57] = R.attr.shapeAppearance;
        resId21[58] = R.attr.shapeAppearanceOverlay;
        resId21[59] = R.attr.startIconCheckable;
        resId21[60] = R.attr.startIconContentDescription;
        resId21[61] = R.attr.startIconDrawable;
        resId21[62] = R.attr.startIconTint;
        resId21[63] = R.attr.startIconTintMode;
        resId21[64] = R.attr.suffixText;
        resId21[65] = R.attr.suffixTextAppearance;
        resId21[66] = R.attr.suffixTextColor;
        // Three slots: platform textAppearance at 0, then enforceMaterialTheme at 1 and
        // enforceTextAppearance at 2.
        materialThemeAttrs = new int[] { android.R.attr.textAppearance, R.attr.enforceMaterialTheme, R.attr.enforceTextAppearance };

        emptyBytes = new byte[0];
        // The instances are created inside the class's own static initializer; this works because
        // the constructor runs no code and reads none of the static fields.
        instance = new StyleableAttrs();
        fallbackInstance = new StyleableAttrs();
        resumeToken = new Symbol("RESUME_TOKEN");
    }

    /**
     * Maps a numeric KEM id to a name by exact match: 3 to 6 give the four DHKEM names, 2 gives
     * KEM_UNKNOWN, and any other value, such as 0, 1, 7 or a negative number, falls to
     * UNRECOGNIZED, so the result is never null.
     */
    public static String kemAlgorithmName(int kemId) {
        return switch (kemId) {
            case 2 -> "KEM_UNKNOWN";
            case 3 -> "DHKEM_X25519_HKDF_SHA256";
            case 4 -> "DHKEM_P256_HKDF_SHA256";
            case 5 -> "DHKEM_P384_HKDF_SHA384";
            case 6 -> "DHKEM_P521_HKDF_SHA512";
            // The default arm also makes the switch exhaustive, so an id without a case still
            // yields a string rather than an error.
            default -> "UNRECOGNIZED";
        };
    }
}
