/*
 * Builds three textured quads (sky, landscape and road) and draws them over two render passes,
 * picking shader sources from the scene through keys in the shader bundle. Call the constructor,
 * then onSurfaceCreated, then draw, because onSurfaceCreated fills the shader strings and textures
 * the constructor leaves empty. SetPref(0, period) swaps the fragment shaders of the sky and
 * landscape quads, while the road keeps the "default" pair. The polygons, shader strings and
 * period are static, so every instance shares them, and each new instance replaces the shared
 * polygons.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.res.Resources;
import android.opengl.Matrix;
import android.os.Bundle;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import javax.microedition.khronos.opengles.GL10;

public class SkyBackground {

    /**
     * Static, so a second SkyBackground rebuilds these quads for all instances; none has a texture
     * or shader until onSurfaceCreated runs.
     */
    private static Polygon skyPolygon;
    private static Polygon roadPolygon;
    private static Polygon landscapePolygon;

    private final KMGE_Scene mCurrentScene;
    private final Bundle mShadersForObjects;
    private final Bundle mTextures;

    /**
     * Filled only in onSurfaceCreated; vertexShaderCode uses the scene's current shader type.
     */
    private static String vertexShaderCode;
    private static String vertexShaderCodeWO;

    private static String fragmentShaderCode2;
    private static String fragmentShaderCode2wo;

    /**
     * The sky effect of the period last set by SetPref(0); with mTimeOfDay it stays in use across
     * later surface and instance recreation.
     */
    private static String fragmentShaderCodeCurrent = null;
    private static String fragmentShaderCodeCurrentwo = null;
    /**
     * Starts at 2, which SetPref maps to the "default" effect because only 1, 3 and 4 pick another
     * key.
     */
    private static int mTimeOfDay = 2;

    /**
     * A fresh array on every draw call; the caller gets this new array back.
     */
    private float[] modelMatrix;

    private boolean mXLargeMode;

    /**
     * screenOffset goes in as the third Polygon argument for all three quads; the other numbers
     * fix each quad's placement and size.
     */
    public SkyBackground(
            float screenOffset,
            final KMGE_Scene scene,
            final Bundle shaderIndexes,
            final Bundle textureIndexes) {

        mCurrentScene = scene;
        mTextures = textureIndexes;
        mShadersForObjects = shaderIndexes;
        // Read once here; SurfaceChanged replaces it later.
        mXLargeMode = KMGE_Scene.getLandscapeMode(mCurrentScene.getContext());

        skyPolygon = new Polygon(0,0.7f ,screenOffset, 8.4f, 4.2f,1.00f , 0.00f, 0.00f, 1.0f);
        roadPolygon = new Polygon(0,0.5f ,screenOffset, 8.8f, 1,1f , 0.00f, 0.00f, 1.0f);
        landscapePolygon = new Polygon(0,-1.05f ,screenOffset, 1f, 1,1f , 0.00f, 0.00f, 1.0f);


    }

    public void onSurfaceCreated(GL10 gl, Resources resources) {
        // All four shader strings come from the effect under "default", or effect 0 when the key
        // is missing, since Bundle.getInt returns 0 for an absent key.
        vertexShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getVertexShader(mCurrentScene.getShaderType());
        // shader type 1: variant used for the sky polygon
        vertexShaderCodeWO =  mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getVertexShader(1);

        fragmentShaderCode2wo =  mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getFragmentShader(1);

        fragmentShaderCode2 =  mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getFragmentShader(mCurrentScene.getShaderType());
        // Reapplies the stored period so a recreated surface keeps the last chosen sky; this also
        // calls SetShaders, before the textures below are set.
        SetPref(0, mTimeOfDay);

        // The "peyzah", "road" and "sky" keys must resolve to scene textures; a missing key reads
        // as index 0.
        landscapePolygon.setTexture(mCurrentScene.getTexture(mTextures.getInt("peyzah")).GetGLTextureName());
        roadPolygon.setTexture(mCurrentScene.getTexture(mTextures.getInt("road")).GetGLTextureName());
        skyPolygon.setTexture(mCurrentScene.getTexture(mTextures.getInt("sky")).GetGLTextureName());

        // Runs again so the shaders are set after all three textures.
        SetShaders();

    }

    /**
     * Pairs each quad with its shaders: the sky uses shader-type-1 sources, the landscape uses the
     * scene's current type, and only these two follow the period through the current fragment
     * fields.
     */
    private void SetShaders(){

        skyPolygon.setShader(vertexShaderCodeWO, fragmentShaderCodeCurrentwo);
        roadPolygon.setShader(vertexShaderCode, fragmentShaderCode2);
        landscapePolygon.setShader(vertexShaderCode, fragmentShaderCodeCurrent);


    }

    /**
     * Only id 0, the time of day, is handled: the period's sky effect ("sky1" morning, "default"
     * day, "sky3" evening, "sky4" night) becomes the current pair. Other ids report false.
     */
    public boolean SetPref(int id, int value) {
        if (id != 0) return false;
        mTimeOfDay = value;
        // Worked example: value 3 gives key "sky3"; value 0, 2 or 5 all fall through to "default";
        // a key missing from the bundle gives effect 0.
        int effect = mShadersForObjects.getInt(value == 1 ? "sky1" : value == 3 ? "sky3" : value == 4 ? "sky4" : "default", 0);
        fragmentShaderCodeCurrent = mCurrentScene.getShaderEffect(effect).getFragmentShader(mCurrentScene.getShaderType());
        fragmentShaderCodeCurrentwo = mCurrentScene.getShaderEffect(effect).getFragmentShader(1);
        SetShaders();
        return true;
    }

    /**
     * Builds a 1.2 scale matrix (z scaled by 0) and draws the quads of the given pass with it;
     * pass 0 draws the sky first, then the landscape over it.
     */
    public float[] draw(GL10 gl, Camera currentView, Light currentLight, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, Resources resources, int pass) {
        modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);

        if ( mXLargeMode ) {
            Matrix.scaleM(modelMatrix, 0, 1.2f, 1.2f, 0);
        } else {
            Matrix.scaleM(modelMatrix, 0, 1.2f, 1.2f, 0);
        }

        // pass 0: sky and landscape, pass 1: road
        if (pass == 0){
            skyPolygon.draw(gl, currentView, currentLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
            landscapePolygon.draw(gl, currentView, currentLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
        }
        if (pass == 1){
            // translateM multiplies after the scale, so the shift is scaled too: -2.9 × 1.2 puts
            // the road 3.48 units down.
            Matrix.translateM(modelMatrix, 0, 0, -2.9f, 0);
            roadPolygon.draw(gl, currentView, currentLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
        }


        // Any pass other than 0 or 1 draws nothing but still returns the scaled matrix.
        return modelMatrix;

    }

    /**
     * Only stores the flag; the parameter shadows the field, hence the use of this.
     */
    public void SurfaceChanged(GL10 gl, boolean mXLargeMode, Resources res) {
        this.mXLargeMode = mXLargeMode;

    }
}
