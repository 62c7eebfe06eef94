package app.otpkey.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import elnoren.OtpKeyData;

/**
 * Carries the generic type List<? extends OtpKeyData>.
 */
public final class OtpKeyListType extends TypeToken<List<? extends OtpKeyData>> {
}
