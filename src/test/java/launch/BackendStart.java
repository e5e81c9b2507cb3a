package launch;

import android.app.Application;

import app.config.ServerUrlConfig;
import backend.StandInBackend;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.tg.appcommon.config.BriroLinConfig;
import com.tg.network.http.BriroLinHttp;
import com.tg.network.socket.http.TGHttp;

import java.io.File;

/**
 * -Dlaunch.backend=stub: starts the backend stand-in (stubs/backend) on a free loopback port and points the app's own
 * host settings at it, as a debug build's server switch does: the API host (pre_sever_url, which the ad config is also
 * read from as pre_sever_open_api_url), the static host and the persistent connection (pre_websocket_url). Without
 * the option nothing changes.
 */
final class BackendStart {

    private BackendStart() {
    }

    /** The started stand-in, or null when the start was not asked for one. */
    static StandInBackend start(Application app) throws Exception {
        String which = System.getProperty("launch.backend", "");
        if (which.isEmpty()) return null;
        if (!"stub".equals(which)) throw new IllegalArgumentException("launch.backend takes stub, not " + which);
        StandInBackend backend = new StandInBackend(new File("stubs/backend/backend/seed.json"));
        String host = backend.host();
        ServerUrlConfig.saveString(app, "pre_sever_open_api_url", host);
        ServerUrlConfig.saveString(app, "pre_static_url", host);
        ServerUrlConfig.saveString(app, "pre_websocket_url", backend.socketUrl());
        BriroLinHttp.setHost(host);
        BriroLinConfig.initStatic();
        EnvironmentProxy.reset();
        CoreBackendService.reset();
        TGHttp.reset();
        return backend;
    }
}
