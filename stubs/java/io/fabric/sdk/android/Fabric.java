/*
 * Stand-in for Fabric, which is not served here: with() initialises the kits it is given and
 * keeps them, one per kit class.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static final Map<Class<?>, Kit> kits = new LinkedHashMap<>();

    public static Fabric with(Context context, Kit... given) {
        for (Kit kit : given) {
            kit.initialize(context);
            kits.put(kit.getClass(), kit);
        }
        return new Fabric();
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
