// Stand-in for Flutter's FlutterFragment (io.flutter embedding, not served by Maven Central).
// Shows a plain surface for a cached engine (there is no Flutter renderer here). When its view is
// resumed it reports the Flutter UI as displayed to a host activity that implements
// FlutterUiDisplayListener, and reports it gone when the view goes away.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

public class FlutterFragment extends Fragment {
    static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    static final String ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY = "should_attach_engine_to_activity";
    static final String ARG_RENDER_MODE = "flutterview_render_mode";
    static final String ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode";
    static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";

    private FlutterEngine engine;
    private boolean uiDisplayed;

    public FlutterFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID);
        engine = FlutterEngineCache.getInstance().get(engineId);
        if (engine == null) {
            throw new IllegalStateException("No FlutterEngine cached under id '" + engineId + "'");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        if (TransparencyMode.opaque.name().equals(requireArguments().getString(ARG_TRANSPARENCY_MODE))) {
            surface.setBackgroundColor(0xFFFFFFFF);
        }
        return surface;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null && !uiDisplayed) {
            view.post(() -> {
                if (getView() == null || uiDisplayed) {
                    return;
                }
                uiDisplayed = true;
                Activity host = getActivity();
                if (host instanceof FlutterUiDisplayListener) {
                    ((FlutterUiDisplayListener) host).onFlutterUiDisplayed();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (uiDisplayed) {
            uiDisplayed = false;
            Activity host = getActivity();
            if (host instanceof FlutterUiDisplayListener) {
                ((FlutterUiDisplayListener) host).onFlutterUiNoLongerDisplayed();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (engine != null && requireArguments().getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT)) {
            engine.destroy();
        }
        engine = null;
        super.onDetach();
    }

    /** Back with no Dart routes to pop: nothing to do. */
    public void onBackPressed() {
    }

    public RenderMode getRenderMode() {
        return RenderMode.valueOf(requireArguments().getString(ARG_RENDER_MODE, RenderMode.texture.name()));
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String engineId;
        private boolean shouldAttachEngineToActivity;
        private RenderMode renderMode = RenderMode.texture;
        private TransparencyMode transparencyMode = TransparencyMode.opaque;
        private boolean destroyEngineWithFragment;

        public CachedEngineFragmentBuilder(Class<? extends FlutterFragment> subclass, String engineId) {
            this.fragmentClass = subclass;
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder shouldAttachEngineToActivity(boolean shouldAttachEngineToActivity) {
            this.shouldAttachEngineToActivity = shouldAttachEngineToActivity;
            return this;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            T fragment;
            try {
                fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create " + fragmentClass.getName(), e);
            }
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY, shouldAttachEngineToActivity);
            args.putString(ARG_RENDER_MODE, renderMode.name());
            args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
            args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
