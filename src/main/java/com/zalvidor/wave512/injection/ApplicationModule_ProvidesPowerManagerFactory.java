/*
 * Supplies Android's PowerManager by calling ApplicationModule.providesPowerManager on every
 * get(), taking no other dependencies and not caching the result.
 */
package com.zalvidor.wave512.injection;

import android.os.PowerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesPowerManagerFactory implements Factory<PowerManager> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesPowerManagerFactory(ApplicationModule applicationModule) {
        this.module = applicationModule;
    }

    @Override
    public PowerManager get() {
        // Delegates to the static helper so the null check is kept in one place.
        return providesPowerManager(this.module);
    }

    public static ApplicationModule_ProvidesPowerManagerFactory create(ApplicationModule applicationModule) {
        return new ApplicationModule_ProvidesPowerManagerFactory(applicationModule);
    }

    public static PowerManager providesPowerManager(ApplicationModule applicationModule) {
        // A null PowerManager from the module triggers a NullPointerException with this message.
        return Preconditions.checkNotNull(applicationModule.providesPowerManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
