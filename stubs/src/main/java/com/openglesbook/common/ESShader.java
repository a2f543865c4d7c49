// A small stand-in written for this project for the helper package the game imports
// (com.openglesbook.common). It holds only the members the game calls.
package com.openglesbook.common;

import android.opengl.GLES20;
import android.util.Log;

public class ESShader
{
	private static final String TAG = "ESShader";

	/**
	 * Compiles one shader of the given type. Returns 0 and logs the info log on failure.
	 */
	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		if(shader == 0)
		{
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if(compiled[0] == 0)
		{
			Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Compiles both shaders, links them into a program and returns its name, or 0 on any failure.
	 */
	public static int loadProgram(String vertSrc, String fragSrc)
	{
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertSrc);
		if(vertexShader == 0)
		{
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragSrc);
		if(fragmentShader == 0)
		{
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if(program == 0)
		{
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		// The program keeps the compiled code; the shader objects are no longer needed.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		if(linked[0] == 0)
		{
			Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
