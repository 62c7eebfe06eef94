/*
 * Holds one OTP account's settings and converts them to and from JSON. The JSON constructor reads
 * the same twelve keys that toJson writes. The other methods work on two fields. icon is a PNG
 * data URI that can be downscaled in place. mode, for push accounts, is a ';'-separated string
 * whose fifth field is a Base64 payload of newline-separated lines. count is read as an expiry
 * time in epoch seconds by daysLeft and isExpired.
 */
package app.otp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import crypto.SecretUtil;

import util.Validator;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class OtpAccount {
    public Integer accountId=0;
    public String  issuer="OTPKEY";
    public String  account="NONAME";
    public String  secret ="";
    public String  algorithm = "SHA1";
    public Integer digits = 6;
    public Integer period = 30;
    public String  mode = "totp";
    public Long count = 0L;
    public String  icon = "";
    public Integer appear = 0;
    public Integer index = 0;

    /**
     * issuer, account and secret are required, so a missing one throws JSONException. The other
     * keys fall back to defaults: for example, an object without digits yields 6.
     */
    public OtpAccount(JSONObject json ) throws JSONException {
        if( json.has("id") )        this.accountId = json.getInt("id");

        this.issuer =       json.getString("issuer");
        this.account =      json.getString("account");
        this.secret =       json.getString("secret");
        this.algorithm =    json.has("algorithm") ? json.getString("algorithm") : "SHA1";
        this.digits =       json.has("digits")? json.getInt("digits") : 6;
        this.period =       json.has("period")? json.getInt("period") : 30;
        this.mode =         json.has("mode") ? json.getString("mode") : "totp";
        this.count =        json.has("count")? json.getLong("count") : 0;
        this.icon =         json.has("icon") ? json.getString("icon"):"";

        if( json.has("appear") )    this.appear = json.getInt("appear");
        if( json.has("index") )     this.index = json.getInt("index");
    }

    public OtpAccount( Integer accountId, String issuer, String account, String secret,
                       String algorithm, Integer digits, Integer period, String mode,
                       Long count, String icon, Integer appear, Integer index) {
        this.accountId = accountId;
        this.issuer = issuer;
        this.account = account;
        this.secret = secret;
        this.algorithm = algorithm;
        this.digits = digits;
        this.period = period;
        this.mode = mode;
        this.count = count;
        this.icon = icon;
        this.appear = appear;
        this.index = index;
    }

    public final JSONObject toJson(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("id",this.accountId);
            obj.put("issuer",this.issuer);
            obj.put("account",this.account);
            obj.put("secret",this.secret);
            obj.put("algorithm",this.algorithm);
            obj.put("digits",this.digits);
            obj.put("period",this.period);
            obj.put("mode",this.mode);
            obj.put("count",this.count);
            obj.put("icon",this.icon);
            obj.put("appear",this.appear);
            obj.put("index",this.index);
            return obj;
        }catch (JSONException e){
            // put only fails on NaN or infinite numbers, which these boxed integer fields cannot
            // hold, so the checked exception is rethrown unchecked rather than declared.
            throw sneakyThrow(e);
        }
    }

    // checked 예외를 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final boolean scaleIcon( int max ){
        String prefix = "data:image/png;base64,";
        // Returns false and leaves icon unchanged when it is not a PNG data URI, cannot be
        // decoded, or is already at most max pixels wide.
        if( this.icon == null || !this.icon.startsWith(prefix) ) return false;

        String imageData = this.icon.substring(prefix.length());
        // Decodes only the text after the first comma of the remainder. When there is no comma,
        // indexOf returns -1 and the substring starts at 0, so all of it is decoded.
        byte[] decoded = android.util.Base64.decode(imageData.substring(imageData.indexOf(",") + 1), android.util.Base64.DEFAULT);

        android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeByteArray( decoded, 0, decoded.length );
        if( bmp == null || bmp.getWidth() <= max ){
            return false;
        }

        // Width becomes max and height keeps the aspect ratio: a 400x200 image with max 100 gives
        // 100/(400/200) = 50, truncated to int.
        bmp = android.graphics.Bitmap.createScaledBitmap( bmp, max, (int)(max/((float)bmp.getWidth()/bmp.getHeight())),false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress( android.graphics.Bitmap.CompressFormat.PNG, 100, baos);

        // Base64.DEFAULT wraps the encoded text with line breaks.
        this.icon = "data:image/png;base64," + android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);

        return true;
    }

    public final boolean isPush(){
        return (null == this.mode) ? false : this.mode.startsWith("push;");
    }

    public final boolean hasPushPayload(){
        if( !this.isPush() ) return false;
        // A payload exists only when mode has at least five ';'-separated fields, as in
        // push;a;b;c;payload. Fields past the fifth are ignored by the getters.
        return this.mode.split(";").length >= 5;
    }

    public final String getPushPayload(){
        if( !this.hasPushPayload() ) return null;

        String payload = ( this.mode.split(";"))[4];
        // Newlines are removed because the java.util basic decoder used by getPushPayloadLine
        // rejects them.
        return payload.replace("\n","");
    }

    public final String getPushPayloadLine( int no ){
        String payload = this.getPushPayload();
        if( null == payload ) return null;

        byte[] decoded = java.util.Base64.getDecoder().decode(payload);
        // Bytes are turned into text with the platform default charset.
        String decodedOrigin = new String(decoded);

        String[] lines = decodedOrigin.split("\n");
        // Returns null when the payload has no line at index no: for example, no = 3 with three
        // lines.
        if( lines.length <= no ) return null;

        return lines[no];
    }

    public final String getPushParam(String param){
        int i = "etoken".equals(param) ? 0 : ( "action".equals(param) ? 1 : ("posturl".equals(param) ? 2 : -1));
        if( i == -1 ) return null;

        return this.getPushPayloadLine( i );
    }

    public final String getPushResponse(){
        if( !this.hasPushPayload() ) return null;

        String[] splits = this.mode.split(";");
        if( splits.length <= 4 ) return null;

        String payload = this.getPushPayloadLine( 0 );
        if( !Validator.isNotEmpty(payload) ) return null;

        String orgn =  splits[0]+splits[1]+splits[2]+splits[3]+payload;
        try {
            return SecretUtil.stripPadding(SecretUtil.encode(SecretUtil.hash(orgn)));
        }catch (Exception e){
            return null;
            // 작업에 실패할 시 null 을 리턴한다.
        }
    }

    public final void setPushPayload( String payload ){
        if( !this.isPush() ) return;

        String[] splits = this.mode.split(";");
        // Keeps the first four fields and drops any old payload. mode must have at least four
        // fields, or the indexing throws ArrayIndexOutOfBoundsException.
        this.mode = splits[0]+';'+splits[1]+';'+splits[2]+';'+splits[3];
        if( payload != null ){
            // A null payload leaves mode without a fifth field, so hasPushPayload then returns
            // false.
            this.mode = this.mode+';'+payload.replace("\n","");
        }
    }

    public final int daysLeft(){
        Long curr = System.currentTimeMillis()/1000;
        // Integer division truncates toward zero, then one is added. An expiry 2.5 days ahead
        // gives 2+1 = 3, and an expiry one hour past gives 0+1 = 1.
        return (int)((this.count-curr)/(24*60*60)+1);
    }

    public final boolean isExpired(){
        if( !this.isPush() && !this.isQrs() ) return false;
        // Only push and qrs accounts can expire. daysLeft drops below zero only once count lies at
        // least two full days in the past.
        return this.daysLeft() < 0;
    }

    public final boolean signData( Context context ){
        //  기기 고유정보로 서명한다.
        OtpCore core = OtpCore.create(context);

        String strSign = "OTPKEY";
        byte[] bufSign = strSign.getBytes();
        int[] sizeCrypt = new int[1];
        byte[] bufCrypt = new byte[2048];

        // Signs the fixed bytes of "OTPKEY" with a freshly initialized core, using secret. The
        // signature written to bufCrypt is discarded, and only a return code of 0 counts as
        // success.
        int ret = core.core.dataSignPrivateKey( bufSign, bufSign.length, bufCrypt, sizeCrypt, this.secret, null, 1);
        return ret == 0;
    }

    public final boolean isQrs(){
        return (null == this.mode) ? false : this.mode.startsWith("qrs;");
    }
}
