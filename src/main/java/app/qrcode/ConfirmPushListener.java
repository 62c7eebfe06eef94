package app.qrcode;

import java.util.Map;

public final class ConfirmPushListener {
    public Map<String, Object> pending;
}
