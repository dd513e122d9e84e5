/*
 * Lets a wallpaper engine render with OpenGL by running a GLSurfaceView whose holder is the
 * engine's own surface holder. GLEngine creates the view in onCreate, so callers can use
 * setEGLContextClientVersion and then setRenderer only after super.onCreate has run. When
 * visibility changes, the engine pauses or resumes the view's rendering, and onDestroy detaches
 * the view.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper whose engine draws through a GLSurfaceView on the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private WallpaperGLSurfaceView mGLSurfaceView;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mGLSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
		}

		public void setEGLContextClientVersion(int version) {
			mGLSurfaceView.setEGLContextClientVersion(version);
		}

		public void setRenderer(Renderer renderer) {
			mGLSurfaceView.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) mGLSurfaceView.onResume();
			else mGLSurfaceView.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLSurfaceView.onDestroy();
		}

		private class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Handing the view the engine's holder makes it draw on the wallpaper surface.
				return getSurfaceHolder();
			}

			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
