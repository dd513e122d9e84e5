/*
 * Uploads a drawable resource or a Bitmap into an OpenGL ES 2.0 2D texture and keeps its GL name.
 * The constructors differ only in the source and in whether a fallback resource is tried. A name
 * of 0 means the load failed: the fallback is tried next, and then a RuntimeException is thrown.
 * Both loaders bind the new texture, set linear magnification and repeat wrapping, upload level 0,
 * and build mipmaps unless noMipma is true. GLES calls need a current GL context on the calling
 * thread.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class Texture {

    /**
     * GL texture name; non-zero once any constructor returns.
     */
    private int name;

    public Texture(GL10 gl, Resources resources, int resourceId) {
        GLES20.glGenTextures(1, new int[1], 0);

        // loadTexture gives 0 only when glGenTextures returned no handle.
        name = loadTexture(resources, resourceId, false);

        if (name == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }

    public Texture(GL10 gl, Resources resources, int resourceId, boolean noMipma) {
        GLES20.glGenTextures(1, new int[1], 0);

        name = loadTexture(resources, resourceId, noMipma);

        if (name == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }

    public Texture(GL10 gl, Bitmap bitmap, boolean noMipma) {
        GLES20.glGenTextures(1, new int[1], 0);

        name = loadTextureBMP(bitmap, noMipma);

        if (name == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }


    /**
     * The fallback resource is decoded only when the first load returns 0.
     */
    public Texture(GL10 gl, Resources resources, int resourceId, int fallbackResourceId, boolean noMipma) {
        GLES20.glGenTextures(1, new int[1], 0);

        name = loadTexture(resources, resourceId, noMipma);

        if (name == 0) {
            name = loadTexture(resources, fallbackResourceId, noMipma);
        }

        if (name == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }

    /**
     * loadTextureBMP does not recycle the bitmap, so the caller keeps ownership of it; a fallback
     * resource load does recycle its own decoded bitmap.
     */
    public Texture(GL10 gl, Resources resources, Bitmap bitmap, int fallbackResourceId, boolean noMipma) {
        GLES20.glGenTextures(1, new int[1], 0);

        name = loadTextureBMP(bitmap, noMipma);

        if (name == 0) {
            name = loadTexture(resources, fallbackResourceId, noMipma);
        }

        if (name == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }

    public int getName() {
        return name;
    }


    /**
     * Creates a texture from an already decoded bitmap and returns its GL name, or 0 when no
     * handle was generated. The texture stays bound to GL_TEXTURE_2D afterwards.
     */
    public static int loadTextureBMP(Bitmap bitmap, boolean noMipma) {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

            // Set filtering
            if (noMipma) {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            } else {
                // Trilinear filtering samples mipmap levels, which is why glGenerateMipmap must
                // run after the upload whenever this branch is taken.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            }

            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // Set wrap type
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            // REPEAT lets texture coordinates outside 0..1 tile the image.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            if (!noMipma) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
        }

        return textureHandle[0];
    }


    public static int loadTexture(Resources resources, int resourceId, boolean noMipma) {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the stored pixel size instead of scaling for screen density, so the
            // texture matches the image file exactly.
            options.inScaled = false;   // No pre-scaling

            // Read in the resource
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

            // Set filtering
            if (noMipma) {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            } else {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            }

            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // Set wrap type
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // Recycle the bitmap, since its data has been loaded into OpenGL.
            bitmap.recycle();

            if (!noMipma) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
        }


        // Returns 0 when no handle was generated, which is the failure signal the constructors
        // test for.
        return textureHandle[0];
    }
}
