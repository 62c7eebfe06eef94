/*
 * Wraps the native OTPKEY object, which is initialized with the bytes of a device key before its
 * crypto and network calls are used. getInstance lazily builds one shared, initialized wrapper,
 * while create builds a new one on every call. Both derive the device key through getDeviceKey,
 * whose result is cached in a static field shared by all instances.
 */
package app.otp;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.valmeto.sdk.jni.OTPKEY;

import crypto.SecretUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class OtpCore {

    public OTPKEY core = null;  // Core identifier

    public static String cachedKey = null;
    public static OtpCore instance = null;

    public final int setCryptoKey( byte[] key, int key_len ){
        return this.core.setCryptoKey( key, key_len );
    }

    /*
     * Returns the shared OtpCore, created and initialized on first use.
     */
    public static OtpCore getInstance( Context context ){
        // Singleton instance
        if (instance == null){
            instance = new OtpCore();
            String deviceId = instance.getDeviceKey(context);
            if( instance.core == null ) {
                instance.core = new OTPKEY();
            }
            instance.core.initCore(deviceId.getBytes());
        }

        return instance;
    }

    /*
     * Create new OTPKEY_CORE
     */
    public static OtpCore create( Context context ){
        OtpCore core = new OtpCore();

        String deviceId = core.getDeviceKey(context);
        if( core.core == null ) {
            core.core = new OTPKEY();
        }
        core.core.initCore(deviceId.getBytes());

        return core;
    }

    public final int releaseCryptoKey(){
        return this.core.releaseCryptoKey();
    }

    public final String getDeviceKey( Context context ){
        if( cachedKey == null ) {
            // ANDROID_ID is read only on the first call in a process; later calls reuse cachedKey
            // whatever context is passed.
            String r = Settings.Secure.getString( context.getApplicationContext().getContentResolver(),
                                                  Settings.Secure.ANDROID_ID);

            // 기기 ID를 변환하여 키로 사용하고, 실패하면 원래 값을 쓴다.
            try {
                cachedKey = SecretUtil.encode(SecretUtil.hash(SecretUtil.hash(r)));
            }catch( Exception e ){ cachedKey = r; }
        }

        return cachedKey;
    }

    public final JSONObject decodeJson( byte[] res ){
        if( res == null ) return null;

        try {
            // res holds Base64 text, and the decoded text must be a JSON object, otherwise null is
            // returned.
            String out = new String(Base64.decode(new String(res), Base64.DEFAULT));

            return new JSONObject(out);
        }catch(JSONException e){
            return null;
        }
    }

    public final byte[] httpPost( String URL, byte[] requestData ){
        return this.core.httpPost( URL, requestData, null, 8192, 0 );
    }

    public final String totpCode2( String secret, int mode, int digits, int period ){
        if( secret == null ) return null;
        // Rejects out-of-range arguments with null before reaching native code. The accepted mode
        // values are 1, 256 and 512.
        if( mode != 1 && mode != 256 && mode != 512 ) return null;
        if( digits <  1 || digits > 16 ) return null;
        if( period < 1  || period > 60 ) return null;

        // Uses a fresh OTPKEY without calling initCore, separate from this wrapper's core.
        OTPKEY totp = new OTPKEY();
        return totp.totpCode( secret, mode, digits, period );
    }
}
