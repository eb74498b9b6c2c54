/*
 * Helpers for compiling GLSL shaders, linking them into a program, uploading a Bitmap as a 2D
 * texture, and logging pending GL errors. Most failures are reported by logging, deleting the
 * partial GL object and returning 0, so callers test for 0 instead of catching exceptions.
 */
package com.b.a.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import static android.opengl.GLES20.*;

public class ShaderUtils {
  /**
   * 编译shader
   *
   * @param shaderType 着色器类型
   * @param source     着色器源码字符串
   * @return 编译后的着色器 id
   */
  public static int compileShader(int shaderType, String source) {
    // 创建着色器
    int shaderId = glCreateShader(shaderType);
    // glCreateShader returns 0 on failure, and that 0 is returned without compiling.
    if (shaderId != 0) {
      // 加载并编译着色器源码
      glShaderSource(shaderId, source);
      glCompileShader(shaderId);
      // 获取编译状态
      int[] compiled = new int[1];
      glGetShaderiv(shaderId, GL_COMPILE_STATUS, compiled, 0);
      if (compiled[0] == 0) {
        // 编译失败
        Log.e("ShaderUtils", "Could not compile shader " + shaderType + ":");
        Log.e("ShaderUtils", glGetShaderInfoLog(shaderId));
        // The failed shader is deleted, so only a compiled id or 0 leaves this method.
        glDeleteShader(shaderId);
        shaderId = 0;
      }
    }
    return shaderId;
  }

  /**
   * 加载纹理
   */
  public static int loadTexture(Bitmap bmp) {
    int[] textures = new int[1];
    // A null or recycled bitmap returns 0 before any texture is generated.
    if (bmp == null || bmp.isRecycled()) {
      return 0;
    }
    glGenTextures(1, textures, 0);
    checkGlError("glGenTexture");
    // 绑定纹理
    glBindTexture(GL_TEXTURE_2D, textures[0]);
    // 设置纹理参数
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    // 加载纹理数据
    GLUtils.texImage2D(GL_TEXTURE_2D, 0, bmp, 0);
    // The new texture stays bound to GL_TEXTURE_2D on the active unit.
    return textures[0];
  }

  /**
   * 加载shader程序
   *
   * @param vertexSource   着色器源码字符串
   * @param fragmentSource 着色器源码字符串
   * @return 创建的着色器程序 id
   */
  public static int createProgram(String vertexSource, String fragmentSource) {
    //顶点着色器源码字符串和片段着色器源码字符串
    int vertexShaderId = compileShader(GL_VERTEX_SHADER, vertexSource);
    if (vertexShaderId == 0) {
      return 0;
    }
    //加载 片元着色器
    int fragmentShaderId = compileShader(GL_FRAGMENT_SHADER, fragmentSource);
    // The vertex shader is deleted here so that a failed fragment compile does not leave it
    // behind.
    if (fragmentShaderId == 0) {
      glDeleteShader(vertexShaderId);
      return 0;
    }

    // 创建程序
    int programId = glCreateProgram();
    checkGlError("glCreateProgram");
    if (programId == 0) {
      Log.e("ShaderUtils", "Could not create program");
    }
    // 将顶点着色器和片段着色器附加到程序中
    glAttachShader(programId, vertexShaderId);
    checkGlError("glAttachShader");
    glAttachShader(programId, fragmentShaderId);
    checkGlError("glAttachShader");
    // 链接程序
    glLinkProgram(programId);
    // 检查链接状态
    int[] linkStatus = new int[1];
    glGetProgramiv(programId, GL_LINK_STATUS, linkStatus, 0);
    // The info log is read before the program is deleted, because deletion discards it; 0 is then
    // returned.
    if (linkStatus[0] != GL_TRUE) {
      Log.e("ShaderUtils", "Could not link program: ");
      Log.e("ShaderUtils", glGetProgramInfoLog(programId));
      glDeleteProgram(programId);
      programId = 0;
    }
    return programId;
  }

  public static void checkGlError(String op) {
    int error;
    // glGetError returns one recorded flag per call, so it is polled until GL_NO_ERROR to drain
    // and log every pending error.
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e("ShaderUtils", op + ": glError " + error);
    }
  }


}
