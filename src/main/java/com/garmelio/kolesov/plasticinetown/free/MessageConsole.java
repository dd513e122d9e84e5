/*
 * Draws one textured polygon with a shader pair whose output color is the vertex color times a
 * texture sample. The constructor writes the shader sources and builds the Polygon;
 * onSurfaceCreated must then load the texture and attach texture and shaders before draw is
 * called. draw gives the polygon a new identity model matrix each frame and returns that matrix to
 * the caller. The shader strings and the polygon are static, so every construction replaces what
 * all instances draw.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.res.Resources;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class MessageConsole {
    /**
     * Static like polygon below, so a new MessageConsole overwrites these for every instance.
     */
    private static String vertexShaderCode;
    private static String fragmentShaderCode1;
    private static Polygon polygon;
    private float[] modelConsoleMatrix; 
    
    public MessageConsole(float size, Resources resources, boolean MirrorMap) {
        vertexShaderCode = "uniform mat4 u_modelViewProjectionMatrix;" +
                "attribute vec3 a_vertex;" +
                "attribute vec3 a_normal;" +
                "attribute vec4 a_color;" +
                "attribute vec2 a_texcoord;" +
                
                "varying vec3 v_vertex;" +
                "varying vec3 v_normal;" +
                "varying vec4 v_color;" +
                "varying vec2 v_texcoord;" +
               
                "void main() {" +
                "v_vertex=a_vertex;" +
                "vec3 n_normal=normalize(a_normal);" +
                "v_normal=n_normal;" +
                "v_color=a_color;"+
                "v_texcoord=a_texcoord;"+
                "gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);" +
                "}";

        // The final color is the interpolated vertex color multiplied by the texture sample at
        // v_texcoord.
        fragmentShaderCode1 =
                "precision mediump float;" +
                "uniform sampler2D u_texture; \n"+
                "uniform vec3 u_camera;"+
                "uniform vec3 u_lightPosition;"+
                "varying vec3 v_vertex;" +
                "varying vec3 v_normal;" +
                "varying vec4 v_color;" +
                "varying vec2 v_texcoord;" +
                "void main() {"+
                "vec3 n_normal=normalize(v_normal);"+
                "vec3 lightvector = normalize(u_lightPosition - v_vertex);" +
                "vec3 lookvector = normalize(u_camera - v_vertex);" +
                "gl_FragColor = v_color * texture2D(u_texture, v_texcoord);"+
                "}";
        
        polygon = new Polygon(0f, 0f, size, 3f, 1.5f, 1.0f,0.0f,0f, 1);
        
    }
    
    /**
     * Must run after the GL context exists; the texture is loaded again on each surface creation
     * because a new OpenGL ES context does not keep earlier textures.
     */
    public void onSurfaceCreated(GL10 gl, Resources resources){
        Texture texture = new Texture(gl,resources, R.drawable.nezekonnoe,true);
        polygon.setTexture(texture.getName());
        polygon.setShader(vertexShaderCode, fragmentShaderCode1);

    }

    
    public float[] draw(GL10 gl,Camera camera,Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix,float[] modelViewMatrix,float[] viewMatrix,Resources resources, int textTuorCurTime){
    	// A new array is allocated on every call, so a matrix returned earlier is not changed by
    	// later frames.
    	modelConsoleMatrix = new float[16];
        Matrix.setIdentityM(modelConsoleMatrix, 0);
    	polygon.draw(gl,camera, light, modelViewProjectionMatrix,projectionMatrix,modelViewMatrix,viewMatrix,modelConsoleMatrix);

    	return modelConsoleMatrix;
    }
    
    public void OnMotion (int mLevelID, float values0, float values1){
        
    }
}
