/*
 * Draws a lamp as two equal quads at one center point: the first is always drawn, and the second
 * is laid over it only while the light is on. A touch inside a box next to the center toggles the
 * light, at most once per 1.5 s, and TurnOnTheLight sets it directly. Textures and shaders come
 * from setShader, and the x position is shifted by the screen offset.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class TownLight {

    private Polygon Polygon1;
    private Polygon Polygon2;
    private float xInitCenter;
    private float yInitCenter;
    private float zInitCenter;
    private float mScreenOffset;
    private long mLastTimeChanged;
    private boolean turnedOnOf = false;


    public TownLight(
            float screenOffset,
            float xCenter, float yCenter, float zCenter,
            float width, float height,
            int texture1, int texture2) {

        // The constructor stores neither screenOffset nor the texture ids; textures come from
        // setShader(int, int, ...) and the offset stays 0 until setScreenOffset is called.
        Polygon1 = new Polygon(0, 0, 0, width, height, 1.00f, 0.00f, 0.00f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        Polygon2 = new Polygon(0, 0, 0, width, height, 1.00f, 0.00f, 0.00f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);

        SetInitTranslateOffsetXYZ(xCenter, yCenter, zCenter);
    }

    public void draw(GL10 gl, Camera currentView, Light currentLight, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix, boolean drawShadow) {
        // Overwrites the caller's modelMatrix array, so its previous contents are lost.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset, yInitCenter, zInitCenter);

        Polygon1.draw(gl, currentView, currentLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);

        if (turnedOnOf) {
            // Uses the same matrix, so the "on" quad lies exactly over the base quad.
            Polygon2.draw(gl, currentView, currentLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
        }
    }

    public void setShader(int texture1, int texture2, String vertexShaderCode, String fragmentShaderCode) {
        Polygon1.setTexture(texture1);
        Polygon1.setShader(vertexShaderCode, fragmentShaderCode);

        Polygon2.setTexture(texture2);
        Polygon2.setShader(vertexShaderCode, fragmentShaderCode);
    }


    public void SetInitTranslateOffsetXYZ(float X, float Y, float Z) {
        this.xInitCenter = X;
        this.yInitCenter = Y;
        this.zInitCenter = Z;
    }

    public void setScreenOffset(float screenOffset) {
        mScreenOffset = screenOffset;
    }

    public void setShader(String vertexShaderCode, String fragmentShaderCode) {
        Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
        Polygon2.setShader(vertexShaderCode, fragmentShaderCode);
    }

    public void OnMotion(int actionID, float x, float y) {
        // The hit box is in scene units relative to the center, with the screen offset ignored and
        // actionID unused. For example, with center (1, 0) a touch must have x in 0.4..0.9 and y
        // in 0.2..0.7.
        if ( (x >= xInitCenter - 0.6f && x <= xInitCenter - 0.1f) &&
                (y >= yInitCenter + 0.2f && y <= yInitCenter + 0.7f) ) {
            long t = SystemClock.elapsedRealtime();
            // debounce toggling to at most once per 1.5 s
            if (t - mLastTimeChanged > 1500){
                turnedOnOf ^= true;
                mLastTimeChanged = t;
            }
        }
    }

    public void TurnOnTheLight(boolean On) {
        // Sets the state without updating mLastTimeChanged, so the next touch is debounced against
        // the last touch toggle only.
        turnedOnOf = On;
    }

}
