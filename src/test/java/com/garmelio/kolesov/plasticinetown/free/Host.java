package com.garmelio.kolesov.plasticinetown.free;

import android.service.wallpaper.WallpaperService;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The host's part that Robolectric leaves out: the wallpaper system's binding of an engine, and a
 * look at the scene's private state.
 */
public final class Host {
	private Host() {
	}

	/**
	 * An engine as the wallpaper system attaches it (preview or not), created.
	 */
	public static WallpaperService.Engine engine(WallpaperService service, boolean preview) throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	/**
	 * A field along a dotted path, e.g. "mTownObjects.mPlane".
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String path) {
		Object value = owner;
		for (String name : path.split("\\.")) value = ReflectionHelpers.getField(value, name);
		return (T) value;
	}

	/**
	 * The quads reachable from root through the scene's own classes, static fields included.
	 */
	public static List<Polygon> polygons(Object root) {
		List<Polygon> found = new ArrayList<Polygon>();
		collect(root, new IdentityHashMap<Object, Boolean>(), found);
		return found;
	}

	private static void collect(Object value, IdentityHashMap<Object, Boolean> seen, List<Polygon> found) {
		if (value == null || seen.put(value, true) != null) return;
		if (value instanceof Polygon) {
			found.add((Polygon) value);
			return;
		}
		if (value instanceof Object[]) {
			for (Object item : (Object[]) value) collect(item, seen, found);
			return;
		}
		if (!value.getClass().getName().startsWith("com.garmelio.")) return;
		for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields()) {
				if (field.getType().isPrimitive()) continue;
				field.setAccessible(true);
				try {
					collect(field.get(Modifier.isStatic(field.getModifiers()) ? null : value), seen, found);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
	}

	/**
	 * True when a quad under root was drawn in the last frames, with its texture and program.
	 */
	public static boolean drawn(Object root) {
		for (Polygon polygon : polygons(root))
			if ((Integer) get(polygon, "mProgram") != 0 && (Integer) get(polygon, "mTexture") != 0) return true;
		return false;
	}
}
