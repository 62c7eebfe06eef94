package app.otpkey.ui;

import java.util.List;

import elnoren.OtpKeyData;

/**
 * Carries the generic type List<? extends OtpKeyData>.
 */
public final class OtpKeyListType extends u7.a_2<List<? extends OtpKeyData>> {
}
