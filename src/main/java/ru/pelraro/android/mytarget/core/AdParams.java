package ru.pelraro.android.mytarget.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad params: the slot, the ad formats asked for and custom data params added to the request.
 */
public final class AdParams {
    /**
     * Custom data params; putInto(params) adds them to the request's params.
     */
    public static final class CustomParams extends HashMap<String, String> {
        public final void putInto(Map<String, String> params) {
            params.putAll(this);
        }
    }

    private final int slotId;
    private final ArrayList<String> formats;
    private final CustomParams data = new CustomParams();

    public AdParams(int slotId, String... formats) {
        this.slotId = slotId;
        this.formats = new ArrayList<String>(Arrays.asList(formats));
    }

    /** The slot id. */
    public final int getSlotId() {
        return slotId;
    }

    /** The ad formats. */
    public final List<String> getFormats() {
        return formats;
    }

    /** The custom data params. */
    public final CustomParams getCustomParams() {
        return data;
    }
}
