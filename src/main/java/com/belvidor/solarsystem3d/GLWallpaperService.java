package com.belvidor.solarsystem3d;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines draw with OpenGL ES 1. Each GLEngine hands its renderer to a
 * GLSurfaceView that is never shown itself: it takes the engine's surface holder as its own, so
 * its GL thread sets up EGL on the wallpaper surface and calls the renderer there.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private final WallpaperGLSurfaceView glSurfaceView = new WallpaperGLSurfaceView();

		public void setRenderer(Renderer renderer) {
			// Textures stay uploaded while the wallpaper is hidden.
			glSurfaceView.setPreserveEGLContextOnPause(true);
			glSurfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			glSurfaceView.setRenderMode(renderMode);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) glSurfaceView.onResume();
			else glSurfaceView.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glSurfaceView.onDestroy();
		}

		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			/** Ends the GL thread, as leaving a window would. */
			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
