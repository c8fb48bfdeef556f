package ru.pelraro.android.mytarget.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad params: the slot, the ad formats asked for and custom data params added to the request.
 */
public final class b {
    /**
     * Custom data params; a(params) adds them to the request's params.
     */
    public static final class a extends HashMap<String, String> {
        public final void a(Map<String, String> params) {
            params.putAll(this);
        }
    }

    private final int slotId;
    private final ArrayList<String> formats;
    private final a data = new a();

    public b(int slotId, String... formats) {
        this.slotId = slotId;
        this.formats = new ArrayList<String>(Arrays.asList(formats));
    }

    /** The slot id. */
    public final int a() {
        return slotId;
    }

    /** The ad formats. */
    public final List<String> b() {
        return formats;
    }

    /** The custom data params. */
    public final a c() {
        return data;
    }
}
