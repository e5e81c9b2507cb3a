/*
 * Resolves business-module interfaces to registered implementations. Each module is wrapped in a
 * BusinessModuleFetcher and kept in registration order in a copy-on-write list, so lookups can
 * iterate while other threads register. getBusinessModule returns the first match for the
 * requested type, and getBusinessModuleList returns all matches. The shared instance is created
 * lazily through InstanceHolder and registers itself with the application's global objects.
 */
package com.tg.appcommon.router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGApplicationBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class TGModuleRouter {
    /**
     * Copy-on-write lets getBusinessModule iterate over a snapshot while register adds entries.
     */
    public final CopyOnWriteArrayList<IModuleFetcher> fetchers = new CopyOnWriteArrayList<>();

    public static class InstanceHolder {
        public static TGModuleRouter INSTANCE = new TGModuleRouter();
    }
    public static TGModuleRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public TGModuleRouter() {
        // Needs TGApplicationBase.getInstance() to be usable before the router is first created.
        TGApplicationBase.getInstance().putGlobalObject(TGModuleRouter.class,this);
    }

    public void register(@NonNull IModuleFetcher fetcher) {
        // contains uses equals, which BusinessModuleFetcher bases on its module, so registering
        // the same module twice adds only one entry.
        if (!fetchers.contains(fetcher)) {
            fetchers.add(fetcher);
        }
    }

    public void register(@NonNull IBusinessModule fetcher) {
        register(new BusinessModuleFetcher(fetcher));
    }

    @Nullable
    public <T extends IBusinessModule> T getBusinessModule(Class<T> type) {
        T target = null;
        for (IModuleFetcher fetcher : fetchers) {
            if (fetcher.isa(type)) {
                IBusinessModule m = fetcher.getBusinessModule(type);
                if(type.isInstance(m)) {
                    return type.cast(m);
                }
            }
        }

        return target;
    }

    @Nullable
    public <T extends IBusinessModule> List<T> getBusinessModuleList(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (IModuleFetcher fetcher : fetchers) {
            if (fetcher.isa(type)) {
                IBusinessModule m = fetcher.getBusinessModule(type);
                if(type.isInstance(m)) {
                    list.add(type.cast(m));
                }
            }
        }
        return list;
    }

    public static class BusinessModuleFetcher implements IModuleFetcher {

        /**
         * The wrapped module; isa, getBusinessModule, equals and hashCode all depend on it.
         */
        public  IBusinessModule module;

        public BusinessModuleFetcher(IBusinessModule module) {
            this.module = module;
        }

        @Override
        @Nullable
        public <T extends IBusinessModule> T getBusinessModule(Class<T> type) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
            return null;
        }

        @Override
        public <T extends IBusinessModule> boolean isa(Class<T> type) {
            return type.isInstance(module);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BusinessModuleFetcher that = (BusinessModuleFetcher) o;
            return Objects.equals(module, that.module);
        }

        @Override
        public int hashCode() {
            return Objects.hash(module);
        }
    }
}
