/*
 * Identifies a component by a package name plus a suffix token and renders both as one string,
 * which is used as a preferences key. The factory takes the name from the configuration, then from
 * the first package of the calling uid, then from the supplied name. It returns null when none of
 * these yields a package name.
 */
package com.yandex.metrica.impl.component;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yandex.metrica.CounterConfiguration;
import com.yandex.metrica.impl.StringUtils;
import com.yandex.metrica.impl.Utils;

public class ComponentId {
    /**
     * Set once in the constructor; it decides whether toString adds the token.
     */
    private boolean plain;
    private final String name;
    private final String token;

    public ComponentId(String name, String token, boolean plain) {
        this.plain = plain;
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        String name = this.name;
        // a plain id is just the name, otherwise the token is appended
        if (!this.plain) {
            // Example: name "a.b", token "x" and plain false give "a.b_x"; a null token gives
            // "a.b_null" through string concatenation.
            name += "_" + this.token;
        }
        return name;
    }

    /**
     * Returns null when no package name can be resolved, so callers must check the result.
     */
    public static ComponentId create(Context context, final CounterConfiguration counterConfiguration,
                                     final Integer callingUid, final String name) {
        ComponentId componentId = null;

        String packageName = counterConfiguration.getPackageName();

        if (StringUtils.isEmpty(packageName)) {
            // The uid is consulted only when the configuration carries no package name; if several
            // packages share the uid, the first one listed wins.
            if (callingUid != null) {
                int uid = callingUid.intValue();
                final PackageManager packageManager = context.getPackageManager();
                String[] packagesForUid = packageManager.getPackagesForUid(uid);
                if (packagesForUid != null && packagesForUid.length > 0) {
                    packageName = packagesForUid[0];
                } else {
                    packageName = null;
                }
            } else {
                // Without a uid, the supplied name is used as the package name.
                packageName = name;
            }
        }

        if (!StringUtils.isEmpty(packageName)) {
            String suffix = Utils.getComponentSuffix(context, counterConfiguration, packageName);
            componentId = new ComponentId(packageName, suffix, counterConfiguration.hasPlainComponentId());
        }

        return componentId;
    }
}
